/*
 * Feeds a list view with one row per UsageItemTarget from the list given at construction, building
 * rows through UsageViewHolder and reusing recycled ones. Title and size are set here, while the
 * subclass sets up the pin and delete buttons through the two bind methods, which run for every
 * row shown. The adapter keeps the caller's list, so after changing that list the caller calls
 * refresh to redraw.
 */
package melnevex.lib.v3.storage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

/**
 * Rows of the storage-usage list, one per downloaded item; the owner binds the pin and delete
 * buttons.
 */
public abstract class UsageListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<UsageItemTarget> items;

    public UsageListAdapter(Activity activity, List<UsageItemTarget> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Runs on every getView, including for recycled rows, so it has to set the pin view's whole
     * state.
     */
    public abstract void bindPinButton(UsageItemTarget data, ImageView pinKey);

    public abstract void bindDeleteButton(UsageItemTarget data, UsageViewHolder holder);

    /** Redraws the rows from the list the adapter was given. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UsageItemTarget getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when an item before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder as its tag, set in the UsageViewHolder constructor, so
        // its views are rebound instead of built again.
        UsageViewHolder holder = convertView != null ? (UsageViewHolder) convertView.getTag() : new UsageViewHolder(activity);
        UsageItemTarget item = getItem(position);
        holder.getTitleText().setText(item.getText());
        holder.getSizeText().setText(item.getSizeText());
        bindPinButton(item, holder.getPinButton());
        bindDeleteButton(item, holder);
        return holder.getRootView();
    }
}
