/*
 * Loader for a price list. fetchPriceList GETs the stored URL through the custom-header template
 * with no URI variables and decodes a ChargePriceListResponse. Both PurchaseApi and
 * DirectChargingApi construct it.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class ChargePriceListRequest extends NetworkDataLoader {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return this.fetchPriceList();
	}
	
	public ChargePriceListRequest(String url) {
		super(url, ChargePriceListResponse.class);
	}

  	public ChargePriceListResponse fetchPriceList() throws Exception {
   		ChargePriceListResponse result = getCustomHeaderRest().getForObject(getUrl(), ChargePriceListResponse.class, new Object[0]);
    	return result;
	}
}
