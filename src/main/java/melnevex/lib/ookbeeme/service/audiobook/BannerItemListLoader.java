/*
 * Loads banner items: loadDataFromNetwork calls fetchBannerItemList, which GETs the constructor's
 * URL and parses the body as BannerItemListResponse, passing any exception to the caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class BannerItemListLoader extends NetworkDataLoader {
	public BannerItemListLoader(String url) {
		super(url, BannerItemListResponse.class);
	}

	
	public BannerItemListResponse fetchBannerItemList() throws Exception {
		return getRestTemplate().getForObject(getUrl(), BannerItemListResponse.class, new Object[0]);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchBannerItemList();
	}
}
