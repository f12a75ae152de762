package melnevex.lib.ookbeeme.service.purchase;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * price is an int here but a double in PriceInfo2. The currency key here is priceCurrency, where
 * PriceInfo2 uses currencyCode.
 */
@i_2(ignoreUnknown = true)
public class PurchaseItem {
    @m("productCode")
	private String productCode;
    @m("purchaseCode")
	private String purchaseCode;
    @m("price")
	private int price;
    @m("priceCurrency")
	private String priceCurrency;
    @m("description")
	private String description;
    @m("subscriptionLength")
	private int subscriptionLength;
    /**
     * The annotation value "isAutoRecurring" differs from the field name autoRecurring, so keep
     * the annotation when renaming the field.
     */
    @m("isAutoRecurring")
	private boolean autoRecurring;
    @m("paymentUrl")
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
