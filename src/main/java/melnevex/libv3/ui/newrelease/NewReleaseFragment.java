/*
 * Shows a shop list of new-release widgets for one content type, plus a separate strip of top
 * category widgets, all fetched through RoboSpice requests built by the ObServiceContext
 * singleton. loadContent starts the category request and one paid feed. Each listener checks the
 * response with isValidResult, then stores the per-type tag, result and widget list in inherited
 * fields and pushes the list to updateList. Paid and free switching, price changes and category
 * picks rewrite those per-type tag strings. They then either refetch a new-release feed or call
 * loadTabWidget, which records currentTab before loadWidget so the response refills the right
 * list. Scrolling to the end appends further pages fetched with the current tag.
 */
package melnevex.libv3.ui.newrelease;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.SubWidgetRequestResult;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.feature.widget.FeatureWidgetView;
import melnevex.libv3.ui.feature.widget.WidgetItem;
import melnevex.libv3.ui.topseller.WidgetListView;
import melnevex.libv3.ui.topseller.book.TopSellerBookWidgetView;
import melnevex.libv3.ui.backissues.WidgetListFragment;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * Most state read and written here (the per-type tags, results, widget lists, loaded flags,
 * contentType, currentTab, items, priceType, loadingMore) is declared in the superclass chain
 * rather than in this class.
 */
public class NewReleaseFragment extends WidgetListFragment<WidgetInfo> {

    /**
     * Cache keys for spiceManager.execute, one per feed and price type, so a cached paid response
     * is never returned for the free feed of the same type or for another type.
     */
    private static final String BOOK_PAID_KEY = "key_v3_melnevex_newrelease_book_paid";
    private static final String BOOK_FREE_KEY = "key_v3_melnevex_newrelease_book_free";
    private static final String MAGAZINE_PAID_KEY = "key_v3_melnevex_newrelease_magazine_paid";
    private static final String MAGAZINE_FREE_KEY = "key_v3_melnevex_newrelease_magazine_free";
    private static final String NEWSPAPER_PAID_KEY = "key_v3_melnevex_newrelease_newspaper_paid";
    private static final String NEWSPAPER_FREE_KEY = "key_v3_melnevex_newrelease_newspaper_free";
    private static final String DISNEY_PAID_KEY = "key_v3_melnevex_newrelease_disney_paid";
    private static final String DISNEY_FREE_KEY = "key_v3_melnevex_newrelease_disney_free";
    private static final String NOVEL_PAID_KEY = "key_v3_melnevex_newrelease_novel_paid";
    private static final String NOVEL_FREE_KEY = "key_v3_melnevex_newrelease_novel_free";
    private static final String CATEGORIES_TOP_KEY = "key_v3_melnevex_categoriestop";

    /**
     * Category widgets for the header list; it starts empty, so setupWidgetView hands the view an
     * empty list until loadCategoriesTop has stored a filtered result through setWidgets.
     */
    private List<WidgetInfo> widgets = new ArrayList<>();

    /**
     * Both arguments go straight to the superclass, which holds the content type that loadContent
     * and the adapter read later.
     */
    public NewReleaseFragment(int contentType, ShopCallback callback){
        super(contentType, callback);
    }

    /**
     * Starts the category request and at most one paid feed. The loaded flags are set only after a
     * valid response, so a failed or invalid load is tried again on the next call.
     */
    @Override
    protected void loadContent() {
        if(!categoriesLoaded)
            loadCategoriesTop();

        // Only book, magazine, newspaper, Disney book and novel types start a feed; any other
        // content type loads categories alone.
        if(contentType == ContentType.BOOK.getIntValue()){
            if (!booksLoaded)
                loadBookPaid();
        }else if(contentType == ContentType.MAGAZINE.getIntValue()){
            if (!magazinesLoaded)
                loadMagazinePaid();
        }else if(contentType == ContentType.NEWSPAPER.getIntValue()){
            if(!newspapersLoaded)
                loadNewspaperPaid();
        }else if(contentType == ContentType.DISNEYBOOK.getIntValue()){
            if(!disneyLoaded)
                loadDisneyPaid();
        }else if(contentType == melnevex.lib.data.type.ContentType.NOVEL.getIntValue()) {
            if (!novelsLoaded)
                loadNovelPaid();
        }
    }

