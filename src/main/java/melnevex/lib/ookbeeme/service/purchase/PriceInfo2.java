/*
 * Serializable price entry for one purchasable product. Jackson fills it from JSON by field name,
 * and callers read the amount, currency, subscription length, payment link and promotion display
 * texts through getters; there are no setters.
 */
package melnevex.lib.ookbeeme.service.purchase;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceInfo2  implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -8536408572588435756L;
    @JsonProperty("productCode")
	private String productCode;
    @JsonProperty("purchaseCode")
	private String purchaseCode;
    /**
     * Held as a double, unlike the int price in PurchaseItem, so fractional amounts survive;
     * callers that compare or sum it must allow for floating-point rounding.
     */
    @JsonProperty("price")
	private double price;
    @JsonProperty("currencyCode")
	private String currencyCode;
    @JsonProperty("description")
	private String description;
    @JsonProperty("subscriptionLength")
	private int subscriptionLength;
    @JsonProperty("paymentUrl")
	private String paymentUrl;
	/**
	 * The text fields below are display strings supplied by the server; nothing here derives them
	 * from price or from isPromotionPrice.
	 */
	@JsonProperty("isPromotionPrice")
	private boolean isPromotionPrice;
	@JsonProperty("promotionTextStrike")
	private String promotionTextStrike;
    @JsonProperty("promotionText")
	private String promotionText;
    @JsonProperty("priceText")
	private String priceText;
    @JsonProperty("fullPriceText")
	private String fullPriceText;
    @JsonProperty("discountPriceText")
	private String discountPriceText;

	public String getProductCode() {
		return productCode;
	}

	public String getPurchaseCode() {
		return purchaseCode;
	}

	public double getPrice() {
		return price;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getDescription() {
		return description;
	}

	public int getSubscriptionLength() {
		return subscriptionLength;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}
	
	public boolean isPromotionPrice() { return isPromotionPrice; }		

	public String getPromotionTextStrike() { return promotionTextStrike; }

	public String getPromotionText() { return promotionText; }

	public String getPriceText() { return priceText;} 

	public String getFullPriceText() { return fullPriceText; }

	public String getDiscountPriceText() { return discountPriceText; }
}
