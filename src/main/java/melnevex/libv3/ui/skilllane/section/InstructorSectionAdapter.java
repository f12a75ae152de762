/*
 * Renders all instructors inside one list row that holds a GridView backed by a single
 * InstructorsAdapter created with this binder. setInstructors updates and notifies that inner
 * adapter, and each bind attaches the same inner adapter to the holder's grid, so data set before
 * the row is bound still appears once it is.
 */
package melnevex.libv3.ui.skilllane.section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInstructorsInfoServiceV4;
import melnevex.libv3.ui.skilllane.adapter.InstructorsAdapter;

public class InstructorSectionAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder {

    private Context context;

    /**
     * One instance for the binder's lifetime, shared by every holder this binder binds.
     */
    private InstructorsAdapter instructorAdapter;

    public InstructorSectionAdapter(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter, Context context) {
        super(parentAdapter);
        this.context = context;
        this.instructorAdapter = new InstructorsAdapter(context);
    }

    public void setInstructors(List<SkillLaneInstructorsInfoServiceV4> instructors) {
        this.instructorAdapter.setInstructors(instructors);
        // Only the grid's own adapter is notified; the outer list still gives this section exactly
        // one row.
        this.instructorAdapter.notifyDataSetChanged();
    }

    static class InstructorSectionHolder extends RecyclerView.ViewHolder {

        private GridView coachGrid;

        public InstructorSectionHolder(View view) {
            super(view);

            coachGrid = view.findViewById(ResourceIds.IdRes.instructor_grid);
        }
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((InstructorSectionHolder) holder, i);
    }

    public InstructorSectionHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceIds.LayoutIds.skilllane_instructor_section, parent, false);
        return new InstructorSectionHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row however many instructors there are; the grid inside lays them out.
        return 1;
    }

    public void bindHolder(InstructorSectionHolder holder, int i) {
        holder.coachGrid.setAdapter(instructorAdapter);
    }
}
