/*
 * Shows a widget's sub-items as a sortable list that loads more pages as it scrolls. loadData or
 * refreshData fetches the widget by widgetId. Its sub-widgets name the sort orders, and
 * updateSortButtons records their ids before setResult and onResultLoaded pick the starting sort.
 * applySort builds a cache key for the chosen order, and loadSorted fetches that order's items.
 * setupAdapter then binds them and fetches more pages when the list is scrolled to its end. The
 * sort ids, currentCacheKey, currentWidgetId, items and isLoading carry state between these steps,
 * so the order of calls inside each result handler matters.
 */
package melnevex.libv3.ui.category;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.listing.WidgetAdapter;
import melnevex.libv3.ui.backissues.BaseListFragment2;
import melnevex.libv3.utilities.ShopLinkHandler;

public class BackIssuesFragment extends BaseListFragment2<WidgetInfo> {

    private static final String CONTENT_TYPE_KEY = "CONTENT_TYPE_KEY";
    private static final String WIDGET_ID_KEY = "WIDGET_ID_KEY";

    private String widgetId;
    private WidgetRequestResult widgetResult;

    public BackIssuesFragment() {
        this(0, null);
    }

    public BackIssuesFragment(int type, String widgetId) {
        super(type);
        this.contentType = type;
        this.widgetId = widgetId;
        // Kept in the arguments too, so a list the system rebuilds shows the same widget.
        Bundle args = new Bundle();
        args.putInt(CONTENT_TYPE_KEY, type);
        args.putString(WIDGET_ID_KEY, widgetId);
        setArguments(args);
        // applySort joins each prefix with a sort id, so every sort order gets its own cache
        // entry.
        defaultKeyPrefix = "categories_default";
        rankKeyPrefix = "categories_rank";
        invertRankKeyPrefix = "categories_invertrank";
        dateKeyPrefix = "categories_date";
        invertDateKeyPrefix = "categories_invertdate";
        priceKeyPrefix = "categories_price";
        invertPriceKeyPrefix = "categories_invertprice";
        titleKeyPrefix = "categories_title";
        invertTitleKeyPrefix = "categories_inverttitle";
    }

