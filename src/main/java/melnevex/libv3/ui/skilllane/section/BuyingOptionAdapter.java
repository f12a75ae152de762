/*
 * Renders each glance of the course as one row with a Glide-loaded image and a name. The list
 * arrives through setGlances and is read by getItemCount and bindHolder. While it is null the
 * section has zero rows, so the parent's getSectionAt places the coach title directly after the
 * course header.
 */
package melnevex.libv3.ui.skilllane.section;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneGlancesInfoServiceV4;

public class BuyingOptionAdapter extends com.yqritc.recyclerviewmultipleviewtypesadapter.DataBinder {

    private Context context;

    private List<SkillLaneGlancesInfoServiceV4> glances;

    public BuyingOptionAdapter(com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter parentAdapter, Context context) {
        super(parentAdapter);
        this.context = context;
    }

    /**
     * Stores the reference as given and notifies nothing, so the row count follows whatever this
     * list holds when it is next read.
     */
    public void setGlances(List<SkillLaneGlancesInfoServiceV4> glances) {
        this.glances = glances;
    }

    static class BuyingOptionHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView nameText;

        public BuyingOptionHolder(View view) {
            super(view);

            thumbnail = view.findViewById(ResourceIds.IdRes.glance_image);
            nameText = view.findViewById(ResourceIds.IdRes.glance_name);

        }
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindHolder((BuyingOptionHolder) holder, i);
    }

    public BuyingOptionHolder createHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResourceIds.LayoutIds.skilllane_glance_item, parent, false);
        return new BuyingOptionHolder(view);
    }

    @Override
    public int getItemCount() {
        // Null means glances have not been set yet, which makes the buying-option section empty.
        return glances == null ? 0 : glances.size();
    }

    public void bindHolder(BuyingOptionHolder holder, int i) {
        SkillLaneGlancesInfoServiceV4 glanceItem = glances.get(i);
        // A null element is skipped, so a recycled holder keeps the image and name from its
        // previous binding.
        if(glanceItem != null) {
            Glide.with(context).load(glanceItem.getImageUrl()).into(holder.thumbnail);
            holder.nameText.setText(glanceItem.getName());
        }
    }
}
