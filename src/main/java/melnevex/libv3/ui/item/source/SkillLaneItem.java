/*
 * Wraps a course record as a ContentItem of type SKILLLANE, reading values from it on each call.
 * The course name serves as title, issue name and head code, and the highlight image serves as the
 * cover.
 */
package melnevex.libv3.ui.item.source;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;

import org.apache.commons.lang3.StringUtils;

public class SkillLaneItem implements ContentItem
{

	SkillLaneInfoServiceV4 skillLane;

	public SkillLaneItem(SkillLaneInfoServiceV4 skillLane)
	{
		this.skillLane = skillLane;
	}


	@Override
	public String getCoverUrl()
	{
		return skillLane.getHighlightImage();
	}

	@Override
	public String getTitle()
	{
		return skillLane.getName();
	}

	@Override
	public String getAuthor()
	{
		// Joins instructor display names with " , ", then trim drops the final space and chop
		// drops the trailing comma. For names A and B this builds "A , B , ", trim gives "A , B
		// ,", and chop leaves "A , B " with a trailing space. No instructors gives an empty
		// string.
		String authorName = "";
		for (SkillLaneInstructorsInfoServiceV4 instructor : skillLane.getInstructors())
		{
			authorName = authorName.concat(instructor.getDisplayName()).concat(" , ");
		}

		return StringUtils.chop(authorName.trim());
	}

	@Override
	public String getIssueName()
	{
		return skillLane.getName();
	}

	@Override
	public String getIssueCode()
	{
		return skillLane.getId();
	}

	@Override
	public String getHeadCode()
	{
		return skillLane.getName();
	}

	@Override
	public ContentType getContentType()
	{
		return ContentType.SKILLLANE;
	}

	@Override
	public boolean isMarker()
	{
		return false;
	}

	@Override
	public String getCategory()
	{
		// A course carries no category.
		return null;
	}

	@Override
	public String getDescription()
	{
		return skillLane.getDescription();
	}
}
