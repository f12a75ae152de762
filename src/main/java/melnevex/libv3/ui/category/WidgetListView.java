/*
 * Shows a list of widgets in a grid, with a follow button on each item, a progress bar and a
 * swipe-refresh wrapper. The view keeps its own widget list, which setWidgets fills and the
 * adapter reads by position. Item taps go to the WidgetActionListener as category or sort clicks,
 * and follow taps go to it as primary or secondary actions. A swipe to refresh is passed on to the
 * ContentChangeListener given to setRefreshListener. That listener must be set before the first
 * swipe, and the action listener before the first follow tap.
 */
package melnevex.libv3.ui.category;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.WidgetActionListener;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.category.widget.WidgetItemView;

public class WidgetListView extends LinearLayout {

    private WidgetActionListener listener;
    private List<WidgetInfo> widgets;
    private ArrayAdapter<WidgetInfo> adapter;
    private GridView gridView;
    private Context context;
    private int widgetType;
    private SwipeRefreshHelper refreshHelper;
    private ProgressBar progressBar;
    private ContentChangeListener loadMoreListener;

    public WidgetListView(Context context) {
        super(context);
        widgets = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The layout must be inflated first, because setupGrid and setupRefresh look up views
        // inside it.
        inflater.inflate(ResourceIds.LayoutIds.view_widget_list, this, true);
        setupGrid();
        setupRefresh();

        progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.progress_bar);
    }

    public void setListener(WidgetActionListener listener) {
        this.listener = listener;
    }

    public void showLoading() {
        gridView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showGrid() {
        gridView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Swipe refresh is turned off once the view leaves the window.
        disableRefresh();
    }

    public void setRefreshListener(ContentChangeListener refreshListener) {
        loadMoreListener = refreshListener;
    }

    private void setupRefresh() {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) findViewById(ResourceIds.IdRes.swipe_refresh_layout);
        // refreshListener is a field initializer, so it already exists at this point. It passes
        // each swipe on to loadMoreListener.
        refreshHelper = new SwipeRefreshHelper(getContext(), layout, refreshListener);
    }

    public void enableRefresh(){
        if(refreshHelper != null){
            refreshHelper.setEnabled(true);
        }
    }

    public void disableRefresh(){
        if(refreshHelper != null){
            refreshHelper.setEnabled(false);
        }
    }

    public  void setRefreshing(boolean refreshing){
        if(refreshHelper != null){
            refreshHelper.setRefreshing(refreshing);
        }
    }

    private void setupGrid() {
        gridView = (GridView) findViewById(ResourceIds.IdRes.grid_view);

        // Resource id 0 is never used, because getView builds each WidgetItemView itself. getCount
        // reads the view's own widgets list rather than the adapter's own storage, which stays
        // empty.
        adapter = new ArrayAdapter<WidgetInfo>(getContext(), 0) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = new WidgetItemView(getContext());
                }

                final WidgetItemView widgetItem = (WidgetItemView) convertView;
                widgetItem.bindData(widgets.get(position));
                widgetItem.setContentType(widgetType);


                // Row striping is applied only on API levels above 10.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    // Two-column layouts stripe whole rows, single-column layouts alternate per item
                    if (AppConfig.twoColumns) {
                        // With two columns, positions 0 and 1 are light, 2 and 3 dark, then 4 and
                        // 5 light again, so both items in a row share a color.
                        if (position % 4 == 0 || position % 4 == 1) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    } else {
                        if ((position % 2 == 0)) {
                            convertView.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        } else {
                            convertView.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }
                }

                try {
                    // A widget with sub-widgets shows the loading state in place of a follow
                    // button. An empty list, or a null one that throws here, shows the follow
                    // button.
                    if (widgets.get(position).getSubListSubwidgets().size() != 0) {
                        widgetItem.showLoadingState();

                    } else {
                        widgetItem.showFollowButton();
                    }
                } catch (Exception e) {
                    widgetItem.showFollowButton();
                }

                convertView.findViewById(ResourceIds.IdRes.follow_button).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A logged-out user gets a message and the login dialog instead of a
                        // follow change.
                        if (!ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
                            Toast.makeText(getContext(), "Please login first.", Toast.LENGTH_SHORT).show();
                            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                        } else {
                            // Taps are ignored while the item reports the loading state.
                            if (widgetItem.getState() != WidgetItemView.STATE_LOADING) {
                                toggleFollow(widgets.get(position), position);
                                widgetItem.showProgress();
                            }

                        }
                    }
                });
                return convertView;
            }

            @Override
            public int getCount() {
                return widgets.size();
            }
        };

        gridView.setAdapter(adapter);
        // The grid is registered with the sliding panel without a scroll listener.
        FragmentTabs.getSlidingPanel().attachListView(gridView, null);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                try {
                    // A null or empty sub-widget list opens the widget itself, and a non-empty one
                    // opens its sub-widgets. Any exception from the listener is logged.
                    if (widgets.get(position).getSubListSubwidgets() != null) {
                        if (widgets.get(position).getSubListSubwidgets().size() != 0) {
                            listener.onCategoryClick(widgets.get(position));
                        } else {
                            listener.onSortClick(widgets.get(position));
                        }
                    } else {
                        listener.onSortClick(widgets.get(position));
                    }

                } catch (Exception ex) {
                    Log.e("WidgetListView", "Widget item click failed", ex);
                }

            }
        });

    }

    /**
     * loadMoreListener is called without a null check, so setRefreshListener must be called before
     * the first swipe.
     */
    private ContentChangeListener refreshListener = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            loadMoreListener.onContentChanged();
        }
    };

    public void setWidgets(List<WidgetInfo> widgets) {
        // Whether the grid had items is checked before clearing. A grid that had items is told the
        // data changed, and an empty one is invalidated so it rebuilds. The caller's elements are
        // copied into this view's list.
        boolean hasContent = this.widgets.size() != 0;
        this.widgets.clear();
        this.widgets.addAll(widgets);
        if (hasContent)
            adapter.notifyDataSetChanged();
        else
            adapter.notifyDataSetInvalidated();
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
        // setupGrid runs again, so the new type gets a fresh adapter, item click listener and
        // sliding-panel registration.
        setupGrid();

    }

    private void toggleFollow(WidgetInfo widget, int position) {
        // A followed widget triggers the secondary action and an unfollowed one the primary
        // action, both with the current type and position.
        if (widget.getIsFollow()) {
            listener.onSecondaryAction(widgetType, widget, position);
        } else {
            listener.onPrimaryAction(widgetType, widget, position);
        }
    }

    /**
     * position must be a valid index. The widget's follow flag is updated in place and the grid is
     * redrawn.
     */
    public void setFollow(int position, boolean following) {

        widgets.get(position).setIsFollow(following);
        WidgetInfo widgetInfo = new WidgetInfo();
        widgetInfo = widgets.get(position);
        widgets.remove(position);
        widgets.add(position, widgetInfo);
        adapter.notifyDataSetChanged();

    }


    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

}