    private void handleTitle(final String title) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values are read back from the arguments because a fragment the system rebuilds goes
        // through the no-argument constructor, which stores 0 and null.
        contentType = getArguments().getInt(CONTENT_TYPE_KEY);
        widgetId = getArguments().getString(WIDGET_ID_KEY);
    }

    @Override
    public void onStart() {
        super.onStart();
        getTracker().sendScreenView("Screen - Back Issues");
    }

    @Override
    protected void loadData() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        // The response is cached for 7200000 ms, two hours, under a key built from the widget id,
        // so opening the same widget again within that window reuses the stored response.
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetId, 7200000L, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleResult((WidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException ex) {
                ex.printStackTrace();
                hideProgress();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not load data.", Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                hideProgress();
                // A null or incomplete response stops here, with only the progress indicator
                // hidden.
                if (!hasValidResult(result))
                    return;
                if (result.getResult().getSubListSubwidgets() == null)
                    return;

                // The sort ids must be recorded before onResultLoaded, because applySort reads
                // them to build cache keys and request ids.
                updateSortButtons(result.getResult().getSubListSubwidgets());

                setResult(result);
                onResultLoaded();
                showContent();

            }

        });
    }

    @Override
    protected void refreshData() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetId);
        // ALWAYS_EXPIRED forces a network fetch under the same cache key that loadData reads, so a
        // refresh also renews the stored copy.
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetId, DurationInMillis.ALWAYS_EXPIRED, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleResult((WidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException ex) {
                // Unlike loadData, a failed refresh shows no message and only hides the progress
                // indicator.
                hideProgress();
            }

            public void handleResult(final WidgetRequestResult result) {
                hideProgress();
                if (!hasValidResult(result))
                    return;
                if (result.getResult().getSubListSubwidgets() == null)
                    return;

                updateSortButtons(result.getResult().getSubListSubwidgets());

                setResult(result);
                onResultLoaded();
                showContent();
            }

        });
    }

    /**
     * Titles must match exactly, including case. Any other title is ignored and leaves every sort
     * id as it was.
     */
    private void updateSortButtons(List<WidgetInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            if ("Default".equals(list.get(i).getTitle())) {
                defaultSortId = list.get(i).getId();
                rankSortButton.setVisibility(View.VISIBLE);
            } else if ("Rank".equals(list.get(i).getTitle())) {
                rankSortId = list.get(i).getId();
                rankSortButton.setVisibility(View.VISIBLE);
            } else if ("Date".equals(list.get(i).getTitle())) {
                dateSortId = list.get(i).getId();
                dateSortButton.setVisibility(View.VISIBLE);
            } else if ("Price".equals(list.get(i).getTitle())) {
                priceSortId = list.get(i).getId();
                priceSortButton.setVisibility(View.VISIBLE);
            } else if ("Title".equals(list.get(i).getTitle())) {
                titleSortId = list.get(i).getId();
                titleSortButton.setVisibility(View.VISIBLE);
            }
        }
        // The sort bar is shown only when there are at least two options. With one option it keeps
        // whatever visibility it had.
        if (list.size() > 1)
            sortBar.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception while reading the result, such as one from a null response, is swallowed and
     * counts as invalid.
     */
    private boolean hasValidResult(WidgetRequestResult result) {
        boolean ok = false;
        try {
            if (result.getResult() != null && result.getResult().getSubListSubwidgets() != null)
                ok = true;
        } catch (Exception ex) {
        }
        return ok;
    }

    @Override
    protected String getScreenTitle() {
        return null;
    }

    @Override
    protected void configureExtras() {

    }

    public void onResultLoaded() {
        applyResult();
    }

    /**
     * setResult must run first, because this method reads widgetResult and applySort relies on
     * sortOptions.
     */
    private void applyResult() {
        toolbar.setTitle(widgetResult.getResult().getTitle());

        String defaultSort = widgetResult.getResult().getDefaultSort();
        // When the server gives no default sort, the first sub-widget's title is used. For
        // example, sub-widgets titled Price then Date give Price, which selects sort 3.
        if (TextUtils.isEmpty(defaultSort) && !widgetResult.getResult().getSubListSubwidgets().isEmpty()) {
            defaultSort = widgetResult.getResult().getSubListSubwidgets().get(0).getTitle();
        }

        if ("Date".equals(defaultSort)) {
            applySort(2);
        } else if ("Rank".equals(defaultSort)) {
            applySort(1);
        } else if ("Price".equals(defaultSort)) {
            applySort(3);
        } else if ("Title".equals(defaultSort)) {
            applySort(4);
        } else {
            // Any other title, including Default or an empty one, falls back to sort 0.
            applySort(0);
        }

        refreshSortState();

        setHeaderImage(widgetResult.getResult().getHeadImageUrl());

        isInitializing = false;

    }

    public void setItems(List<WidgetInfo> items) {
        updateItems(items);
    }

    /**
     * sortOptions takes the sub-widget list directly, so applySort returns without loading
     * anything when that list is empty.
     */
    public void setResult(WidgetRequestResult result) {
        this.widgetResult = result;
        sortOptions = widgetResult.getResult().getSubListSubwidgets();
    }

    /**
     * Indexes 0 to 4 are default, rank, date, price and title in ascending order. Indexes 5 to 8
     * are rank, date, price and title with a .desc suffix on both the cache key and the requested
     * id. For example, with a date sort id of 42, sort 6 caches under categories_invertdate42.desc
     * and loads 42.desc.
     */
    @Override
    protected void applySort(int sort) {

        if (sortOptions.isEmpty())
            return;

        currentSort = sort;

        switch (currentSort) {
            case 0:
                currentCacheKey = defaultKeyPrefix + defaultSortId;
                defaultCacheKey = currentCacheKey;
                loadSorted(defaultSortId);
                break;

            case 1:
                currentCacheKey = rankKeyPrefix + rankSortId;
                rankCacheKey = currentCacheKey;
                loadSorted(rankSortId);
                break;

            case 2:
                currentCacheKey = dateKeyPrefix + dateSortId;
                dateCacheKey = currentCacheKey;
                loadSorted(dateSortId);
                break;

            case 3:
                currentCacheKey = priceKeyPrefix + priceSortId;
                priceCacheKey = currentCacheKey;
                loadSorted(priceSortId);
                break;

            case 4:
                currentCacheKey = titleKeyPrefix + titleSortId;
                titleCacheKey = currentCacheKey;
                loadSorted(titleSortId);
                break;

            case 5:
                currentCacheKey = invertRankKeyPrefix + rankSortId + ".desc";
                invertRankCacheKey = currentCacheKey;
                loadSorted(rankSortId + ".desc");
                break;
            case 6:
                currentCacheKey = invertDateKeyPrefix + dateSortId + ".desc";
                invertDateCacheKey = currentCacheKey;
                loadSorted(dateSortId + ".desc");
                break;
            case 7:
                currentCacheKey = invertPriceKeyPrefix + priceSortId + ".desc";
                invertPriceCacheKey = currentCacheKey;
                loadSorted(priceSortId + ".desc");
                break;
            case 8:
                currentCacheKey = invertTitleKeyPrefix + titleSortId + ".desc";
                invertTitleCacheKey = currentCacheKey;
                loadSorted(titleSortId + ".desc");
                break;
            default:
                Toast.makeText(getActivity(), "Something went wrong with data sort.", Toast.LENGTH_SHORT).show();
                break;
        }

        // Clears the paging guard so the newly chosen order can request further pages.
        isLoading = false;
    }

    private void loadSorted(String widgetId) {

        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestLoad = ObServiceContext.getInstance().requestGetWidgetByID(widgetId
        );
        // Stored so that loadMore pages through the same sorted list that was just requested.
        this.currentWidgetId = widgetId;
        // The cache key uses currentCacheKey, which applySort sets just before this call, so each
        // sort order has its own two-hour cache entry.
        spiceManager.execute(requestLoad, "key_v3_melnevex_get_by_widget" + currentCacheKey, 7200000L, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleResult((WidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException ex) {
                hideProgress();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not load data.", Toast.LENGTH_SHORT).show();
            }

            public void handleResult(final WidgetRequestResult result) {
                hideProgress();
                // Only the first sorted load clears the list. Later loads just replace items.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    resetList();
                }

                // The item list is replaced with this order's sub-widgets, and a new adapter is
                // built around it.
                items = result.getResult().getSubListSubwidgets();
                dataLoaded = true;
                setupAdapter();
            }

        });

    }

    private void setupAdapter() {


        // A new adapter is built on every sorted load. The click listener reads items and
        // widgetResult when the click happens, not when the adapter is built.
        adapter = new WidgetAdapter(getActivity(), items, contentType, spiceManager, displayMode);
        adapter.setListener(new WidgetAdapter.WidgetClickListener() {
            @Override
            public void onItemClick(int position) {
                ShopLinkHandler.openLink(items.get(position).getLinkUrl(), widgetResult.getResult().getTitle(), items, position, getActivity(), spiceManager, contentType, items.get(position).isMatureContent());
            }
        });
        recyclerView.setAdapter(adapter);
        FragmentTabs.getSlidingPanel().attachRecyclerView(recyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // Request the next page once the end of the list is reached
                if (visibleItemCount + firstVisibleItem != 0) {
                    if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                        if (!isLoading) {
                            isLoading = true;
                            loadMore(totalItemCount, 48);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests limit items starting at offset from currentWidgetId, with no cache key, and appends
     * them to items. An empty page changes nothing, and a failure only clears isLoading so a later
     * scroll can retry.
     */
    private void loadMore(int offset, int limit) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(currentWidgetId, offset, limit);
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object o) {
                handleResult((SubWidgetRequestResult) o);
            }

            @Override
            public void onRequestFailure(SpiceException ex) {
                isLoading = false;
            }

            public void handleResult(SubWidgetRequestResult result) {
                if (result.getResult().size() != 0) {
                    items.addAll(result.getResult());
                    setItems(items);
                }
            }
        });
    }

}
