/*
 * Adapts a GooglePurchaseInfo for the purchase UI when the price is not known at construction and
 * is filled in later. The constructor takes the title and product id from the info. setPrice and
 * setPriceText supply the amount and its display string, and setPurchaseCode can replace the
 * product id. Until setPriceText runs, getPriceText returns the PENDING_PRICE marker, and until
 * setPrice runs, getPrice returns 0.
 */
package melnevex.libv3.ui.item.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.purchase.model.GooglePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

public class GooglePurchaseItem implements PurchaseItem
{
	private int price;
	/**
	 * Starts as the shared PENDING_PRICE marker so callers can tell a price that has not arrived
	 * yet from a real one.
	 */
	private String priceText = PENDING_PRICE;
	private GooglePurchaseInfo purchaseInfo;
	private boolean subscription;
	private String title;
	private String purchaseCode;
	private boolean onePrice;
	private String issueCode;
	private String author;
	private ContentType contentType;

	public GooglePurchaseItem()
	{
	}

	public GooglePurchaseItem(String authorName, GooglePurchaseInfo info, String fIssueCode, boolean isSubscription, boolean isOnePrice, ContentType contentType)
	{
		purchaseInfo = info;
		subscription = isSubscription;
		title = purchaseInfo.getTitle();
		purchaseCode = purchaseInfo.getProductId();
		onePrice = isOnePrice;
		issueCode = fIssueCode;
		author = authorName;
		this.contentType = contentType;
	}

	@Override
	public String getPurchaseCode()
	{
		return purchaseCode;
	}

	@Override
	public PriceItemType getPriceItemType()
	{
		// The onePrice flag given to the constructor picks between the two in-app types, and both
		// report the same Google Play purchase method.
		return onePrice ? PriceItemType.INAPP_ONEPRICE : PriceItemType.INAPP;
	}

	@Override
	public boolean isSubscriptionIssues()
	{
		return subscription;
	}

	@Override
	public String getPurchaseMethod()
	{
		return "Google Play";
	}

	@Override
	public float getPrice()
	{
		return price;
	}

	public void setPrice(int price)
	{
		this.price = price;
	}

	@Override
	public int getIssueCount()
	{
		return 1;
	}

	@Override
	public String getCurrencyString()
	{
		return "";
	}

	@Override
	public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos()
	{
		return new ArrayList<>();
	}

	@Override
	public String getIssueCode()
	{
		return issueCode;
	}

	@Override
	public String getAuthor()
	{
		return author;
	}

	@Override
	public ContentType getContentType()
	{
		return contentType;
	}

	@Override
	public String getTextPromotion()
	{
		String result;
		// An empty promotion text counts as missing, just like null, so either case falls back to
		// the cached title.
		if (purchaseInfo.getPromotionText() != null && !purchaseInfo.getPromotionText().isEmpty())
			result = purchaseInfo.getPromotionText();
		else
			result = title;

		return result;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public List<Integer> getImageResources()
	{
		List<Integer> list = new ArrayList<>(1);
		list.add(ResourceIds.drawable.googlePlayIcon);
		return list;
	}

	@Override
	public String getImageUrl()
	{
		return purchaseInfo.getImageUrl();
	}

	@Override
	public String getPriceText()
	{
		return priceText;
	}

	public void setPriceText(String price)
	{
		priceText = price;
	}

	public void setPurchaseCode(String googleProductId)
	{
		purchaseCode = googleProductId;
	}
}
