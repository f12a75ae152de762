/*
 * Mutable entry from the purchasable item list. Jackson fills the fields by their JSON names, and
 * the getter and setter pairs let callers read or adjust them afterwards.
 */
package melnevex.lib.ookbeeme.service.purchase;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseItem {
    @JsonProperty("productCode")
	private String productCode;
    @JsonProperty("purchaseCode")
	private String purchaseCode;
    /**
     * Integer price, unlike the double in PriceInfo2; the currency sits in the separate
     * "priceCurrency" key rather than "currencyCode".
     */
    @JsonProperty("price")
	private int price;
    @JsonProperty("priceCurrency")
	private String priceCurrency;
    @JsonProperty("description")
	private String description;
    @JsonProperty("subscriptionLength")
	private int subscriptionLength;
    /**
     * The JSON key is "isAutoRecurring"; this annotation maps it onto the autoRecurring field,
     * whose accessors drop the "is".
     */
    @JsonProperty("isAutoRecurring")
	private boolean autoRecurring;
    @JsonProperty("paymentUrl")
	private String paymentUrl;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public void setPurchaseCode(String purchaseCode) {
		this.purchaseCode = purchaseCode;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getPriceCurrency() {
		return priceCurrency;
	}

	public void setPriceCurrency(String priceCurrency) {
		this.priceCurrency = priceCurrency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSubscriptionLength() {
		return subscriptionLength;
	}

	public void setSubscriptionLength(int subscriptionLength) {
		this.subscriptionLength = subscriptionLength;
	}

	public boolean isAutoRecurring() {
		return autoRecurring;
	}

	public void setAutoRecurring(boolean isAutoRecurring) {
		this.autoRecurring = isAutoRecurring;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}
}
