/*
 * Shows a grid of category widgets for one content type, either taken from the fragment's
 * arguments or fetched through a RoboSpice request when none were passed. The widgets list is
 * shared by reference with the adapter, so the request callback clears and refills it in place and
 * then notifies the adapter. Tapping an entry with sub-widgets pushes its title and replaces the
 * container with a new subclass-built fragment holding those sub-widgets; any other entry opens a
 * subclass-built dialog for its link. A request still pending at onStop is issued again at the
 * next onStart through the loadPending and reloadOnStart flags.
 */
package melnevex.libv3.ui.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import melnevex.lib.config.AppConfig;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseFragment2;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.category.CategoryRequestResult;
import melnevex.libv3.servicev4.shop.category.CategoryWidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.category.adapter.CategoryAdapter;

@SuppressWarnings({"unused", "ConstantConditions"})
public abstract class CategoryFragment2 extends BaseFragment2 {

    // Argument key under which the widget list is passed as a Serializable; onCreate casts it to
    // ArrayList<CategoryWidgetInfo>.
    public static final String WIDGET_INFO_KEY = "WIDGET_INFO_KEY";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    // The same list instance is handed to the adapter in setupRecyclerView, so after that point it
    // must be changed in place, not reassigned, or the adapter would keep showing the old list.
    private ArrayList<CategoryWidgetInfo> widgets;
    private CategoryAdapter adapter;
    // Branches on isWidgetsIncluded: drill-down entries set and push the title before navigating,
    // leaf entries go to openLink. The sub-widget list is copied into a fresh ArrayList before
    // being passed on.
    private CategoryAdapter.OnItemClickListener itemClickListener = new CategoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CategoryWidgetInfo info, int position) {
            if (info.isWidgetsIncluded()) {
                FragmentTabs.setTitleText(info.getTitle());
                FragmentTabs.pushTitle(info.getTitle());
                openSubWidgets(new ArrayList<CategoryWidgetInfo>(info.getSubWidgets()));
            } else {
                openLink(info.getLinkUrl(), info.getTitle());
            }
        }
    };

    private ShopCallback tabs = ShopStateHolder.getInstance().getCallback();

    // Started in onStart, only if not already started, and asked to stop in onStop.
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    // loadPending is true from the moment a request is issued until its success or failure
    // callback; reloadOnStart copies it at onStop so an interrupted load is retried in onStart.
    private boolean loadPending;
    private boolean reloadOnStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure reading the argument, such as a missing arguments bundle, is caught and
        // printed, leaving widgets null; onViewCreated then substitutes an empty list and triggers
        // a network load.
        try {
            widgets = (ArrayList<CategoryWidgetInfo>) getArguments().getSerializable(WIDGET_INFO_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!spiceManager.isStarted())
            spiceManager.start(getActivity());
        if (reloadOnStart) {
            loadCategories();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Snapshot taken before stopping the spice manager: if a load was still in flight, the
        // next onStart calls loadCategories again.
        reloadOnStart = loadPending;
        spiceManager.shouldStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.LayoutIds.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews();
        // widgets must be non-null before setupRecyclerView, because the adapter is built on this
        // exact list.
        if (widgets == null) {
            widgets = new ArrayList<>();
        }
        setupRecyclerView();
        // An empty list means nothing usable was passed in, so categories are fetched and the
        // progress bar shown; otherwise the passed widgets are displayed as they are.
        if (widgets.size() <= 0) {
            loadCategories();
            setLoading(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadCategories() {
        // Clearing reloadOnStart here keeps the next onStart from issuing a second fetch once this
        // request is already out.
        loadPending = true;
        reloadOnStart = false;
        // The request is keyed by the integer value of the subclass's content type.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi().requestCategory(getContentType().getIntValue());
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleCategoryResult((CategoryRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure only the loading state is reset; the list and adapter are left
                // untouched.
                loadPending = false;
                onLoadingStateChanged(false);
                setLoading(false);
            }

            public void handleCategoryResult(CategoryRequestResult result) {
                loadPending = false;
                onLoadingStateChanged(false);
                setLoading(false);

                List<CategoryWidgetInfo> categories = result.getData().getWidgets();
                // A null or empty widget list in the response leaves the current entries in place
                // rather than blanking the grid.
                if (categories != null && categories.size() > 0) {
                    widgets.clear();
                    // Refills the shared list in place so the adapter, which holds this same
                    // instance, sees the new entries.
                    widgets.addAll(new ArrayList<>(categories));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private int columnCount() {
        // Two columns on tablets, one otherwise; the adapter's row shading follows the same split.
        return AppConfig.IS_TABLET ? 2 : 1;
    }

    public abstract String getTitle();

    public abstract ContentType getContentType();

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount()));

        adapter = new CategoryAdapter(getActivity(), getContentType().getIntValue(), widgets);
        adapter.setOnItemClickListener(itemClickListener);

        recyclerView.setAdapter(adapter);

        FragmentTabs.getSlidingPanel().attachScrollableView(recyclerView, null);
    }

    // Needs the fragment's root view, so it can only run once onCreateView has returned a view.
    private void findViews() {
        recyclerView = (RecyclerView) getView().findViewById(ResourceIds.IdRes.category_list);
        progressBar = (ProgressBar) getView().findViewById(ResourceIds.IdRes.progress_bar);
    }

    // Resolves the progress bar lazily if findViews has not run yet; any exception, for example
    // when no view exists, is printed and ignored.
    private void setLoading(boolean loading) {
        try {
            if (progressBar == null) {
                findViews();
            }

            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hook for subclasses, called with false when a request finishes, whether it succeeded or
    // failed.
    public void onLoadingStateChanged(boolean isLoading) {

    }

    private void openSubWidgets(ArrayList<CategoryWidgetInfo> widgets) {
        CategoryFragment2 fragment2 = createSubWidgetFragment(widgets);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(ResourceIds.IdRes.fragment_container, fragment2);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Adding to the back stack lets Back return to this level of categories.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public abstract CategoryFragment2 createSubWidgetFragment(ArrayList<CategoryWidgetInfo> widgets);

    // Leaf entries are shown through a dialog the subclass builds from the link URL and title,
    // shown under an empty tag.
    private void openLink(String linkUrl, String listTitle) {
        DialogFragment dialogFragment = createErrorDialog(linkUrl, listTitle);
        dialogFragment.show(getFragmentManager(), "");
    }

    public abstract DialogFragment createErrorDialog(String linkUrl, String listTitle);

    @Override
    protected void onContentReset() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }
}
