/*
 * Shows a list of widgets as a three-column grid and opens a tapped widget through
 * FragmentShopActionHandler with an empty tag. The adapter exists only after onCreateView, so
 * showWidgets pushes the current list into it when it is there and reports onLoadFinished to the
 * settings either way. updateWidgets can therefore run before or after the view exists, and
 * onCreateView picks up whichever list is current. The action handler is rebuilt on each update so
 * it carries the new content type.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BrowseSettings;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.verticalhorizontallistview.LimitedWidgetAdapter;

/**
 * Browse widgets of one content type and sub-tab as a grid of cells. A tap opens the widget's
 * list; updateWidgets replaces the cells in place.
 */
public class WidgetGridFragment extends Fragment {

    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The four-argument constructor and updateWidgets replace this unchecked; the list must not be
     * null, since showWidgets and the click listener dereference it.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();
    private int contentType;
    private int subTabIndex;
    private BrowseSettings settings;
    private FragmentShopActionHandler actionHandler;
    private LimitedWidgetAdapter adapter;

    public WidgetGridFragment() {
    }

    public WidgetGridFragment(List<WidgetInfo> widgets, int contentType, int subTabIndex, BrowseSettings settings) {
        this.widgets = widgets;
        this.contentType = contentType;
        this.subTabIndex = subTabIndex;
        this.settings = settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here, so a handler exists whichever constructor was used.
        actionHandler = new FragmentShopActionHandler(this, spiceManager, contentType);
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        adapter = new LimitedWidgetAdapter(getActivity(), spiceManager, actionHandler);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads widgets and actionHandler at tap time, so after updateWidgets a tap
                // indexes the new list and uses the new handler.
                actionHandler.openWidget(widgets.get(position), "");
            }
        });
        // Fills the adapter just created with the current list, including one set by updateWidgets
        // before the view existed.
        showWidgets();
        return grid;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    public void updateWidgets(List<WidgetInfo> widgets, int contentType, int subTabIndex) {
        this.widgets = widgets;
        this.contentType = contentType;
        this.subTabIndex = subTabIndex;
        // A new handler for the new content type; the click listener picks it up on its next tap.
        actionHandler = new FragmentShopActionHandler(this, spiceManager, contentType);
        showWidgets();
    }

    private void showWidgets() {
        // Null before onCreateView; the list is kept and shown once the view is made.
        if (adapter != null) {
            adapter.setItems(widgets, contentType, widgets.size());
        }
        // Reported even when there is no adapter yet.
        if (settings != null) {
            settings.onLoadFinished();
        }
    }
}
