/*
 * Holds the items array of the price response. The list starts empty, so getItems returns an empty
 * list when the JSON has no items field.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaysbuyPriceFetchResponseListInfo {
	
	@JsonProperty("items")
	private List<PaysbuyPriceFetchResponseInfo> items = new ArrayList<PaysbuyPriceFetchResponseInfo>();

	public List<PaysbuyPriceFetchResponseInfo> getItems() {
		return items;
	}
}
