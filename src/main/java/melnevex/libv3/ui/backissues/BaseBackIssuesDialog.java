/*
 * A full-screen dialog fragment that fetches a widget list from the URL in its arguments and shows
 * it as a grid with sort buttons, pull-to-refresh and paging on scroll. onStart starts the spice
 * managers and, until a list has been shown once, calls requestData; a valid response sets
 * imageUrl and items, and onDataLoaded applies the default sort, styles the buttons and loads the
 * header image. sortBy goes through showItems, which copies items into loadedItems and builds a
 * fresh adapter with its own scroll listener. Reaching the end of the grid calls loadPage, which
 * appends the next page to loadedItems. A swipe or a REFRESH analytic event calls reload, which
 * empties both lists and the cache and fetches again.
 */
package melnevex.libv3.ui.backissues;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.lib.ui.custom.SwipeRefreshHelper;
import melnevex.libv3.R;
import melnevex.libv3.callback.FragmentFeatureActionHandler;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoListServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.listing.PriceAdapter;
import melnevex.libv3.ui.search.SearchFragment;
import melnevex.libv3.utilities.UrlRouter;

public abstract class BaseBackIssuesDialog<T> extends AnalyticsFragment implements AppBarLayout.OnOffsetChangedListener {
    // Argument keys
    public static final String LINK_URL_KEY = "LINK_URL_KEY";
    /**
     * Read in onCreate from getArguments(); when its value is empty or absent the title stays the
     * nav_issues string.
     */
    public static final String TITLE_PAGE_KEY = "TITLE_PAGE_KEY";

    // Sort Modes
    protected static final int SORT_DEFAULT = 0; // Default
    /**
     * Each inverse mode is its base mode plus 4 (RANK 1 and INVERT_RANK 5). sortClickListener
     * moves between a base mode and its inverse on repeated clicks of the same button.
     */
    protected static final int SORT_RANK = 1; // Rank
    protected static final int SORT_DATE = 2; // Date
    protected static final int SORT_PRICE = 3; // Price
    protected static final int SORT_TITLE = 4; // Title
    protected static final int SORT_INVERT_RANK = 5; // Invert Rank
    protected static final int SORT_INVERT_DATE = 6; // Invert Date
    protected static final int SORT_INVERT_PRICE = 7; // Invert Price
    protected static final int SORT_INVERT_TITLE = 8; // Invert Title

    protected static final String SORT_NAME_DEFAULT = "Default";

    protected static final String SORT_NAME_RANK = "Rank";
    protected static final String SORT_NAME_DATE = "Date";
    protected static final String SORT_NAME_PRICE = "Price";
    protected static final String SORT_NAME_TITLE = "Title";

    /**
     * Sort parameter strings that sortBy adds to the page param to form the current cache key; the
     * inverse modes add ".desc" to them. If dateSort were "date", SORT_INVERT_DATE would give sort
     * data "date.desc" and key "sortpage_invertdatedate.desc".
     */
    protected String defaultSort = "";
    protected String rankSort = "";
    protected String dateSort = "";
    protected String priceSort = "";
    protected String titleSort = "";

    /**
     * Per-mode prefixes for the cache key; sortBy adds the sort data to one of these and stores
     * the result in the matching cache key field.
     */
    protected String defaultPageParam = "sortpage_default";
    protected String rankPageParam = "sortpage_rank";
    protected String invertRankPageParam = "sortpage_invertrank";
    protected String datePageParam = "sortpage_date";
    protected String invertDatePageParam = "sortpage_invertdate";
    protected String pricePageParam = "sortpage_price";
    protected String invertPricePageParam = "sortpage_invertprice";
    protected String titlePageParam = "sortpage_title";
    protected String invertTitlePageParam = "sortpage_inverttitle";

    /**
     * Initial cache keys that clearCache uses until sortBy overwrites the matching one. Each
     * removed cache entry is "key_v3_melnevex_get_by_widget" followed by one of these.
     */
    protected String defaultCacheKey = "KEY_DEFAULT";
    protected String rankCacheKey = "KEY_RANK";
    protected String invertRankCacheKey = "KEY_INVERTRANK";
    protected String dateCacheKey = "KEY_DATE";
    protected String invertDateCacheKey = "KEY_INVERTDATE";
    protected String priceCacheKey = "KEY_PRICE";
    protected String invertPriceCacheKey = "KEY_INVERTPRICE";
    protected String titleCacheKey = "KEY_TITLE";
    protected String invertTitleCacheKey = "KEY_INVERTTITLE";
    /**
     * Key built by the most recent sortBy call; it also holds the same value as the per-mode cache
     * key that call updated.
     */
    protected String currentSortKey = "";

