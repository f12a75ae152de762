/*
 * Builds a swipe-to-refresh list of shop shelves. The constructor inflates the layout and hooks a
 * ShelfAdapter to the list. setWidgets copies the widgets, sorts them by their order value and
 * tells the adapter to redraw, and updateWidgets also stops the refresh spinner. The adapter picks
 * one of two row kinds for each widget and reuses recycled views of the same kind. Every row it
 * draws shares the view's callback, spiceManager and contentType.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.LegacyBannerView;

/**
 * The featured page of the v3 shop: a vertical list of shelves inside a swipe-to-refresh layout,
 * the v3 counterpart of HorizontalMainViewServiceV4. A shelf whose id names a banner or promotions
 * is drawn as a banner carousel; every other shelf is a titled grid of its first items with a More
 * button.
 * Taps go to the FragmentShopActionHandler.
 */
public class FeatureListView extends LinearLayout {

	/**
	 * Handed to each grid row's adapter together with that shelf's items.
	 */
	private int contentType = -1;
	/**
	 * Starts empty, so the list shows no rows until setWidgets replaces it with a sorted copy.
	 */
	private List<WidgetInfo> widgets = new ArrayList<>();
	private ShelfAdapter adapter;
	private SpiceManager spiceManager;
	/**
	 * Drives the SwipeRefreshLayout, and is also given to banner rows as their touch listener.
	 */
	private SwipeRefreshHelper refreshHelper;
	private FragmentShopActionHandler callback;

	public FeatureListView(Context context, SpiceManager spiceManager, int contentType, ContentChangeListener callbackForPaging) {
		super(context);
		this.spiceManager = spiceManager;
		this.contentType = contentType;
		// Inflating with attachToRoot true puts the layout's views inside this LinearLayout, so
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.view_horizontal_main, this, true);

		adapter = new ShelfAdapter();
		((ListView) findViewById(ResourceIds.IdRes.list_view)).setAdapter(adapter);
		refreshHelper = new SwipeRefreshHelper(context, (SwipeRefreshLayout) findViewById(ResourceIds.IdRes.swipe_refresh_layout), callbackForPaging);
	}

	/**
	 * Both setters write the same field. Grid adapters keep the handler they were built with.
	 * Banners pick up the current handler on their next draw, and the More and grid-item taps read
	 * it when tapped.
	 */
	public void setCallback(FragmentShopActionHandler callback) {
		this.callback = callback;
	}

	public void setShopActionHandler(FragmentShopActionHandler callback) {
		this.callback = callback;
	}

	public void setRefreshing(boolean refreshing) {
		refreshHelper.setRefreshing(refreshing);
	}

	/**
	 * Shows the shelves in their widget order; the caller's list is copied.
	 */
	public void setWidgets(List<WidgetInfo> widgets) {
		((ProgressBar) findViewById(ResourceIds.IdRes.progress_bar)).setVisibility(INVISIBLE);
		// The sort below runs on this copy, so the caller's list keeps its order. A null list
		// throws here.
		this.widgets = new ArrayList<>(widgets);
		Collections.sort(this.widgets, new Comparator<WidgetInfo>() {
			@Override
			public int compare(WidgetInfo lhs, WidgetInfo rhs) {
				// Ascending by order value, so orders 3, 1, 2 show as 1, 2, 3. Collections.sort is
				// stable, so shelves with equal order keep their incoming order.
				return lhs.getOrderWidget() < rhs.getOrderWidget() ? -1 : (lhs.getOrderWidget() == rhs.getOrderWidget() ? 0 : 1);
			}
		});
		// Makes the ListView ask for counts and rows again from the new list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the shelves after a refresh and ends the refresh spinner.
	 */
	public void updateWidgets(List<WidgetInfo> widgets) {
		setWidgets(widgets);
		// The spinner is stopped only after the new shelves are in place.
		refreshHelper.setRefreshing(false);
	}

	public void refreshWidgets(List<WidgetInfo> widgets) {
		updateWidgets(widgets);
	}

	private static boolean isBanner(WidgetInfo widget) {
		// The predefined id wins over the plain id when it is present. The match ignores case and
		// works on substrings, so "TopPromotions" gives a banner row. A shelf with neither id is
		// drawn as a grid.
		String id = widget.getPredefinedId() != null ? widget.getPredefinedId() : widget.getId();
		return id != null && (id.toLowerCase().contains("banner") || id.toLowerCase().contains("promotion"));
	}

	/**
	 * Protected so a subclass can change the grid width. getView uses it both for setNumColumns
	 * and for the item limit.
	 */
	protected int getColumnCount() {
		return 3;
	}

	private class ShelfAdapter extends BaseAdapter {
		/**
		 * ListView recycling needs view types to run from 0 to getViewTypeCount() minus 1.
		 */
		private static final int VIEW_TYPE_BANNER = 0;
		private static final int VIEW_TYPE_GRID = 1;

		@Override
		public int getCount() {
			return widgets.size();
		}

		@Override
		public Object getItem(int position) {
			return widgets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// The type decides which recycled view getView receives, so a banner row is not handed
			// a grid row's view and the casts in getView hold.
			return isBanner(widgets.get(position)) ? VIEW_TYPE_BANNER : VIEW_TYPE_GRID;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			final WidgetInfo section = widgets.get(position);
			if (getItemViewType(position) == VIEW_TYPE_BANNER) {
				// Listeners and items are set again on every bind, because a recycled banner may
				// have shown another shelf.
				LegacyBannerView banner = v == null ? new LegacyBannerView(getContext()) : (LegacyBannerView) v;
				banner.setTouchListener(refreshHelper);
				banner.setItemClickListener(callback);
				banner.setItems(section.getSubListSubwidgets());
				return banner;
			}

			View view = v;
			// Setup that doesn't depend on the shelf runs only for a freshly inflated row.
			// Everything below it runs on every bind.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.row_grid_section, parent, false);
				GridView grid = (GridView) view.findViewById(ResourceIds.IdRes.grid_view);
				grid.setNumColumns(getColumnCount());
				grid.setAdapter(new LimitedWidgetAdapter(getContext(), spiceManager, callback));
			}
			final GridView grid = (GridView) view.findViewById(ResourceIds.IdRes.grid_view);
			// Two rows at most, one row for a short shelf.
			int columns = getColumnCount();
			// With 3 columns, 7 items give a max of 6 (two rows) and 5 items give a max of 3 (one
			// row), so a shelf of 4 or 5 shows only its first row.
			int max = section.getSubListSubwidgets().size() >= columns * 2 ? columns * 2 : columns;
			((LimitedWidgetAdapter) grid.getAdapter()).setItems(section.getSubListSubwidgets(), contentType, max);
			((TextView) view.findViewById(ResourceIds.IdRes.title_text)).setText(section.getTitle());
			// A new listener is set on every bind so it captures this row's shelf rather than the
			// one a recycled view showed before.
			view.findViewById(ResourceIds.IdRes.more_text).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Without a link, a widget-list link is built from the shelf id.
					String url = section.getLinkUrl() == null || section.getLinkUrl().isEmpty() ? AppConfig.scheme + "://widget/list?id=" + section.getId() : section.getLinkUrl();
					// Taps do nothing while no handler is set.
					if (callback != null) {
						callback.openUrlWithTitle(url, section.getTitle());
					}
				}
			});
			// itemPosition is used as an index into the shelf's full sub-list.
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
					if (callback != null) {
						callback.openWidgetInSublist(section.getSubListSubwidgets().get(itemPosition), section.getTitle(), section, itemPosition);
					}
				}
			});
			return view;
		}
	}
}
