/*
 * Presents a sandbox offer with the same fixed answers as the free item: price 0, "Free" text,
 * method "FREE", currency "THB" and the FREE type. Title, promotion text, image URL, purchase code
 * and issue amount are read from the SandboxPurchaseInfo on each call, so changes to that info
 * show up at once. Issue code and content type are fixed at construction.
 */
package melnevex.libv3.ui.item.purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.SandboxPurchaseInfo;

public class SandboxPurchaseItem implements PurchaseItem
{
	private final String issueCode;
	private final ContentType contentType;
	private SandboxPurchaseInfo purchaseInfo;
	private boolean subscription;
	private String author;

	public SandboxPurchaseItem(String author, SandboxPurchaseInfo info, String fIssueCode, boolean isSubscription, ContentType contentType)
	{
		purchaseInfo = info;
		subscription = isSubscription;
		issueCode = fIssueCode;
		this.author = author;
		this.contentType = contentType;
	}

	@Override
	public String getTextPromotion()
	{
		// Falls back to the title only when the promotion text is null; an empty string is
		// returned as it is.
		return purchaseInfo.getPromotionText() == null ? purchaseInfo.getTitle() : purchaseInfo.getPromotionText();
	}

	@Override
	public String getTitle()
	{
		return purchaseInfo.getTitle();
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
		// A missing or non-positive amount counts as one issue, so 0 gives 1 and 4 gives 4.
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
}
