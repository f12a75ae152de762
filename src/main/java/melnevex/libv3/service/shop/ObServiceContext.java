/*
 * Each public method turns its arguments into a shop URL and wraps it in a request object. Widget
 * lookups go through ObGetWidgetV2 with the hide-mature flag taken from the current user's
 * setting; other reads and writes go through the private get and post helpers, and calls that need
 * the signed-in user pass through authorize, which attaches the account's access token. URLs start
 * from getShopUrl, which joins the shop host with an app code, usually AppConfig.APP_CODE. The
 * user id and token are read when a request is built, so a request keeps the account values of
 * that moment. The one method that runs a request itself also stores the audio widget's id and
 * link in AppConfig.
 */
package melnevex.libv3.service.shop;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.BookDetailLoader;
import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;
import melnevex.lib.ookbeeme.service.audiobook.WidgetRequestFactory;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.response.ItemUrlResponse;

/**
 * Builds the requests of the v3 shop API. Each method only builds a request; it is sent when the
 * caller hands it to a SpiceManager.
 *
 * Shop lists are widgets addressed by id; the fixed lists (feature pages, top sellers, new
 * releases, categories, browse pages) have predefined ids starting with "0.".
 */
public class ObServiceContext {

    /**
     * Shared object handed out by getInstance; createInstance replaces it with a new one.
     */
    private static ObServiceContext instance;

    /**
     * Set only by createInstance, so an instance made by getInstance alone has a null context.
     */
    private Context context;

    /**
     * Creates the instance on the first call and returns that same object on later calls until
     * createInstance replaces it.
     */
    public static ObServiceContext getInstance() {
        if (instance == null) {
            instance = new ObServiceContext();
        }
        return instance;
    }

    /**
     * Starts over with a context of the given component, e.g. a service running without the
     * activity.
     */
    public static void createInstance(Context context) {
        // Always builds a fresh instance, so code that kept the previous one keeps the previous
        // context.
        instance = new ObServiceContext();
        instance.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * ".../v3/app/{appCode}/" on the shop host.
     */
    private String getShopUrl(String appCode) {
        // The app code is inserted unencoded; for app code "X" the result is getShopV4Url()
        // followed by "v3/app/X/".
        return ApiUrls.getShopV4Url() + "v3/app/" + appCode + "/";
    }

    private String getShopUrl() {
        // Default for every method that does not take an explicit app code.
        return getShopUrl(AppConfig.APP_CODE);
    }

    private ApiClient getApiClient() {
        // Read anew on each call, so every request built uses the account of the current session;
        // a session must hold an account at that point.
        return ServiceLocator.getInstance().getUserSession().getAccount().getApiClient();
    }

    private String getUserUrl() {
        // The signed-in user's id is inserted unencoded, so for user 42 this gives the shop URL
        // followed by "user/42/".
        return getShopUrl() + "user/" + getApiClient().getUserId() + "/";
    }

    /**
     * False when there is no current user; otherwise the stored mature-content setting of that
     * user.
     */
    private boolean shouldHideMature() {
        boolean hideMature = false;
        // Checked when a widget request is built, not when it is sent, so a changed setting
        // affects only requests built afterwards.
        if (AppConfigHolder.getInstance().getCurrentUser() != null) {
            hideMature = LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getInstance().getCurrentUser());
        }
        return hideMature;
    }

