/*
 * Grid adapter that shows at most a given number of WidgetInfo items as BookFeatureViews. setItems
 * copies up to max entries into the adapter's own list and sets visibleCount, which getCount
 * reports. getView binds each entry, wrapped in a WidgetItemModel, with the stored widget type.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.BookFeatureView;
import melnevex.libv3.ui.feature.book.WidgetItemModel;

public class LimitedWidgetAdapter extends BaseAdapter {

	private Context context;
	private List<WidgetInfo> items = new ArrayList<WidgetInfo>();
	private FragmentShopActionHandler callback;
	private int widgetType;
	private SpiceManager spiceManager;
	private int visibleCount;

    public LimitedWidgetAdapter(Context context, SpiceManager spiceManager, FragmentShopActionHandler callback) {
		this.context = context;
		this.callback = callback;
		this.spiceManager = spiceManager;
    }
    
	public void setItems(List<WidgetInfo> items, int wType, int max) {
		widgetType = wType;
		// Clears and refills the adapter's own list, so the caller's list is neither held nor
		// changed.
		this.items.clear();
		int counter = 0;
		for(counter = 0; counter < items.size(); counter++) {
			// Stops copying at max; a max of 0 copies nothing.
			if (counter == max)
				break;

			this.items.add(items.get(counter));
		}
			
		// The smaller of max and the copied count: 7 items with max 4 give 4, and 3 items with max
		// 4 give 3.
		visibleCount = max > this.items.size() ? this.items.size() : max;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visibleCount;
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
		BookFeatureView bookView = (BookFeatureView) v;
		if (bookView == null)
			bookView = (BookFeatureView) createItemView(context, spiceManager, callback, widgetType);
		
		// Any exception thrown while binding is printed, and the view is returned as it was.
		try {
		    if (position <= visibleCount)
		    	bookView.bind(new WidgetItemModel(items.get(position), widgetType));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return bookView;
	}
	
	/**
	 * Subclass hook for the item view; getView casts its result to BookFeatureView, so overrides
	 * must return that type.
	 */
	protected View createItemView(Context context, SpiceManager spiceManager, FragmentShopActionHandler callback, int viewMode) {
		return new BookFeatureView(context, spiceManager, callback, viewMode);
	}
}
