/*
 * Shows the shop's top-seller charts for one content type: a filtered list of top categories plus
 * a paged list of chart items that can switch between paid and free variants or be replaced by a
 * specific widget. loadContent starts the categories request and the paid chart for the current
 * type. Each asynchronous listener checks the response with isResultValid, stores it in the
 * inherited per-type result, widget id and sub-widget list, and passes that list to showItems. The
 * per-type widget id decides what the paid/free switches and paging fetch next: ids containing
 * "topseller" re-run the fixed chart requests, while other ids have their ".paid"/".free" suffix
 * swapped and are fetched through setWidgetKey and loadWidgetById. Scrolling to the last row
 * appends the next page to the same per-type list, and tapping a row opens it with that list as
 * context.
 */
package melnevex.libv3.ui.topseller;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.AppResources;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.feature.book.BookFeatureView;
import melnevex.libv3.ui.feature.book.FeatureWidgetItem;
import melnevex.libv3.ui.topseller.book.TopSellerBookView;
import melnevex.libv3.ui.backissues.WidgetListFragment;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The per-type loaded flags, widget ids, results and sub-widget lists are not declared here, nor
 * are requestManager, items, tabIndex, paidFlag and loadingMore. They come from WidgetListFragment
 * and are shared by every load path in this class, so a write in one listener is seen by the
 * paging, switching and click code.
 */
public class TopSellerFragment extends WidgetListFragment<WidgetInfo> {
    /**
     * Cache keys for the chart requests. Paid and free variants of each type have separate keys,
     * so switching variant never returns the other variant's cached data. The reload methods reuse
     * the same key as the first load, so they share one cached entry with it.
     */
    private static final String KEY_BOOK_PAID = "key_v3_melnevex_topchart_book_paid";
    private static final String KEY_BOOK_FREE = "key_v3_melnevex_topchart_book_free";
    private static final String KEY_MAGAZINE_PAID = "key_v3_melnevex_topchart_magazine_paid";
    private static final String KEY_MAGAZINE_FREE = "key_v3_melnevex_topchart_magazine_free";
    private static final String KEY_NEWSPAPER_PAID = "key_v3_melnevex_topchart_newspaper_paid";
    private static final String KEY_NEWSPAPER_FREE = "key_v3_melnevex_topchart_newspaper_free";
    private static final String KEY_DISNEYBOOK_PAID = "key_v3_melnevex_topchart_disneybook_paid";
    private static final String KEY_DISNEYBOOK_FREE = "key_v3_melnevex_topchart_disneybook_free";
    private static final String KEY_NOVEL_PAID = "key_v3_melnevex_topchart_novel_paid";
    private static final String KEY_NOVEL_FREE = "key_v3_melnevex_topchart_novel_free";
    private static final String KEY_CATEGORIES_TOP = "key_v3_melnevex_categoriestop";
    /**
     * Categories delivered by loadCategories. It starts as an empty list, so a bind that happens
     * before the categories arrive shows no rows instead of failing.
     */
    private List<WidgetInfo> widgetItems = new ArrayList<>();

    public TopSellerFragment(int contentType, ShopCallback callback) {
        super(contentType, callback);
    }

    /**
     * Starts only the requests whose data has not arrived yet. Calling it again after a failed
     * fetch retries just the missing parts, because each loaded flag is set only when a valid
     * response is stored.
     */
    @Override
    protected void loadContent() {
        boolean loading = false;

        // The categories request does not depend on the content type and goes out alongside the
        // chart request, so both can be in flight at once.
        if (!categoriesLoaded) {
            loadCategories();
            loading = true;
        }

        // Only the paid chart is fetched on first load. A content type outside these five gets
        // categories only, and no chart request is made.
        if (contentType == ContentType.BOOK.getIntValue() ) {
            if(!bookPaidLoaded)
            {
                loadBookPaid();
                loading = true;
            }
        }else if (contentType == ContentType.MAGAZINE.getIntValue() ){
            if(!magazinePaidLoaded){
                loadMagazinePaid();
                loading = true;
            }
        }
        else if (contentType == ContentType.NEWSPAPER.getIntValue() ){
            if (!newspaperPaidLoaded) {
                loadNewspaperPaid();
                loading = true;
            }
        }
        else if (contentType == ContentType.DISNEYBOOK.getIntValue() ){
            if(!disneyPaidLoaded){
                loadDisneyBookPaid();
                loading = true;
            }
        }
        else if (contentType == ContentType.NOVEL.getIntValue() ){
            if(!novelPaidLoaded){
                loadNovelPaid();
                loading = true;
            }
        }

        // The loading indicator is shown only if at least one request went out. For example, with
        // categories already loaded and bookPaidLoaded false, one request is issued and the
        // indicator appears until that handler hides it.
        if (loading)
            showLoading();
    }