    /**
     * Generic GET helper: an anonymous BaseRestService whose network step reads the URL into
     * resultClass.
     */
    private <T> BaseRestService<T> get(String url, final Class<T> resultClass) {
        return new BaseRestService<T>(url, resultClass, AppConfig.APP_CODE) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                // URI.create hands the string to the rest template unchanged, so the escapes
                // already added by Uri.encode are not escaped a second time. A malformed URL
                // throws here, when the request runs, not when it is built.
                return getCustomHeaderRest().getForObject(URI.create(getUrl()), resultClass);
            }
        };
    }

    /**
     * POST helper: like get, but sends body as the request entity; body is captured by reference,
     * so it is what the map holds when the request runs.
     */
    private <T> BaseRestService<T> post(String url, final Object body, final Class<T> resultClass) {
        return new BaseRestService<T>(url, resultClass, AppConfig.APP_CODE) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().postForObject(URI.create(getUrl()), body, resultClass);
            }
        };
    }

    /**
     * Sends the signed-in user's access token with the request.
     */
    private <T> BaseRestService<T> authorize(BaseRestService<T> request) {
        // The token is read once, at build time; this sets it on the given request and returns
        // that same object so calls can wrap the helpers inline.
        request.setAuthorzieToken(getApiClient().getAccessToken());
        request.setTokenVersion(2);
        return request;
    }

    private String page(int start, int length) {
        // For example, page(20, 10) gives "start=20&length=10"; values are not checked, so
        // negative numbers pass through as written.
        return "start=" + start + "&length=" + length;
    }

    //******************************
    //********** Widgets ***********
    //******************************

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestGetWidgetByID(String widgetId) {
        // Uri.encode leaves letters, digits and "_-!.~'()*" as they are, so "0.feature_book" goes
        // out unchanged while characters such as "/" or "," are escaped. The HideMature header
        // comes from shouldHideMature.
        return new ObGetWidgetV2<WidgetRequestResult>(getShopUrl() + "widget/" + Uri.encode(widgetId),
                WidgetRequestResult.class, AppConfig.APP_CODE, shouldHideMature());
    }

    public SpringAndroidSpiceRequest<SubWidgetRequestResult> requestGetSubWidgetInfo(String widgetId, int start, int length) {
        // For widget "abc", start 0 and length 20 the path ends in
        // "widget/abc/subwidgets?start=0&length=20".
        return new ObGetWidgetV2<SubWidgetRequestResult>(getShopUrl() + "widget/" + Uri.encode(widgetId) + "/subwidgets?" + page(start, length),
                SubWidgetRequestResult.class, AppConfig.APP_CODE, shouldHideMature());
    }

    /**
     * This and each fixed-list method below pass a predefined id to requestGetWidgetByID, so they
     * share its encoding and HideMature header and carry no token.
     */
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureBook() {
        return requestGetWidgetByID("0.feature_book");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureMagazine() {
        return requestGetWidgetByID("0.feature_magazine");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureNewspaper() {
        return requestGetWidgetByID("0.feature_newspaper");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureDisney() {
        return requestGetWidgetByID("0.feature_disney");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerBookPaid() {
        return requestGetWidgetByID("0.topseller_book_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerBookFree() {
        return requestGetWidgetByID("0.topseller_book_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerMagazinePaid() {
        return requestGetWidgetByID("0.topseller_magazine_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerMagazineFree() {
        return requestGetWidgetByID("0.topseller_magazine_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNewspaperPaid() {
        return requestGetWidgetByID("0.topseller_newspaper_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNewspaperFree() {
        return requestGetWidgetByID("0.topseller_newspaper_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerDisneyBookPaid() {
        return requestGetWidgetByID("0.topseller_disney_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerDisneyBookFree() {
        return requestGetWidgetByID("0.topseller_disney_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNovelPaid() {
        return requestGetWidgetByID("0.topseller_novel_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNovelFree() {
        return requestGetWidgetByID("0.topseller_novel_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseBookPaid() {
        return requestGetWidgetByID("0.newrelease_book_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseBookFree() {
        return requestGetWidgetByID("0.newrelease_book_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseMagazinePaid() {
        return requestGetWidgetByID("0.newrelease_magazine_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseMagazineFree() {
        return requestGetWidgetByID("0.newrelease_magazine_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNewspaperPaid() {
        return requestGetWidgetByID("0.newrelease_newspaper_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNewspaperFree() {
        return requestGetWidgetByID("0.newrelease_newspaper_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseDisneyPaid() {
        return requestGetWidgetByID("0.newrelease_disney_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseDisneyFree() {
        return requestGetWidgetByID("0.newrelease_disney_free");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNovelPaid() {
        return requestGetWidgetByID("0.newrelease_novel_paid");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNovelFree() {
        return requestGetWidgetByID("0.newrelease_novel_free");
    }

    /**
     * The category groups; each sub-widget is one group ("0.categories.books", ...). Signed, so the
     * categories carry the user's isFollow flags.
     */
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestCategories() {
        // The cast holds because requestGetWidgetByID builds an ObGetWidgetV2, a BaseRestService;
        // authorize then sets the token on that same object. If requestGetWidgetByID ever returned
        // another request type, this cast would throw ClassCastException.
        return authorize((ObGetWidgetV2<WidgetRequestResult>) requestGetWidgetByID("0.categories"));
    }

    /**
     * The categories the top-seller and new-release pages offer as filters.
     */
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestCategoriesTop() {
        // Unlike requestCategories this one is not authorized, so it carries no token.
        return requestGetWidgetByID("0.categories.top");
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseBookAuthor() {
        // The browse pages are authorized the same way as requestCategories.
        return authorize((ObGetWidgetV2<WidgetRequestResult>) requestGetWidgetByID("0.browse.book.author"));
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseBookPublisher() {
        return authorize((ObGetWidgetV2<WidgetRequestResult>) requestGetWidgetByID("0.browse.book.publisher"));
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseMagazineTitle() {
        return authorize((ObGetWidgetV2<WidgetRequestResult>) requestGetWidgetByID("0.browse.magazine.title"));
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseMagazinePublisher() {
        return authorize((ObGetWidgetV2<WidgetRequestResult>) requestGetWidgetByID("0.browse.magazine.publisher"));
    }

    public SpringAndroidSpiceRequest<GetPromotionRequestResult> requestGetPromotionInfo(String widgetId, int start, int length) {
        // Built with plain get, so unlike requestGetWidgetByID it sends no HideMature header and
        // no token.
        return get(getShopUrl() + "widget/" + Uri.encode(widgetId) + "/promotions?" + page(start, length), GetPromotionRequestResult.class);
    }

    //******************************
    //*********** Audio ************
    //******************************

    /**
     * A full URL is used as given, a path ("/app/...") is taken on the audio catalogue host, and
     * anything else is a widget id of the shop.
     */
    private String getAudioWidgetUrl(String linkOrId) {
        if (linkOrId.startsWith("http")) {
            return linkOrId;
        }
        if (linkOrId.startsWith("/")) {
            // For example "/app/x/audio" becomes getAudioCatalogServiceUrl() followed by
            // "/app/x/audio".
            return ApiUrls.getAudioCatalogServiceUrl() + linkOrId;
        }
        // A bare id such as "12" becomes the shop URL followed by "audio/widget/12".
        return getShopUrl() + "audio/widget/" + Uri.encode(linkOrId);
    }

    public SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> requestAudioWidget(String linkOrId) {
        return get(getAudioWidgetUrl(linkOrId), ObAudioWidgetCoreRequestResult.class);
    }

    public SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> requestAudioWidget(String linkOrId, int start, int length) {
        String url = getAudioWidgetUrl(linkOrId);
        // The page goes after "&" when the URL already has a query and after "?" otherwise:
        // "...?type=1" becomes "...?type=1&start=0&length=20". A "?" inside an id is escaped to
        // %3F by Uri.encode, so only a real query counts.
        return get(url + (url.contains("?") ? "&" : "?") + page(start, length), ObAudioWidgetCoreRequestResult.class);
    }

    /**
     * Reads the audio widget of the shop ("0.feature_audio") and keeps its id and link in the app config,
     * then tells the listener.
     */
    public void startGetAudioWidgetPackage(SpiceManager spiceManager, final RequestListener listener) {
        // Unlike the other methods, this one builds and runs the request at once on the given
        // SpiceManager.
        spiceManager.execute(requestGetWidgetByID("0.feature_audio"), new RequestListener<WidgetRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure is passed on unchanged and leaves the stored AppConfig values as they
                // were.
                listener.onRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(WidgetRequestResult result) {
                // A null answer or null inner result keeps the previous AppConfig values, yet the
                // listener is still told of success below.
                if (result != null && result.getResult() != null) {
                    AppConfig.audioWidgetId = result.getResult().getId();
                    AppConfig.audioWidgetLink = result.getResult().getLinkUrl();
                }
                // Called after the fields are stored, so the listener can already read
                // AppConfig.audioWidgetId and audioWidgetLink.
                listener.onRequestSuccess(result);
            }
        });
    }

    /**
     * An audio path ("/app/{appCode}/audio/{id}") or full URL is read as given; a bare id is an
     * audio of this app.
     */
    public SpringAndroidSpiceRequest<BookDetailResponse> requestAudioWidgetDetail(String pathOrId) {
        // Same prefix rules as getAudioWidgetUrl, but the result is a BookDetailLoader instead of
        // a shop GET.
        if (pathOrId.startsWith("http")) {
            return new BookDetailLoader(pathOrId);
        }
        if (pathOrId.startsWith("/")) {
            return new BookDetailLoader(ApiUrls.getAudioCatalogServiceUrl() + pathOrId);
        }
        // A bare id is looked up under this app's code.
        return requestAudioWidgetDetailByAudioId(pathOrId, AppConfig.APP_CODE);
    }

    public SpringAndroidSpiceRequest<BookDetailResponse> requestAudioWidgetDetailByAudioId(String audioId, String appCode) {
        // A new factory is made on each call.
        return new WidgetRequestFactory().getAudio(appCode, audioId);
    }

    //******************************
    //********* Item infos *********
    //******************************

    public SpringAndroidSpiceRequest<BookRequestResult> requestBookInfos(String code) {
        // Wraps the single code in a one-element list so both overloads build the same URL.
        List<String> codes = new ArrayList<String>();
        codes.add(code);
        return requestBookInfos(codes);
    }

    public SpringAndroidSpiceRequest<BookRequestResult> requestBookInfos(List<String> codes) {
        // Codes are joined with commas and then escaped, so ["A1", "B2"] gives
        // "books?codes=A1%2CB2"; URI.create keeps the %2C as is. An empty list gives "codes=".
        return get(getShopUrl() + "books?codes=" + Uri.encode(TextUtils.join(",", codes)), BookRequestResult.class);
    }

    public SpringAndroidSpiceRequest<MagazineIssueRequestResult> requestMagazineIssueInfo(String code) {
        List<String> codes = new ArrayList<String>();
        codes.add(code);
        return requestMagazineIssueInfo(codes);
    }

    public SpringAndroidSpiceRequest<MagazineIssueRequestResult> requestMagazineIssueInfo(List<String> codes) {
        // Same joining and escaping as requestBookInfos, on the magazineissues path.
        return get(getShopUrl() + "magazineissues?codes=" + Uri.encode(TextUtils.join(",", codes)), MagazineIssueRequestResult.class);
    }

    public SpringAndroidSpiceRequest<MagazineRequestResult> requestMagazineInfo(String code) {
        // Takes one code only; any comma inside it is escaped like any other character.
        return get(getShopUrl() + "magazines?codes=" + Uri.encode(code), MagazineRequestResult.class);
    }

    /**
     * The books of one author.
     */
    public SpringAndroidSpiceRequest<MetaBookRequestResult> requestMetaBook(String author, int start, int length) {
        // The author name is escaped, so "A B" is sent as "A%20B", and the page follows after "&".
        return get(getShopUrl() + "books/meta?author=" + Uri.encode(author) + "&" + page(start, length), MetaBookRequestResult.class);
    }

    public SpringAndroidSpiceRequest<MetaMagazineIssueRequestResult> requestMetaMagazineIssue(String magazineCode, int start, int length) {
        // The magazine code is escaped into the path and the page forms the whole query.
        return get(getShopUrl() + "magazine/" + Uri.encode(magazineCode) + "/issues/meta?" + page(start, length), MetaMagazineIssueRequestResult.class);
    }

    public SpringAndroidSpiceRequest<ListBookRelateResult> requestDetailRelatedBook(int start, int length, String code) {
        // Note the argument order: start and length come before the code.
        return get(getShopUrl() + "book/" + Uri.encode(code) + "/related?" + page(start, length), ListBookRelateResult.class);
    }

    public SpringAndroidSpiceRequest<ItemUrlResponse> requestItemUrl(int contentType, String key) {
        // contentType goes into the path as a plain number; only the key is escaped.
        return get(getShopUrl() + "item/" + contentType + "/" + Uri.encode(key) + "/url", ItemUrlResponse.class);
    }

    //******************************
    //**** Ratings, reviews, chat ***
    //******************************

    public SpringAndroidSpiceRequest<ItemRatingRequestResult> requestItemRating(int contentType, String code) {
        // Same item path form as requestItemUrl, ending in "/rating".
        return get(getShopUrl() + "item/" + contentType + "/" + Uri.encode(code) + "/rating", ItemRatingRequestResult.class);
    }

    public SpringAndroidSpiceRequest<ItemChatRequestResult> requestItemChat(String code, int seed, int limit, int contentType) {
        // This list is paged by seed and limit rather than by page(), so it takes no start or
        // length.
        return get(getShopUrl() + "item/" + contentType + "/" + Uri.encode(code) + "/chat?seed=" + seed + "&limit=" + limit, ItemChatRequestResult.class);
    }

    public SpringAndroidSpiceRequest<Object> requestObSubmitReview(int contentType, String contentId, String userId, String title, int rating, String body) {
        // The review travels as a map whose keys match the field names of ReviewInfo; rating is
        // boxed to an Integer.
        Map<String, Object> review = new HashMap<String, Object>();
        review.put("userId", userId);
        review.put("title", title);
        review.put("rating", rating);
        review.put("body", body);
        // The answer is read as a plain Object, so callers get no typed result, and the request
        // carries the token.
        return authorize(post(getShopUrl() + "item/" + contentType + "/" + Uri.encode(contentId) + "/review", review, Object.class));
    }

    public SpringAndroidSpiceRequest<Object> requestObSubmitChat(int contentType, String contentId, String userId, String body, String quoteId) {
        // quoteId may be null; HashMap accepts a null value.
        Map<String, Object> chat = new HashMap<String, Object>();
        chat.put("userId", userId);
        chat.put("body", body);
        chat.put("quoteId", quoteId);
        // Authorized POST to the item's chat path, mirroring requestObSubmitReview.
        return authorize(post(getShopUrl() + "item/" + contentType + "/" + Uri.encode(contentId) + "/chat", chat, Object.class));
    }

    //******************************
    //****** Wish list, follow *****
    //******************************

    public SpringAndroidSpiceRequest<ObIsUerWishRequestResult> requestGetIsUserWishInfo(int contentType, String code) {
        // Uses getUserUrl, so the check is always for the signed-in user, unlike the wish-list
        // methods below that take a userId.
        return authorize(get(getUserUrl() + "wish/" + contentType + "/" + Uri.encode(code), ObIsUerWishRequestResult.class));
    }

    public SpringAndroidSpiceRequest<GetUserWishBookInfoResult> requestGetUserWishBookInfo(int start, int length, String userId, int sortType, boolean containUnreleased) {
        // The booleans print as "true" or "false"; start 0, length 20, sort 1 and true give
        // "wish/books?start=0&length=20&sort=1&containUnreleased=true". userId is inserted
        // unencoded.
        return authorize(get(getShopUrl() + "user/" + userId + "/wish/books?" + page(start, length)
                + "&sort=" + sortType + "&containUnreleased=" + containUnreleased, GetUserWishBookInfoResult.class));
    }

    public SpringAndroidSpiceRequest<GetUserWishMagazineInfoResult> requestGetUserWishMagazineInfo(int start, int length, String userId, int sortType, boolean containUnreleased) {
        // Same query as requestGetUserWishBookInfo, on the magazines path.
        return authorize(get(getShopUrl() + "user/" + userId + "/wish/magazines?" + page(start, length)
                + "&sort=" + sortType + "&containUnreleased=" + containUnreleased, GetUserWishMagazineInfoResult.class));
    }

    /**
     * What the user follows, of the given types (1 book category, 2 magazine category, 3 author,
     * 4 publisher).
     */
    public SpringAndroidSpiceRequest<GetUserFollowRequestResult> requestGetUserFollowInfo(List<Byte> types) {
        // TextUtils.join writes each Byte through toString, so [1, 3] gives "types=1,3" with the
        // commas left raw; an empty list gives "types=".
        return authorize(get(getUserUrl() + "follow?types=" + TextUtils.join(",", types), GetUserFollowRequestResult.class));
    }

    //******************************
    //*** Free items, Google Play ***
    //******************************

    /**
     * Succeeds only when the book is free in the app of appCode.
     */
    public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestMelnevexMeFreeForBook(String code, String appCode) {
        // The path uses the given appCode, while the request itself is still built with
        // AppConfig.APP_CODE; no token is sent.
        return get(getShopUrl(appCode) + "book/" + Uri.encode(code) + "/mefree", ObMeFreeRequestResult.class);
    }

    /**
     * Succeeds only when the magazine issue is free in the app of appCode.
     */
    public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestGetMelnevexMeFree(String code, String appCode) {
        // Same free check as requestMelnevexMeFreeForBook, on the magazineissue path.
        return get(getShopUrl(appCode) + "magazineissue/" + Uri.encode(code) + "/mefree", ObMeFreeRequestResult.class);
    }

    /**
     * Succeeds only when the audio book is free in the app of appCode.
     */
    public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestMelnevexMeFreeForAudio(String audioId, String appCode) {
        // Same free check, on the audio path of the given app.
        return get(getShopUrl(appCode) + "audio/" + Uri.encode(audioId) + "/mefree", ObMeFreeRequestResult.class);
    }

    public SpringAndroidSpiceRequest<CanPurchaseProductGooglePlayRequestResult> requestCanPurchaseProductGooglePlay(String purchaseCode) {
        // Uses the signed-in user's path and token; the purchase code is escaped into the path.
        return authorize(get(getUserUrl() + "googleplay/" + Uri.encode(purchaseCode) + "/canpurchase", CanPurchaseProductGooglePlayRequestResult.class));
    }

    /**
     * Reserves the one-price purchase of the content for the user; the answer's value says whether
     * the purchase may start.
     */
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestPreparePurchaseOnePriceGooglePlay(int userId, String purchaseCode, String contentId) {
        // userId comes from the caller and is inserted unencoded; the body is an empty map and the
        // request carries the token.
        return authorize(post(getShopUrl() + "user/" + userId + "/googleplay/" + Uri.encode(purchaseCode)
                + "/oneprice/" + Uri.encode(contentId) + "/prepare", new HashMap<String, Object>(), ValueBooleanCore.class));
    }
}