    /**
     * Current sort mode; sortClickListener reads it to decide between a base mode and its inverse,
     * and both button stylers read it to pick the highlighted button.
     */
    protected int sortMode = SORT_DEFAULT;

    /**
     * Set by showItems. onStart fetches only while this is false, so stopping and starting the
     * fragment after a list was shown does not fetch again; reload fetches without looking at it.
     */
    protected boolean dataLoaded = false;
    protected String filterText = "";

    /**
     * spiceManager runs every widget request and holds the cache that clearCache empties;
     * melnevexSpiceManager is only started in onStart and stopped in onStop.
     */
    protected SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected SpiceRequestManager melnevexSpiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);

    /**
     * items is the list from the last first-page response and is replaced by storeResult;
     * loadedItems is what the adapter shows. It starts as a copy of items in showItems and grows
     * as loadPage adds pages.
     */
    protected List<WidgetInfoServiceV4> items = new ArrayList<>();
    protected List<WidgetInfoServiceV4> loadedItems = new ArrayList<>();

    /**
     * Guards scroll paging: the scroll listener requests a page only while this is false. It is
     * set when a page is requested, stays true after an empty page so paging stops, and is cleared
     * by a failed or non-empty page and by every sortBy.
     */
    protected boolean loadingMore = false;
    /**
     * True from reload until onDataLoaded has finished with the new first page.
     */
    protected boolean loadingFirstPage = false;
    /**
     * Scratch map that loadPage empties and refills for each page, so duplicates are removed
     * within one page but not across pages.
     */
    private LinkedHashMap<String, WidgetInfoServiceV4> itemsByLink = new LinkedHashMap<>();

    // Toolbars
    private Toolbar toolbar;
    /**
     * Toolbar title shown once data loads; it defaults to nav_issues and TITLE_PAGE_KEY replaces
     * it. Item clicks also pass it to UrlRouter.
     */
    private String title;
    protected AppBarLayout appBarLayout;
    protected CollapsingToolbarLayout collapsingToolbar;

    // Layout Variables
    protected Button rankButton;
    protected Button dateButton;
    protected Button priceButton;
    protected Button titleButton;
    protected Button extraButton;
    protected LinearLayout contentLayout;
    protected ArrayAdapter<T> arrayAdapter;
    /**
     * Replaced by a new adapter on every showItems call, so any state held in the old adapter is
     * lost on each sort.
     */
    protected PriceAdapter listAdapter;
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;

    protected View rootView;
    /**
     * Cover image URL from the last first-page response; onDataLoaded passes it to
     * loadHeaderImage.
     */
    private String imageUrl;
    private String linkUrl;
    private ProgressBar progressBar;

    /**
     * Created in onViewCreated. update and onOffsetChanged use it without a null check, so they
     * must not run before the view exists.
     */
    private SwipeRefreshHelper swipeHelper;

    /**
     * Created in onCreate only when the link URL is not empty; sortClickListener shows and
     * dismisses it.
     */
    protected LoadingDialog loadingDialog;

    protected boolean refreshRequested;

    /**
     * Both tracker and pager are set when the object is built. pager takes getContentType(), so a
     * subclass must return its content type before its own constructor has run.
     */
    protected ShopCallback tracker = ShopStateHolder.getInstance().getCallback();

    protected FragmentFeatureActionHandler pager = new FragmentFeatureActionHandler(this, spiceManager, getContentType().getIntValue());

    /**
     * Its int value goes to the adapter, the action handler and UrlRouter when an item is clicked.
     */
    abstract public ContentType getContentType();

    protected BaseBackIssuesDialog() {
    }

    /**
     * Observer callback: only an AnalyticEvent of type REFRESH has an effect. It shows the swipe
     * spinner first so the reload looks the same as a pull-to-refresh.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AnalyticEvent && ((AnalyticEvent) data).getType() == AnalyticEvent.REFRESH) {
            swipeHelper.setRefreshing(true);
            reload();
        }
    }

    /**
     * Pull-to-refresh listener, passed to SwipeRefreshHelper in onViewCreated.
     */
    private ContentChangeListener refreshListener = new ContentChangeListener() {
        @Override
        public void onContentChanged() {
            reload();
        }
    };

    /**
     * A first click on a sort button selects its base mode. A second click, when that mode is
     * already active, selects the inverse. A third click selects the base mode again, because the
     * inverse value no longer equals the base one. For example, rank, then rank again, then rank
     * again gives 1, 5 and 1. A click on another button always starts at that button's base mode.
     */
    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The loading dialog is shown before any branch, so it also appears for a view that
            // matches no sort button. sortBy() shows the list at once, so it is dismissed after
            // the branches.
            showLoadingDialog("");
            if (v.getId() == R.id.btn_sort_rank) {
                if (sortMode != SORT_RANK) {
                    sortMode = SORT_RANK;
                    // The button style is updated before sortBy, which returns early when items is
                    // empty. In that case the buttons still show the new mode, but the list and
                    // the cache keys are unchanged.
                    updateSortButtons();
                    sortBy(SORT_RANK);
                } else {
                    sortMode = SORT_INVERT_RANK;
                    updateSortButtons();
                    sortBy(SORT_INVERT_RANK);
                }
            } else if (v.getId() == R.id.btn_sort_date) {
                if (sortMode != SORT_DATE) {
                    sortMode = SORT_DATE;
                    updateSortButtons();
                    sortBy(SORT_DATE);
                } else {
                    sortMode = SORT_INVERT_DATE;
                    updateSortButtons();
                    sortBy(SORT_INVERT_DATE);
                }
            } else if (v.getId() == R.id.btn_sort_price) {
                if (sortMode != SORT_PRICE) {
                    sortMode = SORT_PRICE;
                    updateSortButtons();
                    sortBy(SORT_PRICE);
                } else {
                    sortMode = SORT_INVERT_PRICE;
                    updateSortButtons();
                    sortBy(SORT_INVERT_PRICE);
                }
            } else if (v.getId() == R.id.btn_sort_title) {
                if (sortMode != SORT_TITLE) {
                    sortMode = SORT_TITLE;
                    updateSortButtons();
                    sortBy(SORT_TITLE);
                } else {
                    sortMode = SORT_INVERT_TITLE;
                    updateSortButtons();
                    sortBy(SORT_INVERT_TITLE);
                }
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * Only tablets take their column count from a resource, so only there is the span count
     * recomputed when the configuration changes. The layout manager is set again so the grid lays
     * out with the new count.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppConfig.isTablet && null != recyclerView) {
            layoutManager.setSpanCount(getSpanCount());
            recyclerView.setLayoutManager(layoutManager);
            if (null != arrayAdapter) arrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires getArguments() to be non-null. With an empty URL, a toast is shown, no options menu
     * is set up and no loading dialog is created; requestData then does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.nav_issues); // Default is Issues List
        linkUrl = getArguments().getString(LINK_URL_KEY);
        if (!TextUtils.isEmpty(getArguments().getString(TITLE_PAGE_KEY)))
            title = getArguments().getString(TITLE_PAGE_KEY);

        if (TextUtils.isEmpty(linkUrl)) {
            Toast.makeText(getActivity(), "URL is empty.", Toast.LENGTH_SHORT).show();
        } else {
            setHasOptionsMenu(true);
            initLoadingDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0). This way, a
     * downward drag on a collapsed header scrolls the header instead of triggering a refresh.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0)
            swipeHelper.getSwipeRefreshLayout().setEnabled(true);
        else
            swipeHelper.getSwipeRefreshLayout().setEnabled(false);
    }

    /**
     * Paired with onPause so the offset listener is registered only while the fragment is resumed
     * and is never added twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * The search item opens SearchFragment as a dialog over the activity; any other item goes to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_search) {
            SearchFragment fragment = new SearchFragment();
            fragment.show(getActivity().getSupportFragmentManager(), "");
            return false;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The menu is inflated only when it is still empty, so items already added by the host
     * activity are not added twice.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (menu.size() == 0)
            menuInflater.inflate(R.menu.menu_back_issues, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * The first inflated view is kept and returned on later calls, so widgets, adapter and scroll
     * state survive view re-creation. onViewCreated still runs again and rebinds everything on the
     * same views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.dialog_back_issues, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views are looked up on rootView, which is the same view passed in as view because
        // onCreateView returns it.
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        collapsingToolbar = (CollapsingToolbarLayout)rootView.findViewById(R.id.collapsing_toolbar);
        extraButton = (Button)rootView.findViewById(R.id.btn_extra);

        Toolbar toolbar = getToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Must come before anything that uses swipeHelper, such as stopRefresh in the request
        // callbacks and onOffsetChanged.
        attachSwipeRefresh(refreshListener);

        rankButton = (Button)rootView.findViewById(R.id.btn_sort_rank);
        dateButton = (Button)rootView.findViewById(R.id.btn_sort_date);
        priceButton = (Button)rootView.findViewById(R.id.btn_sort_price);
        titleButton = (Button)rootView.findViewById(R.id.btn_sort_title);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);

        rankButton.setOnClickListener(sortClickListener);
        dateButton.setOnClickListener(sortClickListener);
        priceButton.setOnClickListener(sortClickListener);
        titleButton.setOnClickListener(sortClickListener);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_sort_bar);
        // The sort bar starts hidden; updateContentVisibility shows the bar when data arrives. The
        // four buttons stay hidden unless a subclass shows them.
        rankButton.setVisibility(View.GONE);
        dateButton.setVisibility(View.GONE);
        priceButton.setVisibility(View.GONE);
        titleButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);


        // Change animations are turned off so that rows rebound after setItems update in place
        // instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        if (AppConfig.isTablet) {
            extraButton.setVisibility(View.VISIBLE);
        } else {
            extraButton.setVisibility(View.GONE);
        }
        // Grid columns: 3 on phones and grid_span_count on tablets (see getSpanCount).
        layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
    }

    protected int getSpanCount() {
        if (AppConfig.isTablet) {
            return getResources().getInteger(R.integer.grid_span_count);
        } else
            return 3;
    }

    /**
     * requestFeature has to run before the dialog gets its content, which is why it runs right
     * after super creates the dialog. The window animation style is set on the same attributes.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        return dialog;
    }

    /**
     * Looked up once and then cached. The first lookup also makes it the activity's support action
     * bar, which requires the host activity to be an AppCompatActivity.
     */
    private Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
            if (toolbar != null)
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        return toolbar;
    }

    /**
     * Both managers are started before any request, because requestData executes on spiceManager.
     * Once a list has been shown (dataLoaded is true), a restart only tracks the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        melnevexSpiceManager.start(getActivity());
        spiceManager.start(getActivity());
        if (!dataLoaded) {
            showLoading();
            requestData();
        }
        getTracker().trackScreen("Screen - Back Issues");
    }

    /**
     * Loads the first page. Success and failure both hide the progress bar and stop the swipe
     * spinner. A failure leaves the current list and shows no message. Nothing else happens on
     * success unless the result has data and a list.
     */
    private void requestData() {
        if (!TextUtils.isEmpty(linkUrl))
            spiceManager.execute(buildWidgetRequest(linkUrl), new RequestListener() {
                @Override
                public void onRequestSuccess(Object o) {
                    handleResult((WidgetRequestResultServiceV4) o);
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    setProgressVisible(false);
                    stopRefresh();
                }

                public void handleResult(WidgetRequestResultServiceV4 widgetRequestResult) {
                    setProgressVisible(false);
                    stopRefresh();
                    if (hasValidData(widgetRequestResult)) {
                        // hasValidData has already checked getList(), so this test repeats that
                        // check. storeResult must run before onDataLoaded, which sorts the new
                        // items and reads imageUrl.
                        if (widgetRequestResult.getData().getList() != null) {
                            updateContentVisibility(widgetRequestResult.getData().getList());
                            storeResult(widgetRequestResult);
                            onDataLoaded();
                        }
                    }
                }
            });
    }

    /**
     * Every first-page and paged request is built here from a URL, through the shared shop API
     * client.
     */
    private com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> buildWidgetRequest(String linkUrl) {
        return AlacarteClientService.INSTANCE.getShopApi().requestWidgetInfo(linkUrl);
    }

    /**
     * melnevexSpiceManager is stopped outright, while spiceManager is asked to stop through
     * shouldStop. Both are started again in onStart.
     */
    @Override
    public void onStop() {
        melnevexSpiceManager.stop();
        spiceManager.shouldStop();
        super.onStop();
    }

    private void attachSwipeRefresh(ContentChangeListener listener) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeHelper = new SwipeRefreshHelper(getActivity(), swipeRefreshLayout, listener);
    }

    protected void stopRefresh() {
        if (swipeHelper != null)
            swipeHelper.stopRefreshing(true);
    }

    /**
     * Both lists are emptied and their adapters notified before the fetch, so the grid is blank
     * until the new response arrives. The cache is cleared first so the request cannot be served
     * from stored results.
     */
    protected void reload() {
        if (null != items) {
            items.clear();
        }
        if (null != arrayAdapter) {
            arrayAdapter.notifyDataSetChanged();
        }
        if (null != loadedItems) {
            loadedItems.clear();
        }
        if (null != listAdapter) {
            listAdapter.notifyDataSetChanged();
        }
        loadingFirstPage = true;
        refreshRequested = true;
        clearCache();
        requestData();
    }

    /**
     * With no image URL, the header is hidden and the app bar collapsed. Otherwise Glide loads the
     * cover and the bar expands, which sets offset 0 and so enables pull-to-refresh.
     */
    protected void loadHeaderImage(String imageUrl) {
        ImageView coverImage = (ImageView) rootView.findViewById(R.id.img_cover);
        View headerLayout = rootView.findViewById(R.id.layout_header);
        if (TextUtils.isEmpty(imageUrl)) {
            headerLayout.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
        } else {
            Glide.with(getActivity()).load(imageUrl).into(coverImage);
            appBarLayout.setExpanded(true);
        }
    }

    /**
     * Each removed entry is "key_v3_melnevex_get_by_widget" followed by the current per-mode key.
     * For example, after sortBy(SORT_RANK) with rankSort "", the rank entry is
     * "key_v3_melnevex_get_by_widgetsortpage_rank".
     */
    public void clearCache() {
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + defaultCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + rankCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + invertRankCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + dateCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + invertDateCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + priceCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + invertPriceCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + titleCacheKey);
        spiceManager.removeDataFromCache(WidgetRequestResult.class, "key_v3_" + "melnevex_get_by_widget" + invertTitleCacheKey);
        clearExtraCache();
    }

    /**
     * Hook for subclasses that cache more than the per-mode widget pages; clearCache calls it last.
     */
    protected void clearExtraCache() {
    }

    /**
     * The widget link this list shows, from LINK_URL_KEY.
     */
    protected String getUrl() {
        return linkUrl;
    }

    /**
     * Used only by onStart before the first fetch; the request callbacks hide the bar again
     * through setProgressVisible(false).
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(getActivity());
    }

    /**
     * Does nothing when the fragment has no activity. An empty text falls back to the loading
     * string resource. The first argument is always false.
     */
    private void showLoadingDialog(String text) {
        if (getActivity() != null)
            if (text.isEmpty())
                loadingDialog.show(false, getActivity().getString(R.string.loading));
            else
                loadingDialog.show(false, text);
    }

    /**
     * Phone styling: every button is first reset to the unselected look, then only the button for
     * sortMode gets the selected background, text style, arrow and 14 text size. SORT_DEFAULT
     * matches no case, so all buttons stay unselected. Rank and date use the down arrow for the
     * base mode and the up arrow for the inverse; price and title are the other way round.
     */
    private void styleSortButtonsLegacy() {
        rankButton.setBackgroundResource(R.drawable.bg_sort_button);
        rankButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        dateButton.setBackgroundResource(R.drawable.bg_sort_button);
        dateButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        priceButton.setBackgroundResource(R.drawable.bg_sort_button);
        priceButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleButton.setBackgroundResource(R.drawable.bg_sort_button);
        titleButton.setTextAppearance(getActivity(), R.style.SortButtonText);
        titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        switch (sortMode) {
            case SORT_RANK:
                rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_DATE:
                dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_PRICE:
                priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_TITLE:
                titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                titleButton.setTextSize(14);
                break;
            case SORT_INVERT_RANK:
                rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                rankButton.setTextSize(14);
                break;
            case SORT_INVERT_DATE:
                dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                dateButton.setTextSize(14);
                break;
            case SORT_INVERT_PRICE:
                priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                priceButton.setTextSize(14);
                break;
            case SORT_INVERT_TITLE:
                titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextSelected);
                titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                titleButton.setTextSize(14);
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
     */
    protected void setProgressVisible(boolean isVisible) {
        if (isVisible)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Chooses between the phone styling and the tablet branch below. The tablet branch follows the
     * same reset-then-highlight steps and the same arrows, but uses the tablet text styles.
     */
    protected void updateSortButtons() {
        if (!AppConfig.isTablet) {
            styleSortButtonsLegacy();
        } else {
            rankButton.setBackgroundResource(R.drawable.bg_sort_button);
            rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextTablet);
            rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            dateButton.setBackgroundResource(R.drawable.bg_sort_button);
            dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextTablet);
            dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            priceButton.setBackgroundResource(R.drawable.bg_sort_button);
            priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextTablet);
            priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleButton.setBackgroundResource(R.drawable.bg_sort_button);
            titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextTablet);
            titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            switch (sortMode) {
                case SORT_RANK:
                    rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    rankButton.setTextSize(14);
                    break;
                case SORT_DATE:
                    dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    dateButton.setTextSize(14);
                    break;
                case SORT_PRICE:
                    priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    priceButton.setTextSize(14);
                    break;
                case SORT_TITLE:
                    titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    titleButton.setTextSize(14);
                    break;
                case SORT_INVERT_RANK:
                    rankButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    rankButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    rankButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    rankButton.setTextSize(14);
                    break;
                case SORT_INVERT_DATE:
                    dateButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    dateButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    dateButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_up, 0);
                    dateButton.setTextSize(14);
                    break;
                case SORT_INVERT_PRICE:
                    priceButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    priceButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    priceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    priceButton.setTextSize(14);
                    break;
                case SORT_INVERT_TITLE:
                    titleButton.setBackgroundResource(R.drawable.bg_sort_button_selected);
                    titleButton.setTextAppearance(getActivity(), R.style.SortButtonTextTabletSelected);
                    titleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_down, 0);
                    titleButton.setTextSize(14);
                    break;
            }
        }
    }

    /**
     * Does nothing when items is empty, so sortMode is also left unchanged. Otherwise it records
     * the mode, builds the sort data and key for that mode, and shows the list. For example,
     * SORT_INVERT_PRICE with priceSort "price" gives sort data "price.desc", and both
     * currentSortKey and invertPriceCacheKey become "sortpage_invertpriceprice.desc". Every path
     * ends by clearing loadingMore.
     */
    protected void sortBy(int sortMode) {
        if (items.isEmpty()) return;
        this.sortMode = sortMode;

        String currentSorData;
        switch (this.sortMode) {
            case SORT_DEFAULT:
                currentSorData = defaultSort;
                currentSortKey = defaultPageParam + currentSorData;
                defaultCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_RANK:
                currentSorData = rankSort;
                currentSortKey = rankPageParam + currentSorData;
                rankCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_DATE:
                currentSorData = dateSort;
                currentSortKey = datePageParam + currentSorData;
                dateCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_PRICE:
                currentSorData = priceSort;
                currentSortKey = pricePageParam + currentSorData;
                priceCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_TITLE:
                currentSorData = titleSort;
                currentSortKey = titlePageParam + currentSorData;
                titleCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_INVERT_RANK:
                currentSorData = rankSort + ".desc";
                currentSortKey = invertRankPageParam + currentSorData;
                invertRankCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_INVERT_DATE:
                currentSorData = dateSort + ".desc";
                currentSortKey = invertDatePageParam + currentSorData;
                invertDateCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_INVERT_PRICE:
                currentSorData = priceSort + ".desc";
                currentSortKey = invertPricePageParam + currentSorData;
                invertPriceCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            case SORT_INVERT_TITLE:
                currentSorData = titleSort + ".desc";
                currentSortKey = invertTitlePageParam + currentSorData;
                invertTitleCacheKey = currentSortKey;
                showItems(currentSorData);
                break;
            // Reached only for values outside 0 to 8. The list is not rebuilt, but sortMode keeps
            // the bad value.
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
                break;
        }
        loadingMore = false;
    }

    /**
     * Returns true only when the result, its data and its list are all non-null. An exception
     * thrown by a getter is treated as no data.
     */
    private boolean hasValidData(WidgetRequestResultServiceV4 widget) {
        boolean hasData = false;
        if (widget != null) {
            try {
                hasData = widget.getData() != null && widget.getData().getList() != null;
            } catch (Exception e) {
                //Silent.
            }
        }
        return hasData;
    }

    /**
     * The list argument is not read; only shouldShowSortBar decides whether the sort bar is shown.
     */
    private void updateContentVisibility(List<WidgetInfoServiceV4> items) {
        if (shouldShowSortBar()) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses override this to hide the sort bar; this class always shows it.
     */
    protected boolean shouldShowSortBar() {
        return true;
    }


    /**
     * Assumes getData() is non-null, which requestData checks first with hasValidData. items is
     * set to whatever getList returns.
     */
    public void storeResult(WidgetRequestResultServiceV4 widget) {
        imageUrl = widget.getData().getImageUrl();
        items = widget.getData().getList();
    }

    /**
     * sortBy must run before updateSortButtons so the styles reflect the mode it sets. Because
     * items is non-empty here, sortMode becomes SORT_DEFAULT, which leaves every button
     * unselected.
     */
    private void onDataLoaded() {
        collapsingToolbar.setTitle(title);
        sortBy(SORT_DEFAULT);
        updateSortButtons();
        loadHeaderImage(imageUrl);
        loadingFirstPage = false;
    }

    /**
     * Every call builds a new adapter and refills loadedItems with the current items. loadedItems
     * is what the adapter shows and what clicks index into.
     */
    private void showItems(String currentSortData) {
        // Setting dataLoaded here means the list counts as loaded once any sort has been shown, so
        // onStart will not fetch again.
        dataLoaded = true;
        setupList();
        loadedItems.clear();
        loadedItems.addAll(items);
        listAdapter.setItems(loadedItems);
    }

    protected PriceAdapter createAdapter(Context context, int contentType, SpiceManager spiceManager, FragmentFeatureActionHandler pagerHolder) {
        return new PriceAdapter(context, contentType, spiceManager, pagerHolder);
    }

    /**
     * Item clicks read loadedItems by position, so loadedItems and the adapter's contents must
     * stay in step; both loadPage and showItems pass loadedItems to setItems after changing it.
     */
    private void setupList() {
        listAdapter = createAdapter(getActivity(), getContentType().getIntValue(), spiceManager, pager);
        listAdapter.setListener(new PriceAdapter.PriceClickListener() {
            @Override
            public void onItemClick(int position) {

                UrlRouter.routeUrl(getActivity(), UrlRouter.HINT_SKILLLANE, loadedItems.get(position).getLinkUrl(), title, getContentType().getIntValue(), loadedItems.get(position).isMatureContent());

            }
        });

        recyclerView.setAdapter(listAdapter);

        // The listener is registered through the sliding panel from FragmentTabs rather than
        // directly on the RecyclerView.
        FragmentTabs.getSlidingPanel().attachScrollListener(recyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // Request the next page once the end of the list is reached
                if (visibleItemCount + firstVisibleItem != 0 && visibleItemCount + firstVisibleItem >= totalItemCount && !loadingMore) {
                    loadingMore = true;
                    int offset = totalItemCount;
                    int length = 10;
                    loadPage(offset, length);
                }
            }
        });
    }


    /**
     * The page URL adds start and length query parameters to linkUrl, so offset 20 and length 10
     * give linkUrl + "?start=20&length=10". Results are appended to loadedItems and never to
     * items, so the next sortBy, which copies items, drops every loaded page.
     */
    private void loadPage(int offset, int length) {
        final String pageUrl = linkUrl + "?start=" + offset + "&length=" + length;
        spiceManager.execute(buildWidgetRequest(pageUrl), new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleResult((WidgetRequestResultServiceV4) o);
            }

            // A failed page clears loadingMore, so scrolling to the end requests the page again.
            @Override
            public void onRequestFailure(SpiceException e) {
                loadingMore = false;
            }

            public void handleResult(WidgetRequestResultServiceV4 widgetRequestResult) {
                // An invalid result changes nothing, so loadingMore stays true and paging stays
                // blocked until the next sortBy.
                setProgressVisible(false);
                if (hasValidData(widgetRequestResult)) {
                    // An empty page leaves loadingMore true, which stops any further page requests
                    // from scrolling.
                    if (widgetRequestResult.getData().getList().isEmpty())
                        loadingMore = true;
                    else
                        loadingMore = false;
                    // Entries are keyed by link URL, so an item returned twice in a page is kept
                    // once. LinkedHashMap keeps the order of first insertion, and a repeated key
                    // replaces the value without moving it.
                    itemsByLink.clear();
                    for (WidgetInfoServiceV4 item : widgetRequestResult.getData().getList())
                        itemsByLink.put(item.getLinkUrl(), item);
                    loadedItems.addAll(itemsByLink.values());
                    listAdapter.setItems(loadedItems);
                }
            }
        });
    }

    /**
     * The full-screen style must be set before the dialog is created, so it is applied here before
     * super.show. Both show variants do this.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
        super.show(manager, tag);
    }
}
