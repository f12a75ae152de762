/*
 * Supplies a BannerItemView for each BannerItem; horizontal strip rows use it.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.feature.item.BannerItemView;

public class ItemListAdapter extends BaseAdapter {

	private Context context;
	private List<BannerItem> items = new ArrayList<BannerItem>();
	
	LayoutInflater inflater;

	public ItemListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<BannerItem> items) {
		// Keeps the caller's list itself, so later changes to that list appear after the next
		// notify.
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void invalidateItems() {
		// Tells observers the data is no longer valid, whereas refreshItems only reports that it
		// changed.
		notifyDataSetInvalidated();
	}
	
	public void refreshItems() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled view is cast to BannerItemView, which holds as long as the adapter only gets
		// back views it created.
		BannerItemView itemView = (BannerItemView) v;
		if (itemView == null) {
			itemView = new BannerItemView(context);
		}
		
		itemView.bind(items.get(position));

		return itemView;
	}
}
