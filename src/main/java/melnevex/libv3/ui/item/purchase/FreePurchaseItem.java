/*
 * Presents a free offer to the purchase UI through the PurchaseItem interface. The constructor
 * copies the title out of a FreePurchaseInfo and keeps the info for the image URL, purchase code
 * and issue amount. Price, price text, method, currency and item type are fixed constants for
 * every instance. The title is a snapshot that only setTitle changes, while the other info-backed
 * values are read from the info on each call.
 */
package melnevex.libv3.ui.item.purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.FreePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;

public class FreePurchaseItem implements PurchaseItem
{
	private FreePurchaseInfo purchaseInfo;
	private boolean subscription;
	private String title;
	private String issueCode;
	private String author;
	private ContentType contentType;

	public FreePurchaseItem(String author, FreePurchaseInfo info, String fIssueCode, boolean isSubscription, ContentType contentType)
	{
		purchaseInfo = info;
		subscription = isSubscription;
		title = info.getTitle();
		issueCode = fIssueCode;
		this.author = author;
		this.contentType = contentType;
	}

	/**
	 * The no-argument form leaves every field at its default, null or false.
	 */
	public FreePurchaseItem()
	{
	}

	@Override
	public String getTextPromotion()
	{
		return "";
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public List<Integer> getImageResources()
	{
		return Collections.emptyList();
	}

	@Override
	public String getImageUrl()
	{
		return purchaseInfo.getImageUrl();
	}

	@Override
	public String getPriceText()
	{
		return "Free";
	}

	@Override
	public String getPurchaseCode()
	{
		return purchaseInfo.getPurchaseCode();
	}

	@Override
	public PriceItemType getPriceItemType()
	{
		return PriceItemType.FREE;
	}

	@Override
	public boolean isSubscriptionIssues()
	{
		return subscription;
	}

	@Override
	public String getPurchaseMethod()
	{
		return "FREE";
	}

	@Override
	public float getPrice()
	{
		return 0;
	}

	@Override
	public int getIssueCount()
	{
		// Treats a missing or non-positive amount as a single issue: an amount of 0 or -2 gives 1,
		// and an amount of 3 gives 3.
		return purchaseInfo.getIssueAmount() <= 0 ? 1 : purchaseInfo.getIssueAmount();
	}

	@Override
	public String getCurrencyString()
	{
		return "THB";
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

	public void setTitle(String title)
	{
		this.title = title;
	}
}
