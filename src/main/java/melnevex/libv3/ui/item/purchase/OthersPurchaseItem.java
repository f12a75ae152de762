/*
 * Presents a non-Google paid offer from an OthersPurchaseInfo, reading title, prices, currency,
 * method and channels from the info on every call rather than copying them. The payment method
 * string drives both what getPurchaseMethod reports and, through isAisPayment, which icons
 * getImageResources returns. Issue code, author, content type and the subscription flag come from
 * the caller, not from the info.
 */
package melnevex.libv3.ui.item.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;

public class OthersPurchaseItem implements PurchaseItem
{
	private boolean subscription;
	private OthersPurchaseInfo purchaseInfo;
	private String issueCode;
	private String author;
	private ContentType contentType;

	public OthersPurchaseItem(String author, OthersPurchaseInfo info, String issueCode, boolean isSubscription, ContentType contentType)
	{
		subscription = isSubscription;
		purchaseInfo = info;
		this.issueCode = issueCode;
		this.author = author;
		this.contentType = contentType;
	}

	@Override
	public String getTextPromotion()
	{
		String result;
		// Only null falls back to the title; an empty promotion string is returned as it is.
		if (purchaseInfo.getPromotionText() == null)
		{
			result = purchaseInfo.getTitle();
		}
		else
		{
			result = purchaseInfo.getPromotionText();
		}
		return result;
	}

	@Override
	public String getTitle()
	{
		return purchaseInfo.getTitle();
	}

	@Override
	public List<Integer> getImageResources()
	{
		List<Integer> imageResources;
		// A matching method gets a single dedicated icon, and every other method gets a three-part
		// icon strip in start, middle, end order.
		if (isAisPayment())
		{
			imageResources = new ArrayList<>(1);
			imageResources.add(ResourceIds.drawable.aisPaymentIcon);
		}
		else
		{
			imageResources = new ArrayList<>(3);
			imageResources.add(ResourceIds.drawable.othersPaymentIconStart);
			imageResources.add(ResourceIds.drawable.othersPaymentIconMiddle);
			imageResources.add(ResourceIds.drawable.othersPaymentIconEnd);
		}
		return imageResources;
	}

	@Override
	public String getImageUrl()
	{
		return purchaseInfo.getImageUrl();
	}

	@Override
	public String getPriceText()
	{
		return purchaseInfo.getPriceText();
	}

	@Override
	public String getPurchaseCode()
	{
		return purchaseInfo.getPurchaseCode();
	}

	@Override
	public PriceItemType getPriceItemType()
	{
		return PriceItemType.OTHERS;
	}

	@Override
	public boolean isSubscriptionIssues()
	{
		return subscription;
	}

	@Override
	public String getPurchaseMethod()
	{
		return purchaseInfo.getMethod();
	}

	@Override
	public float getPrice()
	{
		return purchaseInfo.getPrice();
	}

	@Override
	public int getIssueCount()
	{
		// A non-positive issue amount counts as one issue, so 0 gives 1 and 5 gives 5.
		return purchaseInfo.getIssueAmount() <= 0 ? 1 : purchaseInfo.getIssueAmount();
	}

	@Override
	public String getCurrencyString()
	{
		return purchaseInfo.getCurrencyCode();
	}

	@Override
	public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos()
	{
		return purchaseInfo.getChannel();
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

	/**
	 * Maps a currency code to its place in the fixed order THB, USD, EUR, VND, PHP, so "EUR" gives
	 * 2. The match is exact and case-sensitive, so any other code gives -1, and a null code throws
	 * NullPointerException from the string switch.
	 */
	private int currencyIndex(String currencyName)
	{
		int result;
		switch (currencyName)
		{
			case "THB":
				result = 0;
				break;
			case "USD":
				result = 1;
				break;
			case "EUR":
				result = 2;
				break;
			case "VND":
				result = 3;
				break;
			case "PHP":
				result = 4;
				break;
			default:
				result = -1;
		}

		return result;
	}

	public boolean isAisPayment()
	{
		// This is a substring match, so a method name containing the marker anywhere counts, not
		// only an exact name.
		return purchaseInfo.getMethod().contains("AIS");
	}
}
