/*
 * Full-screen fragment showing a widget's items in a grid, with a header image and four sort
 * buttons. onCreateView builds the toolbar, the sort buttons and the grid, creates the
 * FragmentShopActionHandler and then calls configureExtras. onStart starts the spice manager and,
 * when nothing is loaded or loading, shows the spinner and calls loadData. A sort button click
 * goes to applySort and then refreshSortState; loading, cache keys and the dataLoaded flag belong
 * to the subclass.
 */
package melnevex.libv3.ui.backissues;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.libv3.R;
import melnevex.libv3.callback.FragmentShopActionHandler;
import melnevex.libv3.ui.listing.WidgetAdapter;

/**
 * Full-screen list of a widget's items with a header image and sort buttons (rank, date, price,
 * title). Tapping the sort already chosen turns it round: codes 1 to 4 sort ascending, 5 to 8
 * descending. Each sort keeps its own cache key; the subclass loads the list in loadData and
 * applies a sort in applySort.
 */
public abstract class BaseListFragment2<T> extends AnalyticsFragment {

    protected int contentType;
    protected List<T> items = new ArrayList<T>();
    protected WidgetAdapter adapter;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    protected FragmentShopActionHandler displayMode;
    protected Toolbar toolbar;
    protected View sortBar;
    protected View rankSortButton;
    protected View dateSortButton;
    protected View priceSortButton;
    protected View titleSortButton;
    protected ImageView headerImage;
    protected ProgressBar progressBar;

    protected List<T> sortOptions = new ArrayList<T>();
    /**
     * Codes 1 to 4 are rank, date, price and title ascending; adding 4 gives the descending code
     * of the same button.
     */
    protected int currentSort;
    protected String currentWidgetId;
    protected boolean isLoading;
    protected boolean isInitializing = true;
    protected boolean isFirstLoad = true;
    /**
     * Set by subclasses once data is in. While it is false and nothing is loading, each onStart
     * loads again.
     */
    protected boolean dataLoaded;

    /**
     * Sort ids and key prefixes stay empty until a subclass sets them; this class does not read
     * them.
     */
    protected String defaultSortId = "";
    protected String rankSortId = "";
    protected String dateSortId = "";
    protected String priceSortId = "";
    protected String titleSortId = "";

    protected String defaultKeyPrefix = "";
    protected String rankKeyPrefix = "";
    protected String invertRankKeyPrefix = "";
    protected String dateKeyPrefix = "";
    protected String invertDateKeyPrefix = "";
    protected String priceKeyPrefix = "";
    protected String invertPriceKeyPrefix = "";
    protected String titleKeyPrefix = "";
    protected String invertTitleKeyPrefix = "";

    /**
     * Cache keys, one for each sort and direction, kept for subclasses; this class does not read
     * them.
     */
    protected String currentCacheKey;
    protected String defaultCacheKey;
    protected String rankCacheKey;
    protected String invertRankCacheKey;
    protected String dateCacheKey;
    protected String invertDateCacheKey;
    protected String priceCacheKey;
    protected String invertPriceCacheKey;
    protected String titleCacheKey;
    protected String invertTitleCacheKey;

    public BaseListFragment2(int contentType) {
        this.contentType = contentType;
    }

    @Override
    protected abstract void loadData();

    protected abstract void refreshData();

    protected abstract String getScreenTitle();

    protected abstract void configureExtras();

    protected abstract void applySort(int sort);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style with no frame, used when the fragment is shown as a dialog.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.back_issues_list, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.back_issues_toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack(getActivity());
            }
        });
        // A null title leaves the toolbar title as it was.
        if (getScreenTitle() != null) {
            toolbar.setTitle(getScreenTitle());
        }
        headerImage = (ImageView) rootView.findViewById(R.id.back_issues_header);
        progressBar = (ProgressBar) rootView.findViewById(R.id.back_issues_progress);
        sortBar = rootView.findViewById(R.id.back_issues_sort_bar);
        // Each button is given its ascending code, and setupSortButton adds the turn-round.
        rankSortButton = setupSortButton(rootView, R.id.back_issues_sort_rank, 1);
        dateSortButton = setupSortButton(rootView, R.id.back_issues_sort_date, 2);
        priceSortButton = setupSortButton(rootView, R.id.back_issues_sort_price, 3);
        titleSortButton = setupSortButton(rootView, R.id.back_issues_sort_title, 4);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The column count comes from a resource, so it can differ between screen configurations.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.span_count));
        recyclerView.setLayoutManager(layoutManager);
        // Created before configureExtras, so the subclass can use it there.
        displayMode = new FragmentShopActionHandler(this, spiceManager, contentType);
        // Runs last, after every view field has been set.
        configureExtras();
        return rootView;
    }

    private View setupSortButton(View rootView, int id, final int sort) {
        View button = rootView.findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the sort already chosen sends its descending code: with currentSort 2
                // (date), a tap on date sends 6. With currentSort 6, a tap on date sends 2, since
                // 6 is not equal to 2. The highlight follows currentSort, and nothing in this
                // class changes it, so only applySort can move it.
                applySort(currentSort == sort ? sort + 4 : sort);
                refreshSortState();
            }
        });
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(getActivity());
        // Coming back to the screen after the data is in does not reload it.
        if (!dataLoaded && !isLoading) {
            showProgress();
            loadData();
        }
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    protected void onDataRefresh() {
        // The base class's refresh hook goes straight to the subclass.
        refreshData();
    }

    /**
     * Marks the sort button of the current sort, ascending or descending.
     */
    protected void refreshSortState() {
        // Folds a descending code onto its button, so 7 becomes 3, price. Code 0, the starting
        // value, selects no button.
        int sort = currentSort > 4 ? currentSort - 4 : currentSort;
        rankSortButton.setSelected(sort == 1);
        dateSortButton.setSelected(sort == 2);
        priceSortButton.setSelected(sort == 3);
        titleSortButton.setSelected(sort == 4);
    }

    protected void setHeaderImage(String url) {
        // A null or empty url hides the header.
        if (TextUtils.isEmpty(url)) {
            headerImage.setVisibility(View.GONE);
        } else {
            headerImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, headerImage);
        }
    }

    protected void updateItems(List<T> newItems) {
        items = newItems;
        // Also ends the loading state, so a later onStart loads again if dataLoaded is still
        // false.
        isLoading = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void resetList() {
        // A new empty list is made instead of clearing the old one, so a list handed to
        // updateItems is left as it was.
        items = new ArrayList<T>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    protected void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
    }
}
