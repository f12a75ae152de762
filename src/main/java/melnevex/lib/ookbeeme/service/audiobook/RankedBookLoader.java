/*
 * Loads ranked books: loadDataFromNetwork calls fetchRankedBooks, which GETs the constructor's URL
 * and parses the body as RankedBookListResponse, with exceptions passed to the caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class RankedBookLoader extends NetworkDataLoader {

	public RankedBookLoader(String url) {
		super(url, RankedBookListResponse.class);
	}


	public RankedBookListResponse fetchRankedBooks() throws Exception {
		return getRestTemplate().getForObject(getUrl(), RankedBookListResponse.class, new Object[0]);
	}
	
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchRankedBooks();
	}



}
