/*
 * Builds a course header list from four row kinds: the course header at position 0, the buying
 * options, a coach title row and a single instructors row. setDetail passes the course info to the
 * header section, its glances to the buying section and its instructors to the instructor section.
 * getViewType works out the row boundaries from the buying section's current item count.
 */
package melnevex.libv3.ui.skilllane.adapter;

import android.support.v4.app.FragmentActivity;

import java.util.List;

import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.section.BuyingOptionAdapter;
import melnevex.libv3.ui.skilllane.section.CoachHeaderAdapter;
import melnevex.libv3.ui.skilllane.section.HeaderDetailAdapter;
import melnevex.libv3.ui.skilllane.section.InstructorSectionAdapter;

public class SkillLaneHeaderAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.EnumMapBindAdapter
{
    enum ViewType
    {
        /**
         * The declaration order sets the ordinals that getEnumFromOrdinal converts back through
         * typeAt.
         */
        HEADER_DETAIL, BUYING_OPTION, COACH_HEADER, COACH, DEFAULT
    }

    /**
     * Kept as a field because its item count moves where the coach rows sit.
     */
    private BuyingOptionAdapter buyingOptionSection;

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

    public SkillLaneHeaderAdapter(FragmentActivity activity)
    {
        // Only four binders are registered; getViewType returns DEFAULT only for positions after
        // the instructors row.
        putBinder(ViewType.HEADER_DETAIL, new HeaderDetailAdapter(this, activity));
        buyingOptionSection = new BuyingOptionAdapter(this, activity);
        putBinder(ViewType.BUYING_OPTION, buyingOptionSection);
        putBinder(ViewType.COACH_HEADER, new CoachHeaderAdapter(this, activity, activity.getString(StringIds.coach_title)));
        putBinder(ViewType.COACH, new InstructorSectionAdapter(this, activity));
    }

    /**
     * detail must be non-null; no notify call is made here, so the caller refreshes the list.
     */
    public void setDetail(SkillLaneInfoServiceV4 detail)
    {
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

    // rows: header, buying options, coach header, coach
    public ViewType getViewType(int position)
    {
        ViewType vType = ViewType.DEFAULT;
        if (position == 0)
            vType = ViewType.HEADER_DETAIL;
        else
        {
            // Example: buying getItemCount() = 2 gives buying rows 1-2, coach header 3, coach 4,
            // and DEFAULT from 5. With zero buying rows, the coach header moves to position 1.
            int numBuyingPosition = 1 + buyingOptionSection.getItemCount();
            int numCoachHeaderPosition = numBuyingPosition + 1;

            // The branches are checked in order, so the later equality tests only see positions
            // past the buying rows.
            if (position > 0 && position < numBuyingPosition)
                vType = ViewType.BUYING_OPTION;
            else if (position == numBuyingPosition)
                vType = ViewType.COACH_HEADER;
            else if (position == numCoachHeaderPosition)
                vType = ViewType.COACH;
        }
        return vType;
    }

    public ViewType typeAt(int index)
    {
        // Any index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return ViewType.values()[index];
    }
}
