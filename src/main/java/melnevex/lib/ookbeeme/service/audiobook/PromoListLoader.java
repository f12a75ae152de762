/*
 * Loads promotions: loadDataFromNetwork calls fetchPromoList, which GETs the constructor's URL and
 * parses the body as PromoListResponse, passing exceptions to the caller.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class PromoListLoader extends NetworkDataLoader {

	public PromoListLoader(String url) {
		super(url, PromoListResponse.class);
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchPromoList();
	}

	public PromoListResponse fetchPromoList() throws Exception {
		return getRestTemplate().getForObject(getUrl(), PromoListResponse.class, new Object[0]);
	}
}
