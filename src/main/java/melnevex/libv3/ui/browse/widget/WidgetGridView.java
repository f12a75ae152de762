/*
 * Inflates a grid, a progress bar and a pull-to-refresh layout, and fills the grid from its own
 * copy of the items. Each cell is a GridItemView bound to its item, shaded by row, and marked when
 * the item includes widgets. Taps go to the GridItemListener and pulls go to the refresh listener,
 * so both must be set before the user interacts.
 */
package melnevex.libv3.ui.browse.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import melnevex.lib.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.browse.item.GridItemView;

public class WidgetGridView extends LinearLayout {


    private SwipeRefreshHelper refreshHelper;
    private ArrayAdapter<AudioBookInfo> adapter;
    private GridItemListener listener;
    /**
     * The adapter reads this list, not ArrayAdapter's own storage, and getCount reports its size.
     */
    private List<AudioBookInfo> items = new ArrayList<AudioBookInfo>();
    private int colorIndex;
    private Context context;
    private ProgressBar progressBar;

    public void setListener(GridItemListener listener) {
        this.listener = listener;
    }

    private ContentChangeListener refreshListener;

    private GridView gridView;

    /**
     * Forwards a pull to refreshListener, which must have been set by then.
     */
    private ContentChangeListener refreshCallback = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            refreshListener.onContentChanged();
        }
    };

    public WidgetGridView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        // Inflation comes first because initGrid, initRefresh and the progress lookup all find
        // views in the inflated layout.
        mInflater.inflate(ResourceIds.LayoutIds.widget_grid_view, this, true);
        initGrid();
        initRefresh();
        progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.widget_grid_progress);
    }

    public void showProgress() {
        // INVISIBLE keeps the grid's space in the layout while the progress bar shows.
        gridView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        gridView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disables pull-to-refresh once detached; startRefresh enables it again.
        stopRefresh();
    }

    public void setRefreshListener(ContentChangeListener v) {
        refreshListener = v;
    }

    private void initRefresh() {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.IdRes.widget_grid_swipe_refresh);
        refreshHelper = new SwipeRefreshHelper(getContext(), refreshLayout, refreshCallback);
    }

    public void startRefresh() {
        if (refreshHelper != null) {
            refreshHelper.setRefreshEnabled(true);
        }
    }

    public void stopRefresh() {
        if (refreshHelper != null) {
            refreshHelper.setRefreshEnabled(false);
        }
    }

    private void initGrid() {
        gridView = (GridView) findViewById(ResourceIds.IdRes.widget_grid);
        // Resource 0 is passed because getView builds every cell itself.
        adapter = new ArrayAdapter<AudioBookInfo>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // Reuses a recycled cell when one is offered. Recycled views are always
                // GridItemViews, because this adapter creates only those.
                if (convertView == null) {
                    view = new GridItemView(getContext());
                } else {
                    view = convertView;
                }
                GridItemView gView = (GridItemView) view;
                gView.bind(items.get(position));
                gView.setColorIndex(colorIndex);

                // Alternating row shading; the two-pane grid has two cells per row
                if(android.os.Build.VERSION.SDK_INT>10){
                    if(AppConfig.isTwoPane){
                        // Rows of two: positions 0 and 1 are light, 2 and 3 darker, 4 and 5 light
                        // again.
                        if(position%4==0||position%4==1){
                            view.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        }else{
                            view.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }else{
                        // One cell per row: even positions are light, odd ones darker.
                        if(position%2==0){
                            view.setBackgroundColor(Color.parseColor("#fff5f5f5"));
                        }else{
                            view.setBackgroundColor(Color.parseColor("#ffe2e2e2"));
                        }
                    }
                }

                // The mark is set either way on every bind because a recycled cell may still show
                // the previous item's state.
                if (items.get(position).isWidgetsIncluded()) {
                    ((GridItemView) view).showWidgetMark();
                } else {
                    ((GridItemView) view).hideWidgetMark();

                }
                return view;
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };
        gridView.setAdapter(adapter);

        FragmentTabs.getSlidingPanel().attachScrollableView(gridView,null);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> in, View selectedView, int position, long resId) {
                try {
                    // An item with a non-empty widget list opens as a nested grid. A null or empty
                    // list opens the item's link instead. Any exception, including one from an
                    // unset listener, is logged.
                    if (items.get(position).getWidgets() != null) {
                        if (items.get(position).getWidgets().size() != 0) {
                            listener.onItemOpened(items.get(position));
                        } else {
                            listener.onItemLinkOpened(items.get(position));
                        }
                    } else {
                        listener.onItemLinkOpened(items.get(position));
                    }
                } catch (Exception ex) {
                    Log.e("WidgetGridView", "Item click failed at position " + position, ex);
                }
            }
        });
    }


    /**
     * Copies newItems into the view's own list. If the grid had content, notifyDataSetChanged is
     * called; a grid that was empty until now, such as on the first load, is invalidated instead.
     */
    public void setItems(List<AudioBookInfo> newItems) {
        boolean hasContentBefore = false;
        if (items.size() != 0) {
            hasContentBefore = true;
        }
        items.clear();
        items.addAll(newItems);
        if (hasContentBefore) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Used the next time a cell is bound; cells already shown keep the old index until they are
     * bound again.
     */
    public void setColorIndex(int index) {
        this.colorIndex = index;
    }
}
