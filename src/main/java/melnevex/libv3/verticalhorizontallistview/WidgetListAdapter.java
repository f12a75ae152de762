/*
 * Adapter that binds each WidgetInfo in a caller-supplied list to a ShopWidgetItemView, creating a
 * view only when none is recycled. setCallback stores a shop action handler, but getView does not
 * pass it to the item views.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.item.ShopWidgetItemView;

public class WidgetListAdapter extends BaseAdapter {

	private Context context;
	private List<WidgetInfo> items = new ArrayList<WidgetInfo>();
	private List<WidgetInfo> items2 = new ArrayList<WidgetInfo>();
	private FragmentShopActionHandler callback;
	LayoutInflater inflater;

	public WidgetListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCallback(FragmentShopActionHandler callback) {
		this.callback = callback;
	}
	
	public void setItems(List<WidgetInfo> items) {
		// Keeps a reference to the caller's list and copies nothing, so the caller must call
		// refreshItems after changing that list.
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void invalidateItems() {
		// notifyDataSetInvalidated reports the data as no longer available, while refreshItems
		// only reports a change.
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
		ShopWidgetItemView itemView = (ShopWidgetItemView) v;
		// A recycled view is cast to ShopWidgetItemView, which holds only if the adapter gets back
		// views it created.
		if (itemView == null)
			itemView = new ShopWidgetItemView(context);
		
		itemView.bind(items.get(position));

		return itemView;
	}
}
