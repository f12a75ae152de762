/*
 * Loader for the purchasable item list. loadDataFromNetwork calls fetchPurchasableItems, which
 * GETs the URL through the custom-header template with no URI variables and decodes the body into
 * a PurchaseItemListResponse.
 */
package melnevex.lib.ookbeeme.service.purchase;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class PurchasableItemsRequest extends NetworkDataLoader {
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return this.fetchPurchasableItems();
	}
	
	public PurchasableItemsRequest(String url) {
		super(url, PurchaseItemListResponse.class);
	}

  	public PurchaseItemListResponse fetchPurchasableItems() throws Exception {
   		PurchaseItemListResponse result = getCustomHeaderRest().getForObject(getUrl(), PurchaseItemListResponse.class, new Object[0]);
    	return result;
	}
}
