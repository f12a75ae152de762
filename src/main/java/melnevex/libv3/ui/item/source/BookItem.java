/*
 * Wraps a BookInfo as a ContentItem, passing most values straight through from the book info. The
 * content type given to the constructor is reported as is and also decides which name getAuthor
 * returns.
 */
package melnevex.libv3.ui.item.source;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.ui.item.purchase.PurchaseItem;

public class BookItem implements ContentItem
{
	private BookInfo bookInfo;
	private PurchaseItem purchaseItem;
	private ContentType contentType;

	public BookItem(BookInfo bookInfo, ContentType contentType)
	{
		this.bookInfo = bookInfo;
		this.contentType = contentType;
	}

	@Override
	public String getCoverUrl()
	{
		return bookInfo.getCoverUrl();
	}

	@Override
	public String getTitle()
	{
		return bookInfo.getTitle();
	}

	@Override
	public String getAuthor()
	{
		// For magazines and newspapers the publisher stands in as the author, while every other
		// content type uses the book's own author field.
		return (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) ? bookInfo.getPublisher() : bookInfo.getAuthor();
	}

	@Override
	public String getIssueName()
	{
		return bookInfo.getIssueName();
	}

	@Override
	public String getIssueCode()
	{
		return bookInfo.getIssueCode();
	}

	@Override
	public String getHeadCode()
	{
		return bookInfo.getHeadCode();
	}

	@Override
	public ContentType getContentType()
	{
		return contentType;
	}

	@Override
	public boolean isMarker()
	{
		return bookInfo.isMarker();
	}

	@Override
	public String getCategory()
	{
		return bookInfo.getPrimaryCategoryName();
	}

	@Override
	public String getDescription()
	{
		return bookInfo.getSummary();
	}
}
