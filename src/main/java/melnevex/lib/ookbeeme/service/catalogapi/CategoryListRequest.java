/*
 * Fetches the category list with a GET to the given URL and decodes it as CategoryListResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class CategoryListRequest extends AuthorizedRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCategoryList();
    }

    public CategoryListRequest(String categoryListUrl) {
        // Passes null as the ApiClient; the fetch below uses getRestTemplate.
        super(CategoryListResponse.class, categoryListUrl, null);
    }

    public CategoryListResponse fetchCategoryList() throws Exception {
        return getRestTemplate().getForObject(getUrl(), CategoryListResponse.class);
    }
}
