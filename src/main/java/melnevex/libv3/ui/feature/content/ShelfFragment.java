/*
 * Holds the widget's shelves in subwidgets and hands them to one FeatureListView, built on the
 * first onCreateView and returned again on later calls. updateSubwidgets only stores a new list
 * and notifyChanged passes it to the view, so they are called in that order. Subclasses change the
 * view through createListView.
 */
package melnevex.libv3.ui.feature.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.verticalhorizontallistview.FeatureListView;

/**
 * One shelf of the shop stand: the shelves of a widget, drawn by FeatureListView, with taps going
 * through a FragmentShopActionHandler. updateSubwidgets takes new shelves, notifyChanged shows them
 * and setUpdated(true) ends the pull-to-refresh spinner.
 */
public class ShelfFragment extends Fragment {

    /**
     * Protected so subclasses can pass it to their own list view; its requests run only between
     * onStart and onStop.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected int contentType;
    private List<WidgetInfo> subwidgets = new ArrayList<>();
    private ContentChangeListener changeListener;
    private FeatureListView listView;

    public ShelfFragment() {
    }

    public ShelfFragment(int contentType, WidgetRequestResult result, ContentChangeListener changeListener) {
        this.contentType = contentType;
        this.changeListener = changeListener;
        // Any null along the result chain keeps the empty list, so the shelf opens blank instead
        // of failing.
        if (result != null && result.getResult() != null && result.getResult().getSubListSubwidgets() != null) {
            subwidgets = result.getResult().getSubListSubwidgets();
        }
    }

    /**
     * The view that draws the shelves.
     */
    protected FeatureListView createListView(ContentChangeListener changeListener) {
        return new FeatureListView(getActivity(), spiceManager, contentType, changeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the view keeps its loaded widgets when the fragment's view is created again.
        if (listView == null) {
            listView = createListView(changeListener);
            listView.setShopActionHandler(new FragmentShopActionHandler(this, spiceManager, contentType));
            listView.setWidgets(subwidgets);
        }
        return listView;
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

    public void updateSubwidgets(List<WidgetInfo> subwidgets) {
        this.subwidgets = subwidgets;
    }

    public void notifyChanged() {
        // Before the view exists this does nothing; onCreateView picks up the stored list instead.
        if (listView != null) {
            listView.setWidgets(subwidgets);
        }
    }

    public void setUpdated(boolean updated) {
        if (updated && listView != null) {
            listView.setRefreshing(false);
        }
    }
}
