/*
 * Lists promotions in a staggered grid, filtered by a spinner of sub-widgets. onStart starts the
 * SpiceManager and, until the first promotion page arrives, requests the widget "0.promotions";
 * its sub-widgets fill the spinner, and each spinner selection clears the shared promotions list
 * and fetches the first 20 items for the chosen id. Every page is sorted by orderId and appended
 * to that list, which the adapter also holds, before the adapter is notified. Scrolling to the end
 * requests further pages with the current item count as offset, and swipe-to-refresh clears the
 * list and reloads the first page.
 */
package melnevex.libv3.ui.misc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.service.shop.GetPromotionRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.listing.PromotionAdapter;
import melnevex.libv3.utilities.ShopLinkHandler;

public class PromotionListFragment extends BaseFragment implements AdapterView.OnItemClickListener, PromotionClickListener {

    private final static String TAG = "StaggeredGridActivityFragment";
    private AppCompatSpinner spinner;
    private PromotionAdapter adapter;
    protected ProgressBar progressBar;
    /**
     * Set when a load-more request is sent; cleared on its failure or on a non-empty result, and
     * by onRefresh. While set, scrolling sends no further page requests.
     */
    private boolean isLoadingMore;
    private View rootView;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private SwipeRefreshHelper refreshHelper;
    /**
     * Tells handlePromotions whether the page replaces the list and ends the swipe indicator, and
     * tells loadPromotions to skip the progress bar.
     */
    private boolean isRefreshing;
    private LoadingDialog progressDialog;
    public List<WidgetInfo> subWidgets = new ArrayList<>();
    /**
     * Empty until the widget request succeeds; setupRefresh keeps swipe-to-refresh disabled while
     * it is empty.
     */
    private String currentWidgetId = "";
    /**
     * Started in onStart and asked to stop in onStop, so requests are only sent while the fragment
     * is started.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The same list instance is passed to the adapter and is never reassigned, so every clear or
     * addAll here must be followed by notifyDataSetChanged.
     */
    private List<GetPromotionInfo> promotions = new ArrayList<>();
    /**
     * True until the first promotion response; it gates widget loading in onStart and load-more in
     * the scroll listener.
     */
    private boolean firstLoad = true;

