package melnevex.libv3.ui.item.purchase;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

/**
 * One way to buy an item as shown in a view. Because it is Serializable, every field of an
 * implementation must be serializable too.
 */
public interface PurchaseItem extends Serializable
{
	/**
	 * GooglePurchaseItem starts with this as its price text until setPriceText is called.
	 */
	String PENDING_PRICE = "PENDINGPRICE";

	String getIssueCode();

	/**
	 * Title will display in the view.
	 */
	String getTitle();

	List<Integer> getImageResources();

	String getImageUrl();

	/**
	 * Pre-formatted string representing the price in a view, e.g. "Free".
	 */
	String getPriceText();

	/**
	 * Purchase code is a code id be specified to each payment service.
	 */
	String getPurchaseCode();

	/**
	 * Type of this purchase item.
	 */
	PriceItemType getPriceItemType();

	/**
	 * Subscription issues.
	 */
	boolean isSubscriptionIssues();

	String getPurchaseMethod();

	float getPrice();

	int getIssueCount();

	String getCurrencyString();

	List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos();

	String getAuthor();

	ContentType getContentType();

	String getTextPromotion();

	enum PriceItemType implements Serializable
	{
		/**
		 * The labels are what toString returns, so changing one changes any text built from
		 * toString.
		 */
		FREE("free"), OTHERS("other"), INAPP_ONEPRICE("inapponeprice"), INAPP("inapp"), CUSTOM_ALREADYBUY("alreadybuy");

		private String label;

		PriceItemType(String label)
		{
			this.label = label;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}
}