    /**
     * First load of the paid book chart. On a valid response it hides loading, records the
     * topseller widget id that the paid/free switches and paging later read, and marks the book
     * chart as loaded.
     */
    private void loadBookPaid() {
        Log.d("topbook","bookpaid1");
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerBookPaid();
        // The request is cached under KEY_BOOK_PAID for the default duration, so a repeat within
        // that window can be answered from cache.
        requestManager.execute(request, KEY_BOOK_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            public void handleResult(WidgetRequestResult result) {
                Log.d("topbook","bookpaid");
                // isResultValid already shows the error toast when the payload is missing, so this
                // branch only handles the good case.
                if (isResultValid(result)) {
                    hideLoading();
                    bookWidgetId = "0.topseller_book_paid";
                    bookResult = result;
                    bookSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(bookSubWidgets);
                    // The flag is set last. A response that fails validation leaves it false, and
                    // loadContent will request the chart again.
                    bookPaidLoaded = true;
                }
            }

        });
    }

    /**
     * Same flow as loadBookPaid, for the magazine chart.
     */
    private void loadMagazinePaid(){
        // When this is reached from loadContent, contentType already equals the magazine value, so
        // the assignment leaves it unchanged there.
        contentType = ContentType.MAGAZINE.getIntValue();
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerMagazinePaid();
        requestManager.execute(request, KEY_MAGAZINE_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    hideLoading();
                    magazineWidgetId = "0.topseller_magazine_paid";
                    magazineResult = result;
                    magazineSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(magazineSubWidgets);
                    magazinePaidLoaded = true;
                }
            }

        });
    }

    /**
     * Same flow as loadBookPaid, for the newspaper chart, recording the newspaper topseller id.
     */
    private void loadNewspaperPaid() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerNewspaperPaid();
        requestManager.execute(request, KEY_NEWSPAPER_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    hideLoading();
                    newspaperWidgetId = "0.topseller_newspaper_paid";
                    newspaperResult = result;
                    newspaperSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(newspaperSubWidgets);
                    newspaperPaidLoaded = true;
                }
            }

        });
    }

    /**
     * Same flow as loadBookPaid, for the Disney book chart, recording the Disney topseller id.
     */
    private void loadDisneyBookPaid(){
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerDisneyBookPaid();
        requestManager.execute(request, KEY_DISNEYBOOK_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    hideLoading();
                    disneyWidgetId = "0.topseller_disney_paid";
                    disneyResult = result;
                    disneySubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(disneySubWidgets);
                    disneyPaidLoaded = true;
                }
            }

        });
    }

    /**
     * Same flow as loadBookPaid, for the novel chart, recording the novel topseller id.
     */
    private void loadNovelPaid(){
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerNovelPaid();
        requestManager.execute(request, KEY_NOVEL_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    hideLoading();
                    novelWidgetId = "0.topseller_novel_paid";
                    novelResult = result;
                    novelSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(novelSubWidgets);
                    novelPaidLoaded = true;
                }
            }

        });
    }

    /**
     * Fetches the top categories. Unlike the chart loads, this uses the execute overload without a
     * cache key or duration.
     */
    private void loadCategories(){
        Log.d("topbook","catload1");
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCategoriesTop();
        requestManager.execute(request, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            public void handleResult(WidgetRequestResult result) {
                Log.d("topbook","cateload");
                if(isResultValid(result))
                {
                    hideLoading();
                    // Only categories matching the current contentType are kept. setItems just
                    // stores the list, and the category view picks it up on the next bindListView
                    // call.
                    setItems(filterByContentType(result.getResult().getSubListSubwidgets(), contentType));
                    categoriesLoaded = true;
                }
            }

        });
    }

    /**
     * A response counts as valid when both its result and that result's sub-widget list are
     * non-null. An empty list is still valid. On any other outcome it shows the error toast itself
     * and returns false, so callers need no error branch of their own.
     */
    private boolean isResultValid(WidgetRequestResult result) {
        boolean valid = false;

        // A null response would throw on getResult(). The catch turns that, or any other exception
        // from the getters, into the same error path instead of a crash.
        try {
            if (result.getResult() != null
                    && result.getResult().getSubListSubwidgets() != null) {
                valid = true;
            } else {
                showFetchError();
            }
        } catch (Exception e) {
            showFetchError();
        }

        return valid;
    }

    /**
     * Reports the failure with a long toast and also hides the loading indicator, so a failed
     * request never leaves the spinner showing.
     */
    private void showFetchError() {
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        hideLoading();
    }

    /**
     * Builds the chart list: an adapter that draws from the inherited items list, a click handler
     * that opens a row, and a scroll listener that pages in more rows.
     */
    @Override
    protected void setupListView() {
        // The resource id 0 is never used for inflation, because getView builds its own views.
        // getCount is overridden so the adapter sizes itself from items instead of its own empty
        // internal array.
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = convertView;
                // A recycled convertView is reused as is. A new view is created only when none is
                // supplied, and its class depends on AppConfig.useFeatureLayout.
                if (view == null) {
                    if (AppConfig.useFeatureLayout) {
                        view = new BookFeatureView(getContext(), requestManager, sourceTag, contentType);
                    } else {
                        view = new TopSellerBookView(getContext(), requestManager, sourceTag, contentType);
                    }
                }

                // The cast relies on useFeatureLayout having the same value now as when the
                // recycled view was created, since the two layouts produce different view classes.
                if (AppConfig.useFeatureLayout) {
                    BookFeatureView topSellerBookView = (BookFeatureView) view;
                    // Each bind wraps the current items entry in a new FeatureWidgetItem. The
                    // feature layout is switched to top-seller mode, while the plain layout is
                    // told its row position instead.
                    FeatureWidgetItem bookItem = new FeatureWidgetItem(items.get(position));
                    topSellerBookView.bind(bookItem);
                    topSellerBookView.setTopSellerMode(true);
                } else {
                    TopSellerBookView topSellerBookView = (TopSellerBookView) view;
                    FeatureWidgetItem bookItem = new FeatureWidgetItem(items.get(position));
                    topSellerBookView.bind(bookItem);
                    topSellerBookView.setPosition(position);
                }

                return view;
            }

            // The row count always follows items, so anything that changes items must be followed
            // by a notify or refresh for the list to match.
            @Override
            public int getCount() {
                return items.size();
            }
        };

        listView.setAdapter(adapter);
        // Passes the tapped entry and its position to openItem, which chooses the per-type list to
        // hand over as context.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position), contentType, searchInput.getText().toString(), position);
            }
        });
        // The scroll listener is registered through the sliding panel rather than set directly on
        // the list view.
        FragmentTabs.getSlidingPanel().setOnScrollListener(this.listView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetch the next page once the last row becomes visible.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // With an empty list, firstVisibleItem + visibleItemCount is 0, which equals a
                // total of 0. This guard stops that case from counting as reaching the end.
                if (lastItem != 0) {
                    if (lastItem == totalItemCount) {
                        if (!loadingMore) {
                            loadingMore = true;
                            // Example: firstVisibleItem 40 and visibleItemCount 8 give lastItem
                            // 48. With totalItemCount 48 this requests a page at offset 48 with 48
                            // as the page argument. loadingMore is set first, so further scroll
                            // events do not start duplicate requests.
                            loadNextPage(totalItemCount, 48, contentType);
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches one widget by id and refills the list for the tab that was active when the call was
     * made. It is reached through setWidgetKey, which sets tabIndex and the matching widget id
     * beforehand.
     */
    @Override
    protected void loadWidgetById(String widgetID) {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetID);
        // tabIndex is copied here because the listener runs later. A tab change in between must
        // not send the result into another type's list.
        final int requestTab = tabIndex;
        // The cache key includes the widget id, so each widget is cached separately for the
        // default duration.
        requestManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetID, AppConfig.CacheDuration.DEFAULT,new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            public void handleResult(WidgetRequestResult result){
                if (isResultValid(result)) {
                    hideLoading();
                    // Tabs 0, 1, 2, 5 and 6 map to magazine, book, newspaper, Disney and novel.
                    // For any other value the response is validated and loading is hidden, but no
                    // list is refilled.
                    switch (requestTab) {
                        case 0: {
                            // The existing list object is cleared and refilled in place rather
                            // than replaced, so the reference stays the same for code that already
                            // holds it.
                            magazineSubWidgets.clear();
                            magazineSubWidgets.addAll(result.getResult().getSubListSubwidgets());
                            showItems(magazineSubWidgets);
                            refreshView();
                            break;
                        }
                        case 1: {
                            bookSubWidgets.clear();
                            bookSubWidgets.addAll(result.getResult().getSubListSubwidgets());
                            showItems(bookSubWidgets);
                            refreshView();
                            break;
                        }
                        case 2: {
                            newspaperSubWidgets.clear();
                            newspaperSubWidgets.addAll(result.getResult().getSubListSubwidgets());
                            showItems(newspaperSubWidgets);
                            refreshView();
                            break;
                        }
                        case 5: {
                            disneySubWidgets.clear();
                            disneySubWidgets.addAll(result.getResult().getSubListSubwidgets());
                            showItems(disneySubWidgets);
                            refreshView();
                            break;
                        }
                        case 6: {
                            novelSubWidgets.clear();
                            novelSubWidgets.addAll(result.getResult().getSubListSubwidgets());
                            showItems(novelSubWidgets);
                            refreshView();
                            break;
                        }
                    }
                }
            }
        });
    }
    /**
     * Switches the active tab's chart to its paid variant. A topseller id re-runs the fixed paid
     * chart request. Any other id has its ".free" suffix turned into ".paid" and is fetched
     * through setWidgetKey.
     */
    @Override
    protected void switchToPaid(int activeTab){
        switch (activeTab){
            case 0:{
                // An empty id means nothing has been loaded for this tab yet, so the switch does
                // nothing.
                if(!magazineWidgetId.isEmpty()) {
                    // The "topseller" test ignores case, but the ".free" search below is
                    // case-sensitive.
                    if (magazineWidgetId.toLowerCase().contains("topseller")) {
                        magazineWidgetId = "0.topseller_magazine_paid";

                        reloadMagazinePaid();

                    } else {
                        // Example: "12.free" becomes "12.paid". The cut is at the first ".free",
                        // so anything after it is dropped. An id without ".free" is left unchanged
                        // and nothing is fetched.
                        int index = magazineWidgetId.indexOf(".free");
                        if (index != -1) {
                            magazineWidgetId = magazineWidgetId.substring(0, index) + ".paid";
                            // setWidgetKey treats its second argument as a tab number, so the
                            // ContentType value passed here is read as one.
                            setWidgetKey(magazineWidgetId, ContentType.MAGAZINE.getIntValue());
                        }
                    }
                }
                break;
            }
            case 1:{
                // For books an empty id only writes a log line. The other tabs skip silently.
                if(bookWidgetId.isEmpty())
                    Log.d("startservice", "failll");
                else if(bookWidgetId.toLowerCase().contains("topseller")){
                    bookWidgetId = "0.topseller_book_paid";
                    reloadBookPaid();
                }else {
                    int index = bookWidgetId.indexOf(".free");
                    if (index != -1) {
                        bookWidgetId = bookWidgetId.substring(0, index) + ".paid";
                        setWidgetKey(bookWidgetId,ContentType.BOOK.getIntValue());
                    }
                }
                break;
            }
            case 2:{
                if(!newspaperWidgetId.isEmpty()) {
                    if (newspaperWidgetId.toLowerCase().contains("topseller")) {
                        newspaperWidgetId = "0.topseller_newspaper_paid";
                        reloadNewspaperPaid();
                    } else {
                        int index = newspaperWidgetId.indexOf(".free");
                        if (index != -1) {
                            newspaperWidgetId = newspaperWidgetId.substring(0, index) + ".paid";
                            setWidgetKey(newspaperWidgetId, ContentType.NEWSPAPER.getIntValue());
                        }
                    }
                }
                break;
            }
            case 5:{
                if(!disneyWidgetId.isEmpty()) {
                    if (disneyWidgetId.toLowerCase().contains("topseller")) {
                        disneyWidgetId = "0.topseller_disney_paid";
                        reloadDisneyBookPaid();
                    } else {
                        int index = disneyWidgetId.indexOf(".free");
                        if (index != -1) {
                            disneyWidgetId = disneyWidgetId.substring(0, index) + ".paid";
                            setWidgetKey(disneyWidgetId, ContentType.DISNEYBOOK.getIntValue());
                        }
                    }
                }
                break;
            }
            case 6:{
                if(!novelWidgetId.isEmpty()) {
                    if (novelWidgetId.toLowerCase().contains("topseller")) {
                        novelWidgetId = "0.topseller_novel_paid";
                        reloadNovelPaid();
                    } else {
                        int index = novelWidgetId.indexOf(".free");
                        if (index != -1) {
                            novelWidgetId = novelWidgetId.substring(0, index) + ".paid";
                            setWidgetKey(novelWidgetId, ContentType.NOVEL.getIntValue());
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Mirror of switchToPaid. A topseller id loads the free chart, and any other id has ".paid"
     * turned into ".free" and is fetched through setWidgetKey.
     */
    @Override
    protected void switchToFree(int activeTab){
        switch (activeTab){
            case 0:{
                if(!magazineWidgetId.isEmpty()) {
                    if (magazineWidgetId.toLowerCase().contains("topseller")) {
                        magazineWidgetId = "0.topseller_magazine_free";
                        loadMagazineFree();
                    } else {
                        // Example: "12.paid" becomes "12.free". If ".paid" is absent, the id is
                        // unchanged and no request is made.
                        int index = magazineWidgetId.indexOf(".paid");
                        if (index != -1) {
                            magazineWidgetId = magazineWidgetId.substring(0, index) + ".free";
                            setWidgetKey(magazineWidgetId, ContentType.MAGAZINE.getIntValue());
                        }
                    }
                }
                break;
            }
            case 1:{
                if(!bookWidgetId.isEmpty()) {
                    if (bookWidgetId.toLowerCase().contains("topseller")) {
                        bookWidgetId = "0.topseller_book_free";
                        loadBookFree();
                    } else {
                        int index = bookWidgetId.indexOf(".paid");
                        if (index != -1) {
                            bookWidgetId = bookWidgetId.substring(0, index) + ".free";
                            setWidgetKey(bookWidgetId, ContentType.BOOK.getIntValue());
                        }
                    }
                }
                break;
            }
            case 2:{
                if(!newspaperWidgetId.isEmpty()) {
                    if (newspaperWidgetId.toLowerCase().contains("topseller")) {
                        newspaperWidgetId = "0.topseller_newspaper_free";
                        loadNewspaperFree();
                    } else {
                        int index = newspaperWidgetId.indexOf(".paid");
                        if (index != -1) {
                            newspaperWidgetId = newspaperWidgetId.substring(0, index) + ".free";
                            setWidgetKey(newspaperWidgetId, ContentType.NEWSPAPER.getIntValue());
                        }
                    }
                }
                break;
            }
            case 5:{
                if(!disneyWidgetId.isEmpty()) {
                    if (disneyWidgetId.toLowerCase().contains("topseller")) {
                        disneyWidgetId = "0.topseller_disney_free";
                        loadDisneyBookFree();
                    } else {
                        int index = disneyWidgetId.indexOf(".paid");
                        if (index != -1) {
                            disneyWidgetId = disneyWidgetId.substring(0, index) + ".free";
                            setWidgetKey(disneyWidgetId, ContentType.DISNEYBOOK.getIntValue());
                        }
                    }
                }
                break;
            }
            case 6:{
                if(!novelWidgetId.isEmpty()) {
                    if (novelWidgetId.toLowerCase().contains("topseller")) {
                        novelWidgetId = "0.topseller_novel_free";
                        loadNovelFree();
                    } else {
                        int index = novelWidgetId.indexOf(".paid");
                        if (index != -1) {
                            novelWidgetId = novelWidgetId.substring(0, index) + ".free";
                            setWidgetKey(novelWidgetId, ContentType.NOVEL.getIntValue());
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Resets the active tab to its topseller chart whatever id it held before. A paidFlag of 0
     * selects the paid chart, and any other value selects the free one.
     */
    @Override
    protected void loadForPaidState(final int paidFlag, int activeTab) {
        switch (activeTab) {
            case 0: {
                if (paidFlag == 0) {
                    magazineWidgetId ="0.topseller_magazine_paid";
                    reloadMagazinePaid();
                } else {
                    magazineWidgetId = "0.topseller_magazine_free";
                    loadMagazineFree();
                }
                break;
            }
            case 1: {
                if (paidFlag == 0) {
                    bookWidgetId = "0.topseller_book_paid";
                    reloadBookPaid();
                } else {
                    bookWidgetId = "0.topseller_book_free";
                    loadBookFree();
                }
                break;
            }
            case 2: {
                if (paidFlag == 0) {
                    newspaperWidgetId = "0.topseller_newspaper_paid";
                    reloadNewspaperPaid();
                } else {
                    newspaperWidgetId = "0.topseller_newspaper_free";
                    loadNewspaperFree();
                }
                break;
            }
            case 5: {
                if (paidFlag == 0) {
                    disneyWidgetId = "0.topseller_disney_paid";
                    reloadDisneyBookPaid();
                } else {
                    disneyWidgetId = "0.topseller_disney_free";
                    loadDisneyBookFree();
                }
                break;
            }
            case 6: {
                if (paidFlag == 0) {
                    novelWidgetId = "0.topseller_novel_paid";
                    reloadNovelPaid();
                } else {
                    novelWidgetId = "0.topseller_novel_free";
                    loadNovelFree();
                }
                break;
            }
        }
    }

    /**
     * Loads the free book chart and replaces bookResult and bookSubWidgets with the new response.
     * It does not touch the loading indicator or bookPaidLoaded, so loadContent behaves as before
     * afterwards.
     */
    private void loadBookFree(){
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerBookFree();
        requestManager.execute(request, KEY_BOOK_FREE, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A transport failure is only logged, with no toast. A response with a missing
                // payload still shows the toast through isResultValid.
                Log.d("startservice","fail2"+spiceException.getMessage());
            }

            public void handleResult(WidgetRequestResult result) {
                Log.d("startservice","freesuccess");
                if(isResultValid(result)){
                    bookResult = result;
                    bookSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(bookSubWidgets);
                }
            }

        });
    }

    /**
     * Loads the paid book chart again when switching back from free. It uses KEY_BOOK_PAID like
     * loadBookPaid, so it can be served from the same cached entry.
     */
    private void reloadBookPaid()
    {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerBookPaid();
        requestManager.execute(request, KEY_BOOK_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.d("startservice","fail1"+spiceException.getMessage());
            }

            public void handleResult(WidgetRequestResult result) {
                Log.d("startservice","paidsuccess");
                if(isResultValid(result)){
                    bookResult = result;
                    bookSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(bookSubWidgets);
                }
            }

        });
    }

    /**
     * Magazine counterpart of reloadBookPaid. It replaces the magazine result and list but leaves
     * the loaded flag and loading indicator alone.
     */
    private void reloadMagazinePaid() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerMagazinePaid();
        requestManager.execute(request, KEY_MAGAZINE_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            // Transport failures are ignored here. Only a response with a missing payload shows
            // the error toast, through isResultValid.
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    magazineResult = result;
                    magazineSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(magazineSubWidgets);
                }
            }

        });
    }

    /**
     * Free magazine chart. Same handling as the reloads: replace result and list, show them, and
     * report nothing on transport failure.
     */
    private void loadMagazineFree(){
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerMagazineFree();
        requestManager.execute(request, KEY_MAGAZINE_FREE, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    magazineResult = result;
                    magazineSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(magazineSubWidgets);
                }
            }

        });
    }

    /**
     * Paid newspaper chart for the paid/free switch. It shares its cache key with
     * loadNewspaperPaid.
     */
    private void reloadNewspaperPaid() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerNewspaperPaid();
        requestManager.execute(request, KEY_NEWSPAPER_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    newspaperResult = result;
                    newspaperSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(newspaperSubWidgets);
                }
            }

        });
    }

    /**
     * Free newspaper chart. It replaces the newspaper result and list on a valid response.
     */
    private void loadNewspaperFree(){
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerNewspaperFree();
        requestManager.execute(request, KEY_NEWSPAPER_FREE, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    newspaperResult = result;
                    newspaperSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(newspaperSubWidgets);
                }
            }

        });
    }

    /**
     * Paid Disney book chart for the paid/free switch. It shares its cache key with
     * loadDisneyBookPaid.
     */
    private void reloadDisneyBookPaid() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerDisneyBookPaid();
        requestManager.execute(request, KEY_DISNEYBOOK_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    disneyResult = result;
                    disneySubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(disneySubWidgets);
                }
            }

        });
    }

    /**
     * Free Disney book chart. It replaces the Disney result and list on a valid response.
     */
    private void loadDisneyBookFree() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerDisneyBookFree();
        requestManager.execute(request, KEY_DISNEYBOOK_FREE, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    disneyResult = result;
                    disneySubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(disneySubWidgets);
                }
            }

        });
    }

    /**
     * Paid novel chart for the paid/free switch. It shares its cache key with loadNovelPaid.
     */
    private void reloadNovelPaid() {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerNovelPaid();
        requestManager.execute(request, KEY_NOVEL_PAID, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    novelResult = result;
                    novelSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(novelSubWidgets);
                }
            }

        });
    }

    /**
     * Free novel chart. It replaces the novel result and list on a valid response.
     */
    private void loadNovelFree(){
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestTopsellerNovelFree();
        requestManager.execute(request, KEY_NOVEL_FREE, AppConfig.CacheDuration.DEFAULT, new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                handleResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleResult(WidgetRequestResult result) {
                if (isResultValid(result)) {
                    novelResult = result;
                    novelSubWidgets = result.getResult().getSubListSubwidgets();
                    showItems(novelSubWidgets);
                }
            }

        });
    }

    /**
     * Binds the category list into the root view. The WidgetListView and its two listeners are
     * created once and reused on later calls, while the items are pushed and refreshed on every
     * call.
     */
    @Override
    protected void bindListView(View rootView) {
        if (widgetListView == null) {
            widgetListView = new WidgetListView(rootView, AppResources.LayoutIds.topSellerCategoryList, false);
            widgetListView.addListener(actionListener);
            widgetListView.addListener(secondaryListener);
        }

        // Categories that arrived after the first bind appear only once this runs again, because
        // setItems does not refresh the view.
        widgetListView.setItems(widgetItems);
        widgetListView.refresh();
    }

    /**
     * Stores the reference only, with no copy and no redraw.
     */
    public void setItems(List<WidgetInfo> widgetItems) {
        this.widgetItems = widgetItems;
    }

    /**
     * Opens the tapped chart entry through ShopLinkHandler, passing the whole per-type list and
     * the index as context. The contentType argument picks the list, while this.contentType is
     * what is forwarded. A type outside the five opens nothing.
     */
    public void openItem(WidgetInfo item, int contentType,String widgetUrl,int selectedIndex){
        if(contentType == ContentType.BOOK.getIntValue()) {
            ShopLinkHandler.openLink(item.getLinkUrl(), bookSubWidgets, selectedIndex, getActivity(), requestManager, this.contentType, item.isMatureContent());

        } else if(contentType == ContentType.MAGAZINE.getIntValue()){
            ShopLinkHandler.openLink(item.getLinkUrl(), magazineSubWidgets, selectedIndex, getActivity(), requestManager, this.contentType, item.isMatureContent());

        } else if(contentType == ContentType.NEWSPAPER.getIntValue()){
            ShopLinkHandler.openLink(item.getLinkUrl(), newspaperSubWidgets, selectedIndex, getActivity(), requestManager, this.contentType, item.isMatureContent());

        } else if(contentType == ContentType.DISNEYBOOK.getIntValue()){
            ShopLinkHandler.openLink(item.getLinkUrl(), disneySubWidgets, selectedIndex, getActivity(),  requestManager, this.contentType, item.isMatureContent());

        } else if(contentType == ContentType.NOVEL.getIntValue()){
            ShopLinkHandler.openLink(item.getLinkUrl(), novelSubWidgets, selectedIndex, getActivity(),  requestManager, this.contentType, item.isMatureContent());

        }
    }

    /**
     * Chooses the widget id of the given type for paging, so pages follow whichever paid, free or
     * specific widget that type currently shows.
     */
    public void loadNextPage(int offset,int indexfinal,int contentType) {
        if(contentType == ContentType.BOOK.getIntValue()) {
            loadSubWidgetPage(offset, indexfinal,bookWidgetId,contentType);
        } else if(contentType == ContentType.MAGAZINE.getIntValue()){
            loadSubWidgetPage(offset,indexfinal,magazineWidgetId,contentType);
        } else if(contentType == ContentType.NEWSPAPER.getIntValue()){
            loadSubWidgetPage(offset,indexfinal,newspaperWidgetId,contentType);
        } else if(contentType == ContentType.DISNEYBOOK.getIntValue()){
            loadSubWidgetPage(offset,indexfinal,disneyWidgetId,contentType);
        } else if(contentType == ContentType.NOVEL.getIntValue()){
            loadSubWidgetPage(offset,indexfinal,novelWidgetId,contentType);
        }
    }

    /**
     * Requests the sub-widgets of widgetId starting at offset and appends any non-empty page to
     * the matching per-type list. The contentType parameter hides the field, so the type captured
     * when the request was issued decides where the rows go.
     */
    private void loadSubWidgetPage(int offset, int indexfinal, String widgetId,final int contentType) {
        final SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(widgetId,offset,indexfinal);
        // Pages are requested without a cache key, and failures are ignored.
        requestManager.execute(request, new RequestListener<SubWidgetRequestResult>() {
            @Override
            public void onRequestSuccess(SubWidgetRequestResult result) {
                handleSubWidgetResult(result);

            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            private void handleSubWidgetResult(SubWidgetRequestResult result) {
                List<WidgetInfo> resultList;
                // If reading the result throws, for example on a null response, the page is
                // dropped without any message.
                try{
                    resultList = result.getResult();
                }
                catch (Exception e){
                    return;
                }
                // An empty or null page leaves the list untouched and shows nothing new.
                if(resultList != null && result.getResult().size() != 0) {
                    if (contentType == ContentType.BOOK.getIntValue()) {
                        bookSubWidgets.addAll(result.getResult());
                        showItems(bookSubWidgets);
                    } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                        magazineSubWidgets.addAll(result.getResult());
                        showItems(magazineSubWidgets);
                    } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                        newspaperSubWidgets.addAll(result.getResult());
                        showItems(newspaperSubWidgets);
                    } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
                        disneySubWidgets.addAll(result.getResult());
                        showItems(disneySubWidgets);
                    } else if (contentType == ContentType.NOVEL.getIntValue()) {
                        novelSubWidgets.addAll(result.getResult());
                        showItems(novelSubWidgets);
                    }
                }
            }

        });
    }

    /**
     * Builds a widget key from the paid state and fetches it. Example: with paidFlag 0, "7"
     * becomes "7.paid"; with any other value it becomes "7.free". contentType is passed where
     * setWidgetKey expects a tab number.
     */
    @Override
    protected void loadByPaidFlag(String widgetID) {
        if(paidFlag==0){
            setWidgetKey(widgetID+".paid",contentType);
        }else{
            setWidgetKey(widgetID+".free",contentType);
        }
    }

    /**
     * Stores widgetKey as the widget id of the given tab and shows loading, then fetches that
     * widget.
     */
    public void setWidgetKey(String widgetKey,int activeTab){
        // loadWidgetById reads tabIndex when the request is issued to pick which list to refill,
        // so it has to be set before the request is issued.
        tabIndex = activeTab;
        // Only tabs 0, 1, 2, 5 and 6 update an id and show loading. For other values no id
        // changes.
        switch (tabIndex){
            case 0:{
                magazineWidgetId = widgetKey;
                showLoading();
                break;
            }
            case 1:{
                bookWidgetId = widgetKey;
                showLoading();
                break;
            }
            case 2:{
                newspaperWidgetId = widgetKey;
                showLoading();
                break;
            }
            case 5:{
                disneyWidgetId = widgetKey;
                showLoading();
                break;
            }
            case 6:{
                novelWidgetId = widgetKey;
                showLoading();
                break;
            }
        }
        // The request is issued for every tab value. For tabs outside the switch, loadWidgetById
        // validates the result but refills no list.
        loadWidgetById(widgetKey);
    }

}
