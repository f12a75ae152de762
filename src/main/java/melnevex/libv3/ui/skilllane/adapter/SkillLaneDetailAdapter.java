/*
 * Stacks six row kinds in one RecyclerView, in this order: course header, buying options, coach
 * title, one instructors row, outline title, chapter rows. setDetail passes the course info to the
 * header, buying, instructor and outline sections. setChapters and setOnChapterClickListener fill
 * the outline section. getViewType works out which section a position belongs to from the live
 * item counts of the buying and outline sections; every other section takes exactly one position.
 */
package melnevex.libv3.ui.skilllane.adapter;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.skilllane.model.ChapterItem;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.section.BuyingOptionAdapter;
import melnevex.libv3.ui.skilllane.section.CoachHeaderAdapter;
import melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter;
import melnevex.libv3.ui.skilllane.section.HeaderDetailAdapter;
import melnevex.libv3.ui.skilllane.section.InstructorSectionAdapter;

public class SkillLaneDetailAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter
{
    enum ViewType
    {
        /**
         * The declaration order sets the ordinals that typeAt maps back, so reordering changes
         * which type each ordinal means.
         */
        HEADER_DETAIL, BUYING_OPTION, COACH_HEADER, COACH, COURSE_OUTLINE_HEADER, COURSE_OUTLINE, DEFAULT
    }

    /**
     * Kept as fields because getViewType reads their item counts on every call.
     */
    private BuyingOptionAdapter buyingOptionSection;
    private CourseOutlineAdapter courseOutlineSection;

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

    public SkillLaneDetailAdapter(FragmentActivity activity)
    {
        putBinder(ViewType.HEADER_DETAIL, new HeaderDetailAdapter(this, activity));
        buyingOptionSection = new BuyingOptionAdapter(this, activity);
        putBinder(ViewType.BUYING_OPTION, buyingOptionSection);
        putBinder(ViewType.COACH_HEADER, new CoachHeaderAdapter(this, activity, activity.getString(StringIds.coach_title)));
        putBinder(ViewType.COACH, new InstructorSectionAdapter(this, activity));
        putBinder(ViewType.COURSE_OUTLINE_HEADER, new CoachHeaderAdapter(this, activity, activity.getString(StringIds.course_outline_title)));
        courseOutlineSection = new CourseOutlineAdapter(this, activity);
        putBinder(ViewType.COURSE_OUTLINE, courseOutlineSection);
    }

    /**
     * detail must be non-null. Its glance and instructor lists are passed on as they are, and
     * nothing here notifies the adapter.
     */
    public void setDetail(SkillLaneInfoServiceV4 detail)
    {
        courseOutlineSection.setCourseInfo(detail);
        bindHeader(detail);
        bindBuyingOptions(detail.getGlances());
        bindCoaches(detail.getInstructors());
    }

    private void bindHeader(SkillLaneInfoServiceV4 detail)
    {
        ((HeaderDetailAdapter) getDataBinder(ViewType.HEADER_DETAIL)).setInfo(detail);
    }

    private void bindBuyingOptions(List<SkillLaneGlancesInfoServiceV4> glances)
    {
        ((BuyingOptionAdapter) getDataBinder(ViewType.BUYING_OPTION)).setGlances(glances);
    }

    private void bindCoaches(List<SkillLaneInstructorsInfoServiceV4> instructors)
    {
        ((InstructorSectionAdapter) getDataBinder(ViewType.COACH)).setInstructors(instructors);
    }

    /**
     * videoId is forwarded unchanged to the outline section.
     */
    public void setChapters(ArrayList<ChapterItem> chapters, String videoId)
    {
        ((CourseOutlineAdapter) getDataBinder(ViewType.COURSE_OUTLINE)).setLessons(chapters, videoId);
    }

    public void setOnChapterClickListener(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ChapterItem> listener)
    {
        ((CourseOutlineAdapter) getDataBinder(ViewType.COURSE_OUTLINE)).setPurchaseListener(listener);
    }

    // rows: header, buying options, coach header, coach, course outline header, then the chapters
    public ViewType getViewType(int position)
    {
        ViewType vType = ViewType.DEFAULT;
        if (position == 0)
            vType = ViewType.HEADER_DETAIL;
        else
        {
            // Each variable holds the position of the next section's row. Example: buying
            // getItemCount() = 2 and outline getItemCount() = 3 give buying rows 1-2, coach
            // header 3, coach 4, outline header 5, chapters 6-8, and DEFAULT from 9.
            int numBuyingPosition = 1 + buyingOptionSection.getItemCount();
            int numCoachHeaderPosition = numBuyingPosition + 1;
            int numCoachPosition = numCoachHeaderPosition + 1;
            int numCourseOutlineHeaderPosition = numCoachPosition + 1;
            int numCourseOutlinePosition = numCourseOutlineHeaderPosition + courseOutlineSection.getItemCount();

            // The branches are checked in order, so each one only sees positions not matched
            // above. For example, with zero buying rows, position 1 equals numBuyingPosition and
            // becomes the coach title.
            if (position > 0 && position < numBuyingPosition)
                vType = ViewType.BUYING_OPTION;
            else if (position == numBuyingPosition)
                vType = ViewType.COACH_HEADER;
            else if (position == numCoachHeaderPosition)
                vType = ViewType.COACH;
            else if (position == numCoachPosition)
                vType = ViewType.COURSE_OUTLINE_HEADER;
            else if (position < numCourseOutlinePosition)
                vType = ViewType.COURSE_OUTLINE;
        }
        // Positions at or past numCourseOutlinePosition keep DEFAULT.
        return vType;
    }

    public ViewType typeAt(int index)
    {
        // Any index outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return ViewType.values()[index];
    }
}
