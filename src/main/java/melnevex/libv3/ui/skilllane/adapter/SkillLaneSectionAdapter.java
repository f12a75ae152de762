/*
 * Drives a multi-section course detail list, where the list position decides which section binder
 * renders each row. The constructor registers one binder per SectionType except DEFAULT: a course
 * header, a buying-option list, two single-row titles, an instructor row and a lesson list.
 * bindInfo pushes course data into the header, buying-option, instructor and outline binders, and
 * setOutline and setOutlineListener feed lessons and the click callback to the outline binder.
 * getSectionAt reads the live item counts of the buying-option and outline binders, so section
 * boundaries move as their lists change.
 */
package melnevex.libv3.ui.skilllane.adapter;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.skilllane.model.ChapterItem;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.section.BuyingOptionAdapter;
import melnevex.libv3.ui.skilllane.section.CoachHeaderAdapter;
import melnevex.libv3.ui.skilllane.section.CourseOutlineAdapter;
import melnevex.libv3.ui.skilllane.section.HeaderDetailAdapter;
import melnevex.libv3.ui.skilllane.section.InstructorSectionAdapter;

public class SkillLaneSectionAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter {

    /**
     * Ordinals are used by getSectionByOrdinal, so reordering or inserting constants changes which
     * section an ordinal maps to. DEFAULT is never passed to putBinder in the constructor.
     */
    enum SectionType {
        HEADER_DETAIL, BUYING_OPTION, COACH_HEADER, COACH, COURSE_OUTLINE_HEADER, COURSE_OUTLINE,
        DEFAULT;
    }

    /**
     * Holds the same instance registered under BUYING_OPTION, so getSectionAt can read its item
     * count without a lookup and cast.
     */
    private BuyingOptionAdapter buyingOptionAdapter;
    private CourseOutlineAdapter courseOutlineAdapter;

    public SkillLaneSectionAdapter(FragmentActivity context){
        super();
        putBinder(SectionType.HEADER_DETAIL, new HeaderDetailAdapter(this, context));
        buyingOptionAdapter = new BuyingOptionAdapter(this, context);
        putBinder(SectionType.BUYING_OPTION, buyingOptionAdapter);
        // One CoachHeaderAdapter class serves both single-row titles, here and for the course
        // outline header; only the string resource passed in differs.
        putBinder(SectionType.COACH_HEADER, new CoachHeaderAdapter(this, context, context.getString(ResourceIds.StringIds.skilllane_coach_title)));
        putBinder(SectionType.COACH, new InstructorSectionAdapter(this, context));
        putBinder(SectionType.COURSE_OUTLINE_HEADER, new CoachHeaderAdapter(this, context, context.getString(ResourceIds.StringIds.skilllane_course_outline_title)));
        courseOutlineAdapter = new CourseOutlineAdapter(this, context);
        putBinder(SectionType.COURSE_OUTLINE, courseOutlineAdapter);
    }

    /**
     * info must be non-null because its glances and instructors are read directly. setCourseInfo
     * gives the outline binder the course its purchase dialog needs. Only the instructor grid's
     * own adapter is notified by these setters; nothing here notifies this RecyclerView adapter.
     */
    public void bindInfo(SkillLaneInfoServiceV4 info) {
        courseOutlineAdapter.setCourseInfo(info);
        bindHeader(info);
        bindGlances(info.getGlances());
        bindInstructors(info.getInstructors());
    }

    private void bindHeader(SkillLaneInfoServiceV4 info) {
        HeaderDetailAdapter headerDetailAdapter = (HeaderDetailAdapter) getDataBinder(SectionType.HEADER_DETAIL);
        headerDetailAdapter.setInfo(info);
    }

    private void bindGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
        BuyingOptionAdapter adapter = (BuyingOptionAdapter) getDataBinder(SectionType.BUYING_OPTION);
        adapter.setGlances(glances);
    }

    private void bindInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        InstructorSectionAdapter adapter = (InstructorSectionAdapter) getDataBinder(SectionType.COACH);
        adapter.setInstructors(instructors);
    }

    /**
     * Each getDataBinder lookup casts to the concrete class registered in the constructor for that
     * section.
     */
    public void setOutline(ArrayList<ChapterItem> lessons, String courseTitle) {
        CourseOutlineAdapter adapter = (CourseOutlineAdapter) getDataBinder(SectionType.COURSE_OUTLINE);
        adapter.setLessons(lessons, courseTitle);
    }

    public void setOutlineListener(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ChapterItem> purchaseListener) {
        CourseOutlineAdapter adapter = (CourseOutlineAdapter) getDataBinder(SectionType.COURSE_OUTLINE);
        adapter.setPurchaseListener(purchaseListener);
    }

    @Override
    public Enum getEnumFromPosition(int i) {
        return getSectionAt(i);
    }

    @Override
    public Enum getEnumFromOrdinal(int ordinal) {
        return getSectionByOrdinal(ordinal);
    }

    /**
     * Worked example: with 3 glances, buyingOptionEndPosition is 4, so position 0 is the header, 1
     * to 3 are buying options, 4 is the coach title, 5 is the instructor row and 6 is the outline
     * title. With 2 lessons, positions 7 and 8 are lessons, since 8 <= 4 + 2 + 2, and 9 onward
     * fall to DEFAULT.
     */
    public SectionType getSectionAt(int position) {
        if(position == 0) {
            return SectionType.HEADER_DETAIL;
        } else {
            int buyingOptionEndPosition = 1 + buyingOptionAdapter.getItemCount();
            if(position > 0 && position < buyingOptionEndPosition) {
                return SectionType.BUYING_OPTION;
            } else if(position == buyingOptionEndPosition) {
                return SectionType.COACH_HEADER;
            } else if(position == buyingOptionEndPosition + 1) {
                return SectionType.COACH;
            } else if(position == buyingOptionEndPosition + 2) {
                return SectionType.COURSE_OUTLINE_HEADER;
            } else if(position <= buyingOptionEndPosition + 2 + courseOutlineAdapter.getItemCount()) {
                return SectionType.COURSE_OUTLINE;
            } else {
                return SectionType.DEFAULT;
            }
        }
    }

    /**
     * Indexes values() directly, so an ordinal outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public SectionType getSectionByOrdinal(int ordinal) {
        return SectionType.values()[ordinal];
    }

}
