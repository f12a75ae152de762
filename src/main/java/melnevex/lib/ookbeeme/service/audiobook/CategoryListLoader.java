/*
 * Loads categories: loadDataFromNetwork calls fetchCategoryList, which GETs the constructor's URL
 * and parses the body as CategoryListResponse, letting any exception reach the caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class CategoryListLoader extends NetworkDataLoader {

	public CategoryListLoader(String url) {
		super(url, CategoryListResponse.class);
	}

	public CategoryListResponse fetchCategoryList() throws Exception {
		return getRestTemplate().getForObject(getUrl(), CategoryListResponse.class, new Object[0]);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchCategoryList();
	}

	
}
