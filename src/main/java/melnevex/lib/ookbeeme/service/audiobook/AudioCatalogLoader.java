/*
 * Fetches a catalog list: loadDataFromNetwork delegates to fetchCatalogList, which GETs the URL
 * given at construction and parses it into CatalogListResponse.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class AudioCatalogLoader extends NetworkDataLoader {

	public AudioCatalogLoader(String url) {
		super(url, CatalogListResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchCatalogList();
	}

	public CatalogListResponse fetchCatalogList() throws Exception {
		// The empty argument array means no URI template variables are expanded.
		return getRestTemplate().getForObject(getUrl(), CatalogListResponse.class, new Object[0]);
	}

}
