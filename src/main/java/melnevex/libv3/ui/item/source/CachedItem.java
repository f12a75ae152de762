/*
 * Turns an AudioBookInfo into a ContentItem by copying its values into fields once, in the
 * constructor, so later changes to that info do not show up here. The one live read is getAuthor,
 * which asks the kept source each time. The type is always AUDIO and the item is never a marker.
 */
package melnevex.libv3.ui.item.source;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;

public class CachedItem implements ContentItem
{
	String coverUrl;
	String title;
	String issueName;
	String issueCode;
	String headCode;
	String category;
	String description;
	private AudioBookInfo source;

	public CachedItem(AudioBookInfo audioBookInfo)
	{
		source = audioBookInfo;
		coverUrl = audioBookInfo.getCoverUrl();
		title = audioBookInfo.getTitle();
		issueName = audioBookInfo.getTitle(); //title & issueName are same
		issueCode = audioBookInfo.getIssueCode();
		// The head code is taken from the author, the same value getAuthor reports.
		headCode = audioBookInfo.getAuthor();
		category = audioBookInfo.getCategory();
		description = audioBookInfo.getDescription();
	}

	@Override
	public String getCoverUrl()
	{
		return coverUrl;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getAuthor()
	{
		return source.getAuthor();
	}

	@Override
	public String getIssueName()
	{
		return issueName;
	}

	@Override
	public String getIssueCode()
	{
		return issueCode;
	}

	@Override
	public String getHeadCode()
	{
		return headCode;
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
		return category;
	}

	@Override
	public String getDescription()
	{
		return description;
	}
}
