/*
 * Wraps a BookDetail as an audio ContentItem, reading every value from it on each call. The title
 * doubles as the issue name and the author doubles as the head code.
 */
package melnevex.libv3.ui.item.source;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audiobook.BookDetail;

public class ServiceItem implements ContentItem
{
	private BookDetail service;

	public ServiceItem(BookDetail service)
	{
		this.service = service;
	}

	@Override
	public String getCoverUrl()
	{
		return service.getCoverUrl();
	}

	@Override
	public String getTitle()
	{
		return service.getTitle();
	}

	@Override
	public String getAuthor()
	{
		return service.getAuthor();
	}

	@Override
	public String getIssueName()
	{
		return service.getTitle(); //title & issueName are same
	}

	@Override
	public String getIssueCode()
	{
		// The numeric id becomes the issue code as decimal text, so an id of 42 gives "42".
		return String.valueOf(service.getId());
	}

	@Override
	public String getHeadCode()
	{
		return service.getAuthor();
	}

	@Override
	public ContentType getContentType()
	{
		return ContentType.AUDIO;
	}

	@Override
	public boolean isMarker()
	{
		return false;
	}

	@Override
	public String getCategory()
	{
		return service.getCategory();
	}

	@Override
	public String getDescription()
	{
		return service.getDescription();
	}
}