    /**
     * Initial paid book load. A request failure or an invalid response shows the error toast,
     * which also hides the progress indicator. A valid response hides progress, sets the
     * new-release tag and fills the book list.
     */
    private void loadBookPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookPaid();
        // With a cache key and CacheDuration.DEFAULT, RoboSpice can answer from its cache instead
        // of the network while the cached entry is still within that duration.
        spiceManager.execute(request, BOOK_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    hideProgress();
                    // The tag contains "newrelease", which onPaidSelected and onFreeSelected test
                    // to decide between refetching this feed and rewriting a category tag.
                    bookTag = "0.newrelease_book_paid";
                    bookResult = result;
                    // bookWidgets refers to the list returned by the result; loadMoreBooks and
                    // loadWidget later add to or clear this same list in place.
                    bookWidgets = result.getResult().getSubListSubwidgets();
                    updateList(bookWidgets);
                    // Set last and only on a valid response, so loadContent will not start this
                    // request again once books are shown.
                    booksLoaded = true;
                }
            }
        });
    }

    /**
     * Unlike the other initial loads, this one also assigns contentType to the magazine value
     * before requesting; the adapter views and the scroll paging read that field afterwards.
     */
    private void loadMagazinePaid(){
        contentType = ContentType.MAGAZINE.getIntValue();
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazinePaid();
        spiceManager.execute(request, MAGAZINE_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    hideProgress();
                    magazineTag = "0.newrelease_magazine_paid";
                    magazineResult = result;
                    magazineWidgets = result.getResult().getSubListSubwidgets();
                    updateList(magazineWidgets);
                    magazinesLoaded = true;
                }
            }
        });
    }

    /**
     * Initial paid newspaper load, with the same failure, validation and flag handling as
     * loadBookPaid but writing the newspaper fields.
     */
    private void loadNewspaperPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperPaid();
        spiceManager.execute(request, NEWSPAPER_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    hideProgress();
                    newspaperTag = "0.newrelease_newspaper_paid";
                    newspaperResult = result;
                    newspaperWidgets = result.getResult().getSubListSubwidgets();
                    updateList(newspaperWidgets);
                    newspapersLoaded = true;
                }
            }
        });
    }

    /**
     * Initial paid Disney book load; it follows the loadBookPaid pattern and fills the Disney tag,
     * result and list.
     */
    private void loadDisneyPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyPaid();
        spiceManager.execute(request, DISNEY_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    hideProgress();
                    disneyTag = "0.newrelease_disney_paid";
                    disneyResult = result;
                    disneyWidgets = result.getResult().getSubListSubwidgets();
                    updateList(disneyWidgets);
                    disneyLoaded = true;
                }
            }
        });
    }

    /**
     * Initial paid novel load; it follows the loadBookPaid pattern and fills the novel tag, result
     * and list.
     */
    private void loadNovelPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelPaid();
        spiceManager.execute(request, NOVEL_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                showFetchError();
            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    hideProgress();
                    novelTag = "0.newrelease_novel_paid";
                    novelResult = result;
                    novelWidgets = result.getResult().getSubListSubwidgets();
                    updateList(novelWidgets);
                    novelsLoaded = true;
                }
            }
        });
    }

    /**
     * Executed without a cache key, so every call goes to the service. A request failure is silent
     * and leaves categoriesLoaded false, so loadContent retries it. An invalid response still
     * toasts through isValidResult.
     */
    private void loadCategoriesTop(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCategoriesTop();
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult) object);
            }

            public void onResult(WidgetRequestResult result) {
                if (isValidResult(result)) {

                    // filterWidgets is given the current contentType, so the stored categories
                    // depend on the type at the moment the response arrives. The list is only
                    // stored; the header view shows it at the next setupWidgetView call.
                    setWidgets(filterWidgets(result.getResult().getSubListSubwidgets(), contentType));
                    categoriesLoaded = true;
                }
            }
        });
    }

    /**
     * Returns true only when both the result body and its sub-widget list are non-null. Any other
     * outcome, including an exception thrown while reading a null result, shows the error toast
     * and returns false. For example, a response whose getResult() is null gives false and one
     * toast. Because of this, even the reload paths, whose failure listeners are empty, still
     * toast on a bad response.
     */
    private boolean isValidResult(WidgetRequestResult result){
        boolean value = false;
        try{
            if(result.getResult() != null && result.getResult().getSubListSubwidgets() != null){
                value = true;
            }else{
                showFetchError();
            }
        }catch (Exception e){
            showFetchError();
        }
        return value;
    }

    /**
     * Hiding progress here ensures an error never leaves the spinner running, whichever load path
     * reported it.
     */
    private void showFetchError(){
        Toast.makeText(getActivity(), "Fetch data error.", Toast.LENGTH_LONG).show();
        hideProgress();
    }

    /**
     * Builds the row adapter, the click handler and the end-of-list paging trigger. Rows are read
     * from the inherited items list rather than from the ArrayAdapter's own storage.
     */
    @Override
    protected void setupList() {
        // The layout resource id 0 is never used, because getView builds every row itself and
        // getCount reports items.size().
        adapter = new ArrayAdapter<WidgetInfo>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView;
                // A recycled convertView is reused; otherwise a new row is built. The same
                // FEATURE_LAYOUT flag picks the class here and picks the cast below, so a reused
                // view matches the cast it receives.
                if (convertView == null) {
                    if (AppConfig.FEATURE_LAYOUT) {
                        itemView = new FeatureWidgetView(getContext(), spiceManager, sourcePosition, contentType);
                    } else {
                        itemView = new TopSellerBookWidgetView(getContext(), spiceManager, sourcePosition, contentType);
                    }
                } else {
                    itemView = convertView;
                }

                if (AppConfig.FEATURE_LAYOUT) {
                    FeatureWidgetView featureWidgetView = (FeatureWidgetView) itemView;
                    // Each bind wraps the item in a new WidgetItem; feature rows hide their badge,
                    // while top-seller rows are told their position instead.
                    featureWidgetView.setItem(new WidgetItem(items.get(position)));
                    featureWidgetView.setHideBadge(true);
                } else {
                    TopSellerBookWidgetView topSellerBookWidgetView = (TopSellerBookWidgetView) itemView;
                    topSellerBookWidgetView.setItem(new WidgetItem(items.get(position)));
                    topSellerBookWidgetView.setPosition(position);
                }

                // Holds the position most recently bound by getView.
                currentPosition = position;
                return itemView;
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped item. openWidgetItem needs the whole items list and the
                // position along with the item itself.
                openWidgetItem(items.get(position), contentType, searchField.getText().toString(), position);
            }
        });
        // The scroll listener is registered through the sliding panel together with the list view,
        // rather than set on the list directly.
        FragmentTabs.getSlidingPanel().setScrollListener(listView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the last row comes into view
                int last = firstVisibleItem + visibleItemCount;
                // Fires when the last visible row is the last loaded row. For example, first 40
                // plus visible 8 is 48, which equals a total of 48, so the next 48 items are
                // requested from offset 48. The last != 0 check stops an empty list (0 + 0 == 0)
                // from triggering. loadingMore is set before the request, so later scroll events
                // skip it while the flag stays set.
                if (last != 0 && last == totalItemCount && !loadingMore) {
                    loadingMore = true;
                    loadMoreItems(totalItemCount, 48, contentType);
                }
            }
        });
    }

    /**
     * Fetches one widget by its tag. The cache key is the fixed prefix followed by the tag, so
     * each tag is cached separately. A request failure is silent.
     */
    @Override
    protected void loadWidget(String widgetTag) {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetWidgetByID(widgetTag);
        spiceManager.execute(request, "key_v3_melnevex_get_by_widget" + widgetTag, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    // The response is routed by currentTab as it stands when the response arrives.
                    // loadTabWidget sets it just before calling this method, and tab values 0, 1,
                    // 2, 5 and 6 select the magazine, book, newspaper, Disney and novel lists. The
                    // chosen list is cleared and refilled in place, then both the list and the
                    // adapter are refreshed; any other tab value drops the response.
                    switch (currentTab){
                        case 0:
                            magazineWidgets.clear();
                            magazineWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateList(magazineWidgets);
                            refreshAdapter();
                            break;
                        case 1:
                            bookWidgets.clear();
                            bookWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateList(bookWidgets);
                            refreshAdapter();
                            break;
                        case 2:
                            newspaperWidgets.clear();
                            newspaperWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateList(newspaperWidgets);
                            refreshAdapter();
                            break;
                        case 5:
                            disneyWidgets.clear();
                            disneyWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateList(disneyWidgets);
                            refreshAdapter();
                            break;
                        case 6:
                            novelWidgets.clear();
                            novelWidgets.addAll(result.getResult().getSubListSubwidgets());
                            updateList(novelWidgets);
                            refreshAdapter();
                            break;
                    }
                }
            }
        });
    }

    /**
     * For a non-empty tab tag, a tag containing "newrelease" in any letter case is reset to that
     * type's paid new-release tag and the paid feed is refetched. Otherwise a tag containing
     * ".new.free" is cut at that marker and given ".new.paid". For example, "abc.new.free" becomes
     * "abc.new.paid", and "abc.new.free.x" also becomes "abc.new.paid" because everything after
     * the marker is dropped. That tag then goes to loadTabWidget. An empty tag, or one with
     * neither marker, does nothing.
     */
    @Override
    protected void onPaidSelected(int contentType) {
        // Handles tabs 0, 1, 2, 5 and 6. Any other value does nothing.
        switch (contentType){
            case 0: //magazine
                if(!magazineTag.isEmpty()){
                    if(magazineTag.toLowerCase().contains("newrelease")){
                        magazineTag = "0.newrelease_magazine_paid";
                        reloadMagazinePaid();
                        return;
                    }

                    int indexNew = magazineTag.indexOf(".new.free");
                    if (indexNew != -1) {
                        magazineTag = magazineTag.substring(0, indexNew);
                        magazineTag = magazineTag+".new.paid";
                        loadTabWidget(magazineTag, ContentType.MAGAZINE.getIntValue());
                    }
                }
                break;
            case 1: //book
                if(!bookTag.isEmpty()){
                    if(bookTag.toLowerCase().contains("newrelease")){
                        bookTag = "0.newrelease_book_paid";
                        reloadBookPaid();
                        return;
                    }

                    int indexNew = bookTag.indexOf(".new.free");
                    if (indexNew != -1) {
                        bookTag = bookTag.substring(0, indexNew);
                        bookTag = bookTag+".new.paid";
                        loadTabWidget(bookTag, ContentType.BOOK.getIntValue());
                    }
                }
                break;
            case 2: //newspaper
                if(!newspaperTag.isEmpty()){
                    if(newspaperTag.toLowerCase().contains("newrelease")){
                        newspaperTag = "0.newrelease_newspaper_paid";
                        reloadNewspaperPaid();
                        return;
                    }

                    int indexNew = newspaperTag.indexOf(".new.free");
                    if (indexNew != -1) {
                        newspaperTag = newspaperTag.substring(0, indexNew);
                        newspaperTag = newspaperTag+".new.paid";
                        loadTabWidget(newspaperTag, ContentType.NEWSPAPER.getIntValue());
                    }
                }
                break;
            case 5: //disney
                if(!disneyTag.isEmpty()){
                    if(disneyTag.toLowerCase().contains("newrelease")){
                        disneyTag = "0.newrelease_disney_paid";
                        reloadDisneyPaid();
                        return;
                    }

                    int indexNew = disneyTag.indexOf(".new.free");
                    if (indexNew != -1) {
                        disneyTag = disneyTag.substring(0, indexNew);
                        disneyTag = disneyTag+".new.paid";
                        loadTabWidget(disneyTag, ContentType.DISNEYBOOK.getIntValue());
                    }
                }
                break;
            case 6: //novel
                if(!novelTag.isEmpty()){
                    if(novelTag.toLowerCase().contains("newrelease")){
                        novelTag = "0.newrelease_novel_paid";
                        reloadNovelPaid();
                        return;
                    }
                    int indexNew = novelTag.indexOf(".new.free");
                    if (indexNew != -1) {
                        novelTag = novelTag.substring(0, indexNew);
                        novelTag = novelTag+".new.paid";
                        loadTabWidget(novelTag, ContentType.NOVEL.getIntValue());
                    }
                }
                break;
        }
    }

    /**
     * Mirror of onPaidSelected: a new-release tag switches to the free feed, and a ".new.paid"
     * category tag is cut and given ".new.free". For example, "abc.new.paid" becomes
     * "abc.new.free". The book branch uses loadBookFree, which behaves like the other free reload
     * methods.
     */
    @Override
    protected void onFreeSelected(int contentType) {
        switch (contentType){
            case 0: //magazine
                if(!magazineTag.isEmpty()){
                    if(magazineTag.toLowerCase().contains("newrelease")){
                        magazineTag = "0.newrelease_magazine_free";
                        reloadMagazineFree();
                        return;
                    }

                    int indexNew = magazineTag.indexOf(".new.paid");
                    if (indexNew != -1) {
                        magazineTag = magazineTag.substring(0, indexNew);
                        magazineTag = magazineTag+".new.free";
                        loadTabWidget(magazineTag, ContentType.MAGAZINE.getIntValue());
                    }
                }
                break;
            case 1: //book
                if(!bookTag.isEmpty()){
                    if(bookTag.toLowerCase().contains("newrelease")){
                        bookTag = "0.newrelease_book_free";
                        loadBookFree();
                        return;
                    }

                    int indexNew = bookTag.indexOf(".new.paid");
                    if (indexNew != -1) {
                        bookTag = bookTag.substring(0, indexNew);
                        bookTag = bookTag+".new.free";
                        loadTabWidget(bookTag, ContentType.BOOK.getIntValue());
                    }
                }
                break;
            case 2: //newspaper
                if(!newspaperTag.isEmpty()){
                    if(newspaperTag.toLowerCase().contains("newrelease")){
                        newspaperTag = "0.newrelease_newspaper_free";
                        reloadNewspaperFree();
                        return;
                    }

                    int indexNew = newspaperTag.indexOf(".new.paid");
                    if (indexNew != -1) {
                        newspaperTag = newspaperTag.substring(0, indexNew);
                        newspaperTag = newspaperTag+".new.free";
                        loadTabWidget(newspaperTag, ContentType.NEWSPAPER.getIntValue());
                    }
                }
                break;
            case 5: //disney
                if(!disneyTag.isEmpty()){
                    if(disneyTag.toLowerCase().contains("newrelease")){
                        disneyTag = "0.newrelease_disney_free";
                        reloadDisneyFree();
                        return;
                    }

                    int indexNew = disneyTag.indexOf(".new.paid");
                    if (indexNew != -1) {
                        disneyTag = disneyTag.substring(0, indexNew);
                        disneyTag = disneyTag+".new.free";
                        loadTabWidget(disneyTag, ContentType.DISNEYBOOK.getIntValue());
                    }
                }
                break;
            case 6: //novel
                if(!novelTag.isEmpty()){
                    if(novelTag.toLowerCase().contains("newrelease")){
                        novelTag = "0.newrelease_novel_free";
                        reloadNovelFree();
                        return;
                    }
                    int indexNew = novelTag.indexOf(".new.paid");
                    if (indexNew != -1) {
                        novelTag = novelTag.substring(0, indexNew);
                        novelTag = novelTag+".new.free";
                        loadTabWidget(novelTag, ContentType.NOVEL.getIntValue());
                    }
                }
                break;
        }
    }

    /**
     * priceType 0 selects paid and any other value selects free. The tab's tag is always reset to
     * the new-release tag, so a category chosen earlier is replaced by the new-release feed of the
     * chosen price. Tab types other than 0, 1, 2, 5 and 6 do nothing.
     */
    @Override
    protected void onPriceTypeChanged(final int priceType, final int tabType) {
        switch (tabType){
            case 0: //magazine
                if(priceType == 0){
                    magazineTag = "0.newrelease_magazine_paid";
                    reloadMagazinePaid();
                }else{
                    magazineTag = "0.newrelease_magazine_free";
                    reloadMagazineFree();
                }
                break;
            case 1: //book
                if(priceType == 0){
                    bookTag = "0.newrelease_book_paid";
                    reloadBookPaid();
                }else{
                    bookTag = "0.newrelease_book_free";
                    loadBookFree();
                }
                break;
            case 2: //newspaper
                if(priceType == 0){
                    newspaperTag = "0.newrelease_newspaper_paid";
                    reloadNewspaperPaid();
                }else{
                    newspaperTag = "0.newrelease_newspaper_free";
                    reloadNewspaperFree();
                }
                break;
            case 5: //disney
                if(priceType == 0){
                    disneyTag = "0.newrelease_disney_paid";
                    reloadDisneyPaid();
                }else{
                    disneyTag = "0.newrelease_disney_free";
                    reloadDisneyFree();
                }
                break;
            case 6: //novel
                if(priceType == 0){
                    novelTag = "0.newrelease_novel_paid";
                    reloadNovelPaid();
                }else{
                    novelTag = "0.newrelease_novel_free";
                    reloadNovelFree();
                }
                break;
        }
    }

    /**
     * Free book feed, also used as the book reload. Unlike the initial loads, it neither hides
     * progress nor sets a loaded flag or tag; callers set bookTag before calling it. A request
     * failure is silent.
     */
    private void loadBookFree(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookFree();
        spiceManager.execute(request, BOOK_FREE_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    bookResult = result;
                    bookWidgets = result.getResult().getSubListSubwidgets();
                    updateList(bookWidgets);
                }
            }
        });
    }

    /**
     * Paid book refetch used by the paid and price-type switches. It shares BOOK_PAID_KEY with
     * loadBookPaid, so within the cache duration it can return the same cached response.
     */
    private void reloadBookPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseBookPaid();
        spiceManager.execute(request, BOOK_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    bookResult = result;
                    bookWidgets = result.getResult().getSubListSubwidgets();
                    updateList(bookWidgets);
                }
            }
        });
    }

    /**
     * Paid magazine refetch. It shares its cache key with loadMagazinePaid, but unlike that method
     * it leaves contentType, progress and the loaded flag untouched.
     */
    private void reloadMagazinePaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazinePaid();
        spiceManager.execute(request, MAGAZINE_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    magazineResult = result;
                    magazineWidgets = result.getResult().getSubListSubwidgets();
                    updateList(magazineWidgets);
                }
            }
        });
    }

    /**
     * Free magazine feed, reached from onFreeSelected and onPriceTypeChanged after magazineTag has
     * been set to the free new-release tag.
     */
    private void reloadMagazineFree(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseMagazineFree();
        spiceManager.execute(request, MAGAZINE_FREE_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    magazineResult = result;
                    magazineWidgets = result.getResult().getSubListSubwidgets();
                    updateList(magazineWidgets);
                }
            }
        });
    }

    /**
     * Paid newspaper refetch, replacing the newspaper result and list; request failures are
     * silent, and invalid responses toast through isValidResult.
     */
    private void reloadNewspaperPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperPaid();
        spiceManager.execute(request, NEWSPAPER_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    newspaperResult = result;
                    newspaperWidgets = result.getResult().getSubListSubwidgets();
                    updateList(newspaperWidgets);
                }
            }
        });
    }

    /**
     * Free newspaper feed, cached under its own key so it never returns the paid newspaper
     * response.
     */
    private void reloadNewspaperFree(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNewspaperFree();
        spiceManager.execute(request, NEWSPAPER_FREE_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    newspaperResult = result;
                    newspaperWidgets = result.getResult().getSubListSubwidgets();
                    updateList(newspaperWidgets);
                }
            }
        });
    }

    /**
     * Paid Disney book refetch, sharing DISNEY_PAID_KEY with the initial load.
     */
    private void reloadDisneyPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyPaid();
        spiceManager.execute(request, DISNEY_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    disneyResult = result;
                    disneyWidgets = result.getResult().getSubListSubwidgets();
                    updateList(disneyWidgets);
                }
            }
        });
    }

    /**
     * Free Disney book feed, storing its response in the same Disney fields the paid feed uses.
     */
    private void reloadDisneyFree(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseDisneyFree();
        spiceManager.execute(request, DISNEY_FREE_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    disneyResult = result;
                    disneyWidgets = result.getResult().getSubListSubwidgets();
                    updateList(disneyWidgets);
                }
            }
        });
    }

    /**
     * Paid novel refetch, sharing NOVEL_PAID_KEY with loadNovelPaid.
     */
    private void reloadNovelPaid(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelPaid();
        spiceManager.execute(request, NOVEL_PAID_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    novelResult = result;
                    novelWidgets = result.getResult().getSubListSubwidgets();
                    updateList(novelWidgets);
                }
            }
        });
    }

    /**
     * Free novel feed, replacing novelResult and novelWidgets on a valid response.
     */
    private void reloadNovelFree(){
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestNewreleaseNovelFree();
        spiceManager.execute(request, NOVEL_FREE_KEY, AppConfig.CacheDuration.DEFAULT, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(Object object) {
                onResult((WidgetRequestResult)object);
            }

            public void onResult(WidgetRequestResult result) {
                if(isValidResult(result)){
                    novelResult = result;
                    novelWidgets = result.getResult().getSubListSubwidgets();
                    updateList(novelWidgets);
                }
            }
        });
    }

    /**
     * The WidgetListView and its header and footer listeners are created only on the first call.
     * Every call re-supplies the current widgets list and refreshes, so the view shows whatever
     * list setWidgets last stored.
     */
    @Override
    protected void setupWidgetView(View rootView) {
        if(widgetView == null) {
            widgetView = new WidgetListView(rootView, ResourceIds.LayoutIds.widget_list, false);
            widgetView.setHeaderListener(headerListener);
            widgetView.setFooterListener(footerListener);
        }

        widgetView.setItems(widgets);
        widgetView.refresh();
    }

    /**
     * Replaces the list reference without refreshing anything; the new list reaches the view only
     * on the next setupWidgetView call.
     */
    public void setWidgets(List<WidgetInfo> widgets) {
        this.widgets = widgets;
    }

    /**
     * The link is opened with this fragment's contentType field, together with the full items
     * list, the item's position and its mature-content flag.
     */
    public void openWidgetItem(WidgetInfo item, int contentType, String linkText, int position){
        ShopLinkHandler.openLink(item.getLinkUrl(), items, position, getActivity(), spiceManager, this.contentType, item.isMatureContent());
    }

    /**
     * Pages only the book, magazine and newspaper lists; for other content types no request is
     * made. position is the offset to fetch from and size is the page length.
     */
    public void loadMoreItems(int position, int size, int contentType){
        if(contentType == ContentType.BOOK.getIntValue())
            loadMoreBooks(position, size);
        else if(contentType == ContentType.MAGAZINE.getIntValue())
            loadMoreMagazines(position, size);
        else if(contentType == ContentType.NEWSPAPER.getIntValue())
            loadMoreNewspapers(position, size);
    }

    /**
     * Requests the page of sub-widgets for the current bookTag starting at position, without
     * caching. Any exception while reading the result, or a null or empty page, ends quietly
     * without a toast. A non-empty page is appended to bookWidgets and the list is refreshed.
     */
    private void loadMoreBooks(int position, int size){
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(bookTag, position, size);
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object object) {
                onSubResult((SubWidgetRequestResult)object);
            }

            public void onSubResult(SubWidgetRequestResult result) {
                List<WidgetInfo> subItems = null;
                try {
                    subItems = result.getResult();
                } catch (Exception ignore) {
                    return;
                }
                if (subItems != null) {
                    if (result.getResult().size() != 0) {
                        bookWidgets.addAll(result.getResult());
                        updateList(bookWidgets);
                    }
                }
            }
        });
    }

    /**
     * Same paging steps as loadMoreBooks, using magazineTag and appending to magazineWidgets.
     */
    private void loadMoreMagazines(int position, int size){
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(magazineTag, position, size);
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object object) {
                onSubResult((SubWidgetRequestResult)object);
            }

            public void onSubResult(SubWidgetRequestResult result) {
                List<WidgetInfo> subItems = null;
                try {
                    subItems = result.getResult();
                } catch (Exception ignore) {
                    return;
                }
                if (subItems != null) {
                    if (result.getResult().size() != 0) {
                        magazineWidgets.addAll(result.getResult());
                        updateList(magazineWidgets);
                    }
                }
            }
        });
    }

    /**
     * Same paging steps as loadMoreBooks, using newspaperTag and appending to newspaperWidgets.
     */
    private void loadMoreNewspapers(int position, int size){
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetSubWidgetInfo(newspaperTag, position, size);
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object object) {
                onSubResult((SubWidgetRequestResult)object);
            }

            public void onSubResult(SubWidgetRequestResult result) {
                List<WidgetInfo> subItems = null;
                try {
                    subItems = result.getResult();
                } catch (Exception ignore) {
                    return;
                }
                if (subItems != null) {
                    if (result.getResult().size() != 0) {
                        newspaperWidgets.addAll(result.getResult());
                        updateList(newspaperWidgets);
                    }
                }
            }
        });
    }

    /**
     * Builds the category tag from the inherited priceType: 0 appends ".new.paid" and any other
     * value appends ".new.free". For example, "abc" becomes "abc.new.paid" when priceType is 0.
     * The tag is then loaded for the current contentType.
     */
    @Override
    protected void onCategorySelected(String widgetTag) {
        if(priceType == 0) {
            widgetTag = widgetTag + ".new.paid";
            loadTabWidget(widgetTag, contentType);
        }else {
            widgetTag = widgetTag + ".new.free";
            loadTabWidget(widgetTag, contentType);
        }
    }

    /**
     * currentTab is set first because loadWidget's response is routed by it. The tag is stored in
     * the matching per-type field, so the paid/free switches and paging later use it, before the
     * widget is fetched. An unlisted tab type stores no tag, and its response matches no case in
     * loadWidget.
     */
    public void loadTabWidget(String widgetTag, int tabType) {
        currentTab = tabType;
        switch (tabType){
            case 0:
                magazineTag = widgetTag;
                refreshCurrentTab();
                break;
            case 1:
                bookTag = widgetTag;
                refreshCurrentTab();
                break;
            case 2:
                newspaperTag = widgetTag;
                refreshCurrentTab();
                break;
            case 5:
                disneyTag = widgetTag;
                refreshCurrentTab();
                break;
            case 6:
                novelTag = widgetTag;
                refreshCurrentTab();
                break;
        }

        loadWidget(widgetTag);
    }
}
