package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogListResponse;

/**
 * Loads a BookListEnvelope from the given URL. loadDataFromNetwork just delegates to
 * fetchBookList.
 */
public class BookListRequest extends NetworkDataLoader {
	public BookListRequest(String url) {
		super(url, BookListEnvelope.class);
	}

	/**
	 * A catalog list; hasAsset asks for the items' assets too.
	 */
	public BookListRequest(String url, boolean hasAsset) {
		super(url + "?hasAsset=" + hasAsset, CatalogListResponse.class);
	}

	/**
	 * The catalog of one content type; the URL ends with the catalog path the type follows.
	 */
	public BookListRequest(String url, int contentType) {
		super(url + contentType, CatalogListResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		if (getResultType() == CatalogListResponse.class) {
			return getCustomHeaderRest().getForObject(getUrl(), CatalogListResponse.class, new Object[] {});
		}
		return fetchBookList();
	}

	public BookListEnvelope fetchBookList() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), BookListEnvelope.class, new Object[] {});
	}
}
