/*
 * Renders one fixed title row with the text given at construction; the parent creates two
 * instances of it to head the coach and course outline sections.
 */
package melnevex.libv3.ui.skilllane.section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import melnevex.libv3.ResourceIds;

public class CoachHeaderAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder {

    private Context context;
    /**
     * Set only in the constructor, so a header's text cannot change after creation.
     */
    private String title;

    public CoachHeaderAdapter(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter, Context context, String title) {
        super(parentAdapter);
        this.context = context;
        this.title = title;
    }

    static class CoachHeaderHolder extends RecyclerView.ViewHolder {
        private TextView labelText;

        public CoachHeaderHolder(View view) {
            super(view);
            labelText = view.findViewById(ResourceIds.IdRes.section_header_title);
        }
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((CoachHeaderHolder) holder, i);
    }

    public CoachHeaderHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceIds.LayoutIds.skilllane_section_header, parent, false);
        return new CoachHeaderHolder(view);
    }

    @Override
    public int getItemCount() {
        // Exactly one row, which matches the parent's getSectionAt giving each title a single
        // position.
        return 1;
    }

    /**
     * The position argument is ignored because the section has only one row.
     */
    public void bindHolder(CoachHeaderHolder holder, int i) {
        holder.labelText.setText(title);
    }
}
