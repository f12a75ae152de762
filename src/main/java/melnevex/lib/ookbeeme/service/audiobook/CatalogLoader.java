/*
 * Loads by GET from the constructor's URL: loadDataFromNetwork calls fetchCatalog, whose result is
 * parsed as CustomerInfoResponse, the same type handed to the base class.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class CatalogLoader extends NetworkDataLoader {

	public CatalogLoader(String url) {
		super(url, CustomerInfoResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchCatalog();
	}

	public CustomerInfoResponse fetchCatalog() throws Exception {
		return getRestTemplate().getForObject(getUrl(), CustomerInfoResponse.class, new Object[0]);
	}
}
