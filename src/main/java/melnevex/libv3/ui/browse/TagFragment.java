/*
 * Shows a list of browse items as a three-column grid, optionally under a header that carries the
 * clicked widget's title, and opens a tapped item through FragmentShopActionHandler with the
 * fragment's tag. The argument constructor captures all state, including an action handler bound
 * to the fragment's own SpiceManager, and onCreateView only reads that state. The grid's adapter
 * and the handler share the one SpiceManager, which runs from onStart to onStop. setEnabled sets a
 * flag that the click listener checks on each tap, so disabling takes effect without rebuilding
 * the grid.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BrowseSettings;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.verticalhorizontallistview.LimitedWidgetAdapter;

/**
 * The items of one browse entry (an author, a publisher or a magazine title) under its name, as a
 * grid. A tap opens the item; while the page is disabled, taps do nothing.
 */
public class TagFragment extends Fragment {

    /**
     * Shared by the grid's adapter and the action handler; its lifetime follows onStart and onStop
     * below.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private List<WidgetInfo> items = new ArrayList<>();
    private WidgetInfo clickedWidget;
    private String tag;
    private int contentType;
    private boolean showHeader;
    private BrowseSettings settings;
    private FragmentShopActionHandler actionHandler;
    private boolean enabled = true;

    public TagFragment() {
    }

    public TagFragment(List<WidgetInfo> items, WidgetInfo clickedWidget, String tag, int contentType, int position, boolean showHeader, BrowseSettings settings, int postOrder) {
        // A null list keeps the empty default, so items.size() in onCreateView never dereferences
        // null.
        if (items != null) {
            this.items = items;
        }
        this.clickedWidget = clickedWidget;
        this.tag = tag;
        this.contentType = contentType;
        this.showHeader = showHeader;
        this.settings = settings;
        // Built only in this constructor, so it exists only when the fragment was created with
        // arguments; it is tied to this fragment, its spiceManager and the given content type.
        actionHandler = new FragmentShopActionHandler(this, spiceManager, contentType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The header needs both the request and a clicked widget to take its title from.
        if (showHeader && clickedWidget != null) {
            TextView header = new TextView(getActivity());
            // Converts 8 dp to pixels for the screen's density; on a density of 2.0 this gives 16
            // px on every side.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            header.setPadding(padding, padding, padding, padding);
            header.setText(clickedWidget.getTitle());
            root.addView(header);
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        LimitedWidgetAdapter adapter = new LimitedWidgetAdapter(getActivity(), spiceManager, actionHandler);
        adapter.setItems(items, contentType, items.size());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While disabled, the grid still shows but taps are ignored; the flag is read on
                // each tap.
                if (enabled) {
                    // The position indexes items directly, so the adapter must list items in the
                    // same order it was given them.
                    actionHandler.openWidget(items.get(position), tag);
                }
            }
        });
        // Zero height with weight 1 lets the grid take all the space left below the header.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        if (settings != null) {
            // The items came ready from the constructor, so the load is reported as finished on
            // every start.
            settings.onLoadFinished();
        }
    }

    @Override
    public void onStop() {
        // Stops the manager before the superclass handles onStop.
        spiceManager.shouldStop();
        super.onStop();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
