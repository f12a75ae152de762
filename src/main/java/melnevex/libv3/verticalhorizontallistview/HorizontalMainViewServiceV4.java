/*
 * Shows a vertical list of widget sections inside a swipe-to-refresh layout; each section is a
 * banner row, a horizontal strip of priced items, or a grid with a title and a "more" button. Only
 * the constructor taking a SpiceManager inflates the layout and creates the WidgetSectionAdapter
 * and SwipeRefreshHelper; the standard view constructors create neither. setWidgets and
 * updateWidgets filter the incoming list, sort it and notify the adapter, whose getView picks a
 * row type from each widget's type and binds its sub-widgets. Refresh is enabled on attach and
 * disabled on detach, and row clicks go to the callback given to setCallback.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.feature.BannerView;
import melnevex.libv3.ui.feature.WidgetInfoServiceV4OrderComparator;
import melnevex.libv3.ui.feature.book.PriceItemModel;

public class HorizontalMainViewServiceV4 extends LinearLayout {

	/**
	 * Set by the full constructor and -1 until then; filterWidgets uses it to decide whether
	 * type-0 widgets are dropped, and the adapter uses it as its view mode.
	 */
	private int contentType = -1;
	/**
	 * The list the adapter reads; setWidgets and updateWidgets replace it with the list they were
	 * given, not a copy.
	 */
	private List<WidgetInfoServiceV4> widgets = new ArrayList<>();
	private WidgetSectionAdapter adapter;

    private SpiceManager spiceManager;

	private SwipeRefreshHelper refreshHelper;

	private FragmentFeatureActionHandler callback;

	public HorizontalMainViewServiceV4(Context context) {
		super(context);
	}

    public HorizontalMainViewServiceV4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public HorizontalMainViewServiceV4(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalMainViewServiceV4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public HorizontalMainViewServiceV4(Context context, SpiceManager spiceManager, int contentType, ContentChangeListener callbackForPaging)
	{
		super(context);

		this.spiceManager = spiceManager;

		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view with attachToRoot true, so setupListView and setupRefresh must
		// run after this line for their findViewById calls to succeed.
		inflater.inflate(ResourceIds.LayoutIds.view_horizontal_main, this, true);

		this.contentType = contentType;

		setupListView(contentType);
		setupRefresh(callbackForPaging);
	}

	public void setCallback(FragmentFeatureActionHandler callback){
		this.callback = callback;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-enables pull-to-refresh on every attach; onDetachedFromWindow turns it off again.
		startRefreshing();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopRefreshing();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private void hideProgress() {
		final ProgressBar progress = (ProgressBar) findViewById(ResourceIds.IdRes.progress_bar);
		// INVISIBLE keeps the progress bar's space in the layout.
		progress.setVisibility(INVISIBLE);
	}
	
	public void setWidgets(List<WidgetInfoServiceV4> widgets) {
		hideProgress();
		
		// filterWidgets edits and returns the same list object it was given, so the caller's list
		// also loses the removed entries, and this view keeps a reference to it.
		this.widgets = filterWidgets(widgets);
		
		// Sorting happens after filtering, so the comparator only sees kept widgets; adapter
		// positions follow this order.
		Collections.sort(this.widgets, new WidgetInfoServiceV4OrderComparator());
		adapter.notifyDataSetChanged();
	}

	private List<WidgetInfoServiceV4> filterWidgets(List<WidgetInfoServiceV4> widgets) {
		// Type-0 widgets are kept only when the content type is SKILLLANE and removed for every
		// other type; for example, types [0, 1, 0, 3] become [1, 3].
		if (contentType != ContentType.SKILLLANE.getIntValue()){
			ArrayList<Integer> removeList = new ArrayList<Integer>();
			for (int i = 0; i < widgets.size(); i++) {
				WidgetInfoServiceV4 w = widgets.get(i);
				if (w.getType() == 0)
					removeList.add(i);
			}
			
			// remove from the back so the remaining indices stay valid
			for (int i = removeList.size() - 1; i >= 0; i--)
				widgets.remove(removeList.get(i).intValue());
		}
		
		return widgets;
	}
	
	private void setupListView(int type) {
		final ListView listView = (ListView) findViewById(ResourceIds.IdRes.list_view);

		// The content type becomes the adapter's view mode, which is later passed to each
		// PriceItemModel and grid adapter.
		adapter = new WidgetSectionAdapter(type);
		listView.setAdapter(adapter);

        FragmentTabs.getSlidingPanel().registerScrollableView(listView, null);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebinding lets getView reread the column count, which on tablets can differ after a
		// configuration change.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void setupRefresh(ContentChangeListener listener) {
		final SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(ResourceIds.IdRes.swipe_refresh_layout);
		refreshHelper = new SwipeRefreshHelper(getContext(), layout, listener);
	}

	private void startRefreshing() {
		// refreshHelper is null when a standard constructor built the view, because those
		// constructors skip setupRefresh.
		if (refreshHelper != null)
			refreshHelper.setEnabled(true);
	}
	
	public void stopRefreshing() {
		if (refreshHelper != null)
			refreshHelper.setEnabled(false);
	}

	public void setRefreshing(boolean refreshing){
		// Requires the refresh helper, which only the constructor taking a SpiceManager creates.
		refreshHelper.setRefreshing(refreshing);
	}

	/**
	 * Turns refresh on, then replaces the list kept from the previous call without clearing it,
	 * since that list is the caller's own object.
	 */
	public void updateWidgets(List<WidgetInfoServiceV4> items) {
		// Re-enables refresh instead of hiding the progress bar as setWidgets does; the filter,
		// sort and notify steps are the same.
		startRefreshing();
		
		this.widgets = filterWidgets(items);
		
		Collections.sort(this.widgets, new WidgetInfoServiceV4OrderComparator());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the outer widgets list: each row is one widget, and that widget's sub-widget
	 * list supplies the row's items. It listens to scrolling of the horizontal strips, but its
	 * handlers do nothing.
	 */
	class WidgetSectionAdapter extends BaseAdapter implements TwoWayView.OnScrollListener {
		private static final int VIEW_TYPE_SINGLE = 0;
		private static final int VIEW_TYPE_HORIZONTAL = 1;
		private static final int VIEW_TYPE_VERTICAL = 2;
		private static final int VIEW_TYPE_OTHER = 3;
		/**
		 * Column count for grid rows; resolveColumnCount refreshes it on every grid bind, and it
		 * also decides how many grid items are shown.
		 */
		private int columnCount = 0;
		private int viewMode;

		LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getWidget(position);
		}
		
		public WidgetSectionAdapter(int type) {
			this.viewMode = type;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			columnCount = resolveColumnCount();
		}

		@Override
		public int getCount() {
			return widgets == null ? 0 : widgets.size();
		}

		public WidgetInfoServiceV4 getWidget(int position) {
			return widgets.get(position);
		}

		//banner, horizontal list, grid
		@Override
		public int getViewTypeCount() {
			// getItemViewType only returns 0, 1 or 2, so three types are enough for view
			// recycling.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			/**
			 * VIEW_TYPE_SINGLE = 0;
			 * VIEW_TYPE_HORIZONTAL = 1;
			 * VIEW_TYPE_VERTICAL = 2;
			 * VIEW_TYPE_OTHER = 3;
			 */
			switch (widgets.get(position).getType()) {
				// Widget type 1 becomes a grid row and type 3 a horizontal strip; type 2 and any
				// other value, including 0 when it survives filtering, become a banner row.
				case 1:
					return VIEW_TYPE_VERTICAL;

				case 2:
					return VIEW_TYPE_SINGLE;

				case 3:
					return VIEW_TYPE_HORIZONTAL;

				default:
					return VIEW_TYPE_SINGLE;
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the child views and adapters of one row; only the fields for that row's type are
		 * filled.
		 */
		class WidgetViewHolder {
			BannerView rowView;
			TwoWayView horizontalList;
			GridView gridView;
			TextView titleView;
			ItemListAdapter itemAdapter;
			PriceWidgetAdapter gridAdapter;
			TextView moreButton;
			LinearLayout footer;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			WidgetViewHolder holder;
			int viewType = getItemViewType(position);

			View view = null;
			// A widget with no sub-widgets gets a new empty View with no tag, so if that view is
			// later offered for reuse the check below builds a fresh row.
			if (org.springframework.util.CollectionUtils.isEmpty(widgets.get(position).getSubWidgetList()))
				return new View(getContext());

			// A recycled view without a holder tag, such as the empty placeholder, is handled as
			// if no view were given.
			if (v == null || v.getTag() == null) {
				holder = new WidgetViewHolder();

				if (viewType == VIEW_TYPE_SINGLE) {

					holder.rowView = new BannerView(getContext());
					holder.rowView.setTouchListener(refreshHelper);
					view = holder.rowView;

				} else if (viewType == VIEW_TYPE_HORIZONTAL) {

					// Inflated with attachToRoot false; the ListView attaches the returned row
					// itself.
					view = inflater.inflate(ResourceIds.LayoutIds.row_horizontal_list, parent,false);
					view.setBackgroundResource(ResourceIds.DrawableIds.row_background);
					
					holder.horizontalList = (TwoWayView) view.findViewById(ResourceIds.IdRes.horizontal_list);
					holder.horizontalList.setOnScrollListener(this);
					
					holder.itemAdapter = new ItemListAdapter(getContext());
					holder.horizontalList.setItemAdapter(holder.itemAdapter);

				} else if (viewType == VIEW_TYPE_VERTICAL) {

					view = inflater.inflate(ResourceIds.LayoutIds.row_grid_section, parent, false);
					view.setBackgroundResource(ResourceIds.DrawableIds.row_background);

					holder.gridView = (GridView) view.findViewById(ResourceIds.IdRes.grid_view);

					holder.footer = (LinearLayout)view.findViewById(ResourceIds.IdRes.footer_layout);
					holder.titleView = (TextView) view.findViewById(ResourceIds.IdRes.title_text);
					holder.moreButton = (TextView) view.findViewById(ResourceIds.IdRes.more_text);

					// Uses the count stored at adapter creation or at the last bind; the bind step
					// below sets it again.
					holder.gridView.setNumColumns(columnCount);

					holder.gridAdapter = createWidgetAdapter(getContext(), spiceManager, callback);
					holder.gridView.setAdapter(holder.gridAdapter);
					
				} else{
					view = v;
				}

				if (view != null)
					view.setTag(holder);

			} else {
				// Reuse relies on the ListView only passing back views of the same item type, so
				// the holder already has the fields this type needs.
				holder = (WidgetViewHolder) v.getTag();
				view = v;
			}
			
			if (viewType == VIEW_TYPE_SINGLE) {

				holder.rowView.setItems(widgets.get(position).getSubWidgetList());
				holder.rowView.setItemClickListener(callback);
				
			} else if (viewType == VIEW_TYPE_HORIZONTAL) {

				// Every bind builds new PriceItemModels from the sub-widgets and replaces the
				// strip adapter's list.
				List<BannerItem> items = new ArrayList<BannerItem>();
				for(WidgetInfoServiceV4 s : widgets.get(position).getSubWidgetList()) {
					items.add(new PriceItemModel(s, viewMode));
				}
				
				holder.itemAdapter.setItems(items);
				// The listener is replaced on every bind, so its captured position always matches
				// this row.
				holder.horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
						BannerItem item = (BannerItem) parent.getItemAtPosition(position2);
						
						// The title is read at click time from the widget now at the bound
						// position. If that widget has no title, the item's link URL is used, and
						// a fixed tag string is appended before the result goes to the callback.
						String title = widgets.get(position).getTitle();
						if (title == null)
							title = item.getLinkUrl();
						
						callback.openFeatureWithTitle(item, title + "BANNER_GROUP_FLURRY");
					}
				});
				
				holder.horizontalList.setVisibility(View.VISIBLE);
				
			} else if (viewType == VIEW_TYPE_VERTICAL) {

				// Rereads the column count on every bind so that a configuration change reaches
				// recycled grids.
				holder.gridView.setNumColumns(resolveColumnCount());
				holder.gridView.setVisibility(View.VISIBLE);

				final WidgetInfoServiceV4 section = widgets.get(position);
				
				holder.moreButton.setVisibility(View.VISIBLE);

				int numItems = section.getSubWidgetList().size();
				// Shows two rows of items when there are enough, otherwise one row's worth. With 2
				// columns, 5 sub-widgets give 4 and 3 give 2; 1 also gives 2, which the grid
				// adapter caps to the 1 item it has.
				if (numItems >= columnCount * 2)
					numItems = columnCount * 2;
				else numItems = columnCount;
				
				holder.gridAdapter.setItems(widgets.get(position).getSubWidgetList(), viewMode, numItems);
				holder.titleView.setText(section.getTitle());
				holder.moreButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Guards against the list having been replaced by a shorter one since this
						// row was bound.
						if (position < widgets.size()) {
							
							// A section without a link gets a widget-list deep link built from its
							// id. The link comes from the section captured at bind time, while the
							// title comes from the widget now at that position.
							String url = section.getLinkUrl() == null? "shopapp.shopapp://widget/magazine/list?id=" + section.getId() : section.getLinkUrl();

							final WidgetInfoServiceV4 w = widgets.get(position);
							callback.openUrlWithTitle(url, w.getTitle());
						}
						
					}
				});

				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
						
						// Grid items are the PriceItemModels built by PriceWidgetAdapter.setItems,
						// hence the cast.
						PriceItemModel item = (PriceItemModel) parent.getItemAtPosition(position2);
						
						final WidgetInfoServiceV4 w = widgets.get(position);
						String title = w.getTitle();
						if (title == null)
							title = item.getLinkUrl();
						// Passes the tapped item, the resolved title, the whole section and the
						// item's index within the grid.
						callback.openFeatureInSublist(item, title, w, position2);
						
					}
				});
			}
			
			return view;
		}

		private int resolveColumnCount() {
			// Stores the result in columnCount as well as returning it, so the numItems
			// calculation in getView sees the latest value.
			columnCount = getColumnCount();
			return columnCount;
		}

		@Override
		public void onScrollStateChanged(TwoWayView view, int state) {
			switch (state) {
			default:
				break;
			}
		}

		@Override
		public void onScroll(TwoWayView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	protected int getColumnCount() {
		// Tablets read the column count from an integer resource; all other devices use 2.
		// Subclasses may override this.
		return melnevex.lib.config.AppConfig.IS_TABLET ? getResources().getInteger(ResourceIds.IntegerIds.grid_column_count) : 2;
	}
	
	protected PriceWidgetAdapter createWidgetAdapter(Context context, SpiceManager spiceManager, FragmentFeatureActionHandler callback) {
		// Hook for subclasses to supply a different grid adapter; it is called once for each grid
		// row that is created.
		return new PriceWidgetAdapter(context, spiceManager, callback);
	}
}