    private ContentChangeListener refreshListener = new ContentChangeListener() {
        @Override
        public void onRefresh() {
            PromotionListFragment.this.onRefresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.setString("Current_Screen", "Promotion Tab");
        // The retained instance keeps rootView, adapter and promotions across configuration
        // changes, which is why onCreateView and onActivityCreated reuse them when present.
        setRetainInstance(true);
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained rootView is returned as is rather than inflated again.
        if(rootView == null) {
            rootView           = inflater.inflate(ResourceIds.LayoutIds.promotionList, container, false);
            progressBar        = (ProgressBar) rootView.findViewById(ResourceIds.IdRes.promotionProgress);
        }

        return rootView;
    }

    @Override protected void reloadContent() {
        // do nothing;
    }

    protected void showProgress() {
        showProgressBar(progressBar);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView            = (RecyclerView) getView().findViewById(ResourceIds.IdRes.promotionRecycler);

        // Turns off change animations so notifyDataSetChanged redraws items without a cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        emptyText   = (TextView) getView().findViewById(ResourceIds.IdRes.promotionEmpty);
        emptyText.setVisibility(View.GONE);

        // Created once and kept with the retained instance, bound to the shared promotions list.
        if(adapter == null) {
            adapter = new PromotionAdapter(promotions, getActivity());
            adapter.setListener(this);
        }

        recyclerView.setAdapter(adapter);

        // Column count comes from resources, so it can differ by screen size or orientation.
        int numberOfColumns     = getResources().getInteger(ResourceIds.integer.gridColumnCount);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(numberOfColumns,
                StaggeredGridLayoutManager.VERTICAL
        );

        recyclerView.setLayoutManager(layoutManager);

        FragmentTabs.getSlidingPanel().attachScrollListener(recyclerView,new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount    = layoutManager.getChildCount();
                // One slot per span; only the first span's position is used below.
                int firstVisibleItems[] = new int[layoutManager.getSpanCount()];
                int totalItemCount      = layoutManager.getItemCount();
                layoutManager.findFirstVisibleItemPositions(firstVisibleItems);

                // Example: 6 visible children, first visible position 14 in span 0 and 20 items
                // total give 20 >= 20, so loadMore(20, 20) asks for the next 20 after the first
                // 20.
                if(!firstLoad) {
                    if(!isLoadingMore) {
                        //loadmore
                        if (visibleItemCount + firstVisibleItems[0] >= totalItemCount) {
                            //do loadmore
                            isLoadingMore = true;
                            loadMore(totalItemCount, 20);
                        }
                    } else {
                        // While a page is loading, scrolling hides the progress bar.
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        setupRefresh(refreshListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        showProgress();
        trackScreen();
        FragmentTabs.setToolbarVisible(true);
        spiceManager.start(getActivity());

        // Widgets are fetched again on each start until a promotion page has arrived.
        if(firstLoad) {
            loadWidgets();
        }
    }

    @Override
    public void onStop() {
        FragmentTabs.setToolbarVisible(false);
        // Ends any swipe indicator so it is not left spinning after the fragment stops.
        stopRefresh();
        spiceManager.shouldStop();
        super.onStop();
    }

    private void setupRefresh(ContentChangeListener listener) {
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(ResourceIds.IdRes.swipeRefresh);
        refreshHelper = new SwipeRefreshHelper(getActivity(), refreshLayout, listener);
        // Swipe-to-refresh stays off until a widget id is known, since loadPromotions needs one.
        refreshHelper.getRefreshLayout().setEnabled(!currentWidgetId.isEmpty());
    }

    private void stopRefresh() {
        if(refreshHelper != null) {
            refreshHelper.setRefreshing(false);
        }
    }

    private void startRefresh() {
        if(refreshHelper != null) {
            refreshHelper.setRefreshing(true);
        }
    }

    private void loadWidgets() {
        SpringAndroidSpiceRequest<WidgetRequestResult> request = ObServiceContext.getInstance().requestGetWidgetByID("0.promotions");
        spiceManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(getActivity(), "Cannot get function from server", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleWidgets(result);
            }

            public void handleWidgets(WidgetRequestResult result) {
                // The first sub-widget becomes current, so an empty sub-widget list makes get(0)
                // throw.
                subWidgets = result.getResult().getSubListSubwidgets();
                spinner = (AppCompatSpinner) rootView.findViewById(ResourceIds.IdRes.promotionSpinner);
                currentWidgetId = subWidgets.get(0).getId();
                // Promotions are fetched from the spinner's selection callback, not here.
                setupSpinner(result.getResult().getSubListSubwidgets());

                refreshHelper.getRefreshLayout().setEnabled(true);
            }
        });
    }

    private void setupSpinner(final List<WidgetInfo> widgets) {
        // Titles keep the widgets' order, so a spinner position indexes straight into widgets.
        final List<String> titles = new ArrayList<>();

        for (WidgetInfo w: widgets) {
            titles.add(w.getTitle());
        }

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, titles);

        spinnerArrayAdapter.setDropDownViewResource(ResourceIds.LayoutIds.spinnerDropdownItem);
        spinner.setAdapter(spinnerArrayAdapter);

        // spinner listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showProgress();
                // Each selection restarts from offset 0 for the chosen widget.
                currentWidgetId = widgets.get(position).getId();
                // reload adapter;
                promotions.clear();
                adapter.notifyDataSetChanged();
                loadPromotions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void loadPromotions() {
        // During a refresh the swipe indicator already shows progress.
        if(!isRefreshing) {
            showProgress();
        }
        SpringAndroidSpiceRequest<GetPromotionRequestResult> request = ObServiceContext.getInstance().requestGetPromotionInfo(currentWidgetId, 0, 20);
        spiceManager.execute(request, new RequestListener<GetPromotionRequestResult>() {
            @Override public void onRequestFailure(SpiceException spiceException) {
                hideProgressBar(progressBar);
                isRefreshing = false;
                stopRefresh();
                Toast.makeText(getActivity(), "Cannot get promotions from server", Toast.LENGTH_SHORT).show();

            }

            @Override public void onRequestSuccess(GetPromotionRequestResult result) {
                handlePromotions(result);
            }

            public void handlePromotions(GetPromotionRequestResult result) {
                // Cleared on any success, valid or not, which turns on load-more and stops widget
                // reloads in onStart.
                firstLoad = false;
                if(isValidResult(result)) {
                    hideProgressBar(progressBar);

                    // An empty page shows the empty text and leaves the list unchanged.
                    if(result.getResult().size() == 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);

                        sortPromotions(result);

                        // On refresh the list is replaced by this page and the swipe indicator is
                        // stopped.
                        if(isRefreshing) {
                            promotions.clear();
                            appendPromotions(result.getResult());
                            isRefreshing = false;
                            stopRefresh();
                        } else {
                            hideProgressBar(progressBar);
                            appendPromotions(result.getResult());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new layout manager picks up the column count for the new configuration, since the
        // retained fragment handles the change itself.
        recyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(
                        getResources().getInteger(ResourceIds.integer.gridColumnCount), StaggeredGridLayoutManager.VERTICAL)
        );
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getScreenName() {
        return "shop";
    }

    /**
     * Sends a screen view with custom dimension 14 set from a string resource and 15 set to
     * "promotion".
     */
    protected void trackScreen() {
        AnalyticsApplication app = ((AnalyticsApplication) getActivity().getApplication());
        Tracker tracker = app.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);

        // Set screen name.
        tracker.setScreenName(getScreenName());

        // Report custom dimensions 14 and 15.
        tracker.send(new ScreenViewBuilder()
                        .setCustomDimension(14, getActivity().getResources().getString(ResourceIds.StringIds.analyticsLabel))
                        .setCustomDimension(15, "promotion")
                        .build()
        );
    }

    private void sortPromotions(GetPromotionRequestResult result) {
        // Sorts the response list in place by ascending orderId, e.g. orderIds 3, 1, 2 become 1,
        // 2, 3, before it is appended.
        Collections.sort(result.getResult(), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByOrderId((GetPromotionInfo) lhs, (GetPromotionInfo) rhs);
            }

            public int compareByOrderId(GetPromotionInfo lhs, GetPromotionInfo rhs) {
                if(lhs.getOrderId() == rhs.getOrderId()) {
                    return 0;
                }
                if(lhs.getOrderId() > rhs.getOrderId()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    private void appendPromotions(List<GetPromotionInfo> items) {
        promotions.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Clearing isLoadingMore lets load-more fire again after the reloaded first page.
     */
    private void onRefresh() {
        isRefreshing = true;
        isLoadingMore = false;
        if(promotions != null) {
            promotions.clear();
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadPromotions();
    }

    private void initDialog() {
        // Creates the dialog lazily, at most once per instance.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
    }

    /**
     * False when the list is null or reading it throws; a non-null list also shows the empty text,
     * which handlePromotions then sets from the list size.
     */
    private boolean isValidResult(GetPromotionRequestResult result) {
        boolean isValid = true;

        try {
            if (result.getResult() == null) {
                isValid = false;
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            isValid = false;
        }

        return isValid;
    }

    // ------------------------------------------------------------------------
    // region interface

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the clicked promotion's link with the book content type; position indexes the
        // shared promotions list.
        ShopLinkHandler.openLink(promotions.get(position).getLinkUrl(),
                null,
                0,
                getActivity(),
                spiceManager,
                ContentType.BOOK.getIntValue(),
                false
        );
    }

    @Override public void onPromotionClick(View view, int position) {
        ShopLinkHandler.openLink(promotions.get(position).getLinkUrl(),
                null,
                0,
                getActivity(),
                spiceManager,
                ContentType.BOOK.getIntValue(),
                false
        );
    }


    // endregion interface
    // ------------------------------------------------------------------------

    private void loadMore(int skip, int numofitems) {
        // Pages come from the fixed id "0.promotions.begindate", skipping skip items and taking
        // numofitems.
        SpringAndroidSpiceRequest<GetPromotionRequestResult> request = ObServiceContext
                .getInstance()
                .requestGetPromotionInfo("0.promotions.begindate", skip, numofitems);
        spiceManager.execute(request, new RequestListener<GetPromotionRequestResult>() {
            @Override public void onRequestFailure(SpiceException spiceException) {
                // Clearing the flag on failure lets the next scroll to the end retry.
                isLoadingMore = false;

            }

            @Override public void onRequestSuccess(GetPromotionRequestResult result) {
                handleMoreResult(result);
            }

            public void handleMoreResult(GetPromotionRequestResult result) {
                // A null or empty page leaves isLoadingMore set, so no more pages are requested
                // until a refresh.
                if (result.getResult() == null || result.getResult().size() == 0)
                    return;

                isLoadingMore = false;

                sortPromotions(result);
                appendPromotions(result.getResult());
                hideProgressBar(progressBar);
            }
        });
    }
}
