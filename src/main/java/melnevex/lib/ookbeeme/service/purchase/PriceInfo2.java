package melnevex.lib.ookbeeme.service.purchase;

import java.io.Serializable;

import org.b.a.a.i_2;
import org.b.a.a.m;

@i_2(ignoreUnknown = true)
public class PriceInfo2  implements Serializable {
	/**
	 * Keep this value fixed so that instances serialized earlier still deserialize. Every field is
	 * a String or a primitive, so all of them are serializable.
	 */
	private static final long serialVersionUID = -8536408572588435756L;
    @m("productCode")
	private String productCode;
    @m("purchaseCode")
	private String purchaseCode;
    /**
     * This is a double here, unlike the int price in PurchaseItem.
     */
    @m("price")
	private double price;
    @m("currencyCode")
	private String currencyCode;
    @m("description")
	private String description;
    @m("subscriptionLength")
	private int subscriptionLength;
    @m("paymentUrl")
	private String paymentUrl;
	@m("isPromotionPrice")
	private boolean isPromotionPrice;
	@m("promotionTextStrike")
	private String promotionTextStrike;
    @m("promotionText")
	private String promotionText;
    @m("priceText")
	private String priceText;
    @m("fullPriceText")
	private String fullPriceText;
    @m("discountPriceText")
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
