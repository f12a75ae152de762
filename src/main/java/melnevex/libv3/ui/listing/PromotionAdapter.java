/*
 * Shows promotions in a RecyclerView, one PromotionItemView per entry. Each holder keeps a
 * reference to the adapter and the position it was last bound to. A tap on the holder's view goes
 * through the holder to onPromotionClick, which passes the view and that position to the
 * PromotionClickListener if one is set.
 */
package melnevex.libv3.ui.listing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.misc.PromotionClickListener;
import melnevex.libv3.ui.misc.PromotionItemView;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionHolder> {
    private List<GetPromotionInfo> promotions;
    private PromotionClickListener listener;
    private Context context;

    @Override
    public PromotionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PromotionHolder holder, int position) {
        bind(holder, position);
    }

    public PromotionAdapter(List<GetPromotionInfo> promotions, Context context) {
        this.promotions = promotions;
        this.context = context;
    }

    public PromotionHolder createHolder(final ViewGroup parent, int viewType) {
        PromotionItemView item = new PromotionItemView(context);
        return new PromotionHolder(item, this);
    }

    public void bind(final PromotionHolder holder, final int position) {
        PromotionItemView item = holder.itemView;
        item.bind(promotions.get(position));
        // The holder's click handler reports this stored value, so a tap names the entry last
        // bound into this view.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        // Reads the size without a null check, so the list given to the constructor must not be
        // null.
        return promotions.size();
    }

    public void onPromotionClick(View v, int position) {
        if(listener != null) listener.onPromotionClick(v, position);
    }

    public void setListener(PromotionClickListener listener) {
        this.listener = listener;
    }

    public static class PromotionHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Stays zero until the first bind sets it.
         */
        int position = 0;
        PromotionItemView itemView;
        private PromotionAdapter adapter;

        public PromotionHolder(View view, PromotionAdapter adapter) {
            super(view);
            this.adapter = adapter;
            this.itemView = (PromotionItemView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            adapter.onPromotionClick(v, position);
        }
    }
}
