/*
 * Loads one audiobook's detail: loadDataFromNetwork calls fetchBookDetail, which GETs the
 * constructor's URL and parses the body as BookDetailResponse; exceptions reach the caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class BookDetailLoader extends NetworkDataLoader {

	public BookDetailLoader(String url) {
		super(url, BookDetailResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchBookDetail();
	}

	public BookDetailResponse fetchBookDetail() throws Exception {
		return getRestTemplate().getForObject(getUrl(), BookDetailResponse.class, new Object[0]);
	}
}
