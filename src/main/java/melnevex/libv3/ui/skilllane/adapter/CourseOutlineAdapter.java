/*
 * Lays out a course outline list in two sections: one title row at position 0, then the chapter
 * rows of the section CourseOutlineAdapter. The public setters forward course info, chapters and a
 * click listener to that section. getViewType recomputes the row boundaries from the section's
 * current item count on every call.
 */
package melnevex.libv3.ui.skilllane.adapter;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

import melnevex.lib.v3.skilllane.model.ChapterItem;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.skilllane.section.CoachHeaderAdapter;

public class CourseOutlineAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter
{
    enum ViewType
    {
        /**
         * The declaration order sets the ordinals that getEnumFromOrdinal turns back into types
         * through typeAt, so reordering changes those mappings.
         */
        COURSE_OUTLINE_HEADER, COURSE_OUTLINE, DEFAULT
    }

    /**
     * Written fully qualified because this class has the same simple name as the section class.
     */
    private melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter courseOutlineSection;

    @Override
    public Enum getEnumFromPosition(int position)
    {
        return getViewType(position);
    }

    @Override
    public Enum getEnumFromOrdinal(int index)
    {
        return typeAt(index);
    }

    public CourseOutlineAdapter(FragmentActivity activity)
    {
        // Only the header and outline types get binders; getViewType returns DEFAULT only for
        // positions past the last outline row.
        putBinder(ViewType.COURSE_OUTLINE_HEADER, new CoachHeaderAdapter(this, activity, activity.getString(StringIds.course_outline_title)));
        courseOutlineSection = new melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter(this, activity);
        putBinder(ViewType.COURSE_OUTLINE, courseOutlineSection);
    }

    public void setDetail(SkillLaneInfoServiceV4 detail)
    {
        ((melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter) getDataBinder(ViewType.COURSE_OUTLINE)).setCourseInfo(detail);
    }

    public void setChapters(ArrayList<ChapterItem> chapters, String videoId)
    {
        ((melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter) getDataBinder(ViewType.COURSE_OUTLINE)).setLessons(chapters, videoId);
    }

    public void setOnChapterClickListener(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ChapterItem> listener)
    {
        ((melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter) getDataBinder(ViewType.COURSE_OUTLINE)).setPurchaseListener(listener);
    }

    public ViewType getViewType(int position)
    {
        ViewType vType = ViewType.DEFAULT;
        // Position 0 is always the title row, even when there are no chapters.
        if (position == 0)
            vType = ViewType.COURSE_OUTLINE_HEADER;
        else
        {
            // Example: with getItemCount() returning 4, positions 1 to 4 are COURSE_OUTLINE and 5 onward are
            // DEFAULT.
            int numCourseOutlinePosition = 1 + courseOutlineSection.getItemCount();

            if (position > 0 && position < numCourseOutlinePosition)
                vType = ViewType.COURSE_OUTLINE;
        }
        return vType;
    }

    public ViewType typeAt(int index)
    {
        // Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return ViewType.values()[index];
    }
}
