/*
 * Adapter that binds each WidgetInfo in a caller-supplied list to a StaticWidgetItemView, reusing
 * a recycled view when one is given.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.item.StaticWidgetItemView;

public class StaticWidgetAdapter extends BaseAdapter {

	private Context context;
	private List<WidgetInfo> items = new ArrayList<WidgetInfo>();
	LayoutInflater inflater;

	public StaticWidgetAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<WidgetInfo> items) {
		// Holds the caller's list rather than a copy, so the caller should call refreshItems after
		// changing it.
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void invalidateItems() {
		// Reports the data as no longer valid, whereas refreshItems only reports a change.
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
		StaticWidgetItemView itemView = (StaticWidgetItemView) v;
		// A passed-in view is cast to StaticWidgetItemView, so the adapter must only get back
		// views it created.
		if (itemView == null)
			itemView = new StaticWidgetItemView(context);
		
		itemView.bind(items.get(position));

		return itemView;
	}
}
