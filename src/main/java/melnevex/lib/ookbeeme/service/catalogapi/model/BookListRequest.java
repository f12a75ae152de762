package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads a BookListEnvelope from the given URL. loadDataFromNetwork just delegates to
 * fetchBookList.
 */
public class BookListRequest extends NetworkDataLoader {
	public BookListRequest(String url) {
		super(url, BookListEnvelope.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchBookList();
	}

	public BookListEnvelope fetchBookList() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), BookListEnvelope.class, new Object[] {});
	}
}
