/*
 * Shows a list of audiobook entries in a RecyclerView, one ItemView per row. onCreateViewHolder
 * and onBindViewHolder hand off to createHolder and bind. Each new view gets the context, action
 * listener and SpiceManager given to the constructor, and bind fills it from the entry at its
 * position. Row taps reach the ItemClickListener set through setListener, if one is set, as the
 * row's position.
 */
package melnevex.libv3.ui.listing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.libv3.ui.action.listener.ContentActionListener;
import melnevex.libv3.ui.content.item.ItemView;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder>{
    private Context context;
    private ContentActionListener itemView;
    private SpiceManager spiceManager;
    /**
     * May be null, in which case getItemCount reports no rows. The adapter holds the caller's list
     * as given, so changes the caller makes through it show after the adapter is notified.
     */
    private List<AudioBookInfo> items;

    private ItemClickListener listener;

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bind(holder, position);
    }

    public ItemAdapter(Context context, ContentActionListener itemView, SpiceManager spiceManager, List<AudioBookInfo> items) {
        this.context = context;
        this.itemView = itemView;
        this.spiceManager = spiceManager;
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }



    public ItemHolder createHolder(final ViewGroup parent, int viewType) {
        ItemView item = new ItemView(context, itemView, spiceManager);
        return new ItemHolder(item);
    }

    public void bind(final ItemHolder holder, final int position) {
        ItemView item = holder.view;
        item.bind(items.get(position));
        item.setSoundEffectsEnabled(true);
        // A view keeps one click listener, so this replaces the one the holder set on the same
        // view in its constructor. Taps on a bound row end up here, and they do nothing while no
        // listener is set.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ItemView view;

        public ItemHolder(View itemView) {
            super(itemView);
            this.view = (ItemView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
