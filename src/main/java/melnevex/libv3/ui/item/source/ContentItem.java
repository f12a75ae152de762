package melnevex.libv3.ui.item.source;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;

/**
 * An item that can be bought: what the purchase screens show of it and the codes they buy it by.
 * It travels to BuyActivity as an Intent extra, hence Serializable.
 */
public interface ContentItem extends Serializable
{
	String getCoverUrl();

	String getTitle();

	String getAuthor();

	String getIssueName();

	String getIssueCode();

	String getHeadCode();

	ContentType getContentType();

	boolean isMarker();

	String getCategory();

	String getDescription();
}
