/*
 * One priced product, as read by Jackson from the price response. Unknown JSON fields are ignored,
 * and missing fields keep their defaults, so price reads 0 when absent. The fetcher keys its
 * result map on productCode.
 */
package melnevex.libv3.servicev4.price.paysbuy.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaysbuyPriceFetchResponseInfo {
		
	@JsonProperty("productCode")
	private String productCode;
	
	@JsonProperty("purchaseCode")
	private String purchaseCode;
	
	@JsonProperty("price")
	private int price;
	
	@JsonProperty("priceText")
	private String priceText;
	
	@JsonProperty("currencyCode")
	private String currencyCode;

	public String getProductCode() {
		return productCode;
	}
	
	
	public String getPurchaseCode() {
		return purchaseCode;
	}
	
	public int getPrice() {
		return price;
	}
	
	public String getPriceText() {
		return priceText;
	}
	
	public String getCurrencyCode() {
		return currencyCode;
	}
}
