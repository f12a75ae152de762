/*
 * Loader that fetches one price set. loadDataFromNetwork delegates to fetchPrice, which GETs the
 * stored URL through the custom-header template and decodes the body into a PriceResponse.
 */
package melnevex.lib.ookbeeme.service.purchase;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class PriceRequest extends NetworkDataLoader {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return this.fetchPrice();
	}

	public PriceRequest(String url) {
		super(url, PriceResponse.class);
	}

   	public PriceResponse fetchPrice() throws Exception {
    	PriceResponse result = getCustomHeaderRest().getForObject(getUrl(), PriceResponse.class, new Object[0]);
     	return result;
	}
}
