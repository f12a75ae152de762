/*
 * Holds one process-wide current user, by name and numeric id, and builds the user API calls of
 * the older library screens around it. Each call is a JsonCall whose URL comes from userUrl, which
 * uses the current user id and app code, from shopUserUrl, which uses a given user id, or from the
 * sign-in URL. Most calls are signed with the token Preferences holds. The inner API classes read
 * the outer userId and preferences, so updateUser or SessionManager.prepareSession must run before
 * any call that puts the current user in its URL. Methods taking a Context start their call at
 * once through call; the others return the call for the caller to execute.
 */
package melnevex.lib.task;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The current user of the older library screens and the user API calls made for them: wish list,
 * follows, item actions, redeeming, shop and Paysbuy purchases and sign-in. Calls run as ApiCalls
 * signed with the token saved in the preferences.
 */
public class ApiFactory {

    /**
     * The single instance, created by getInstance on first use and never replaced afterwards.
     */
    private static ApiFactory instance;

    private String userName;
    /**
     * Starts at -404, so URLs built before a user is set carry user/-404; updateUser and
     * SessionManager.prepareSession overwrite it.
     */
    private int userId = -404;
    private boolean testUser;
    private boolean remembered;
    /**
     * One loader, given this factory, and the same object is returned by all six AccountInfoLoader
     * getters below.
     */
    private final AccountInfoLoader accountInfoLoader = new AccountInfoLoader(this);
    private final Preferences preferences = new Preferences();
    private final ClientConfig clientConfig = new ClientConfig();
    private final UserApi userApi = new UserApi();
    private final FollowApi followApi = new FollowApi();
    private final PromotionApi promotionApi = new PromotionApi();
    private final ShopApi shopApi = new ShopApi();
    private final PaymentApi paymentApi = new PaymentApi();
    private final SubscriptionManager subscriptionManager = new SubscriptionManager();
    private final SessionManager sessionManager = new SessionManager();
    /**
     * Every field here is built once with the factory, so each getter hands out the same shared
     * object on every call.
     */
    private final ApiClient apiClient = new ApiClient();

    /**
     * Creates the instance lazily; synchronized so that two threads calling at once cannot create
     * two factories.
     */
    public static synchronized ApiFactory getInstance() {
        if (instance == null) instance = new ApiFactory();
        return instance;
    }

    /**
     * Makes the given user current; -404 stands for a user without an account number.
     */
    public void updateUser(String userName, int userId, boolean remembered) {
        // Leaves testUser untouched, while setCurrentUser leaves userId and remembered untouched,
        // so neither method clears what the other set.
        this.userName = userName;
        this.userId = userId;
        this.remembered = remembered;
    }

    public void setCurrentUser(String userName, boolean testUser) {
        this.userName = userName;
        this.testUser = testUser;
    }

    int getUserId() {
        return userId;
    }

    public AccountInfoLoader getAccountInfoLoader() {
        return accountInfoLoader;
    }

    public AccountInfoLoader getAccountInfo() {
        return accountInfoLoader;
    }

    public AccountInfoLoader getSession() {
        return accountInfoLoader;
    }

    public AccountInfoLoader getService() {
        return accountInfoLoader;
    }

    public AccountInfoLoader getCurrentUser() {
        return accountInfoLoader;
    }

    public AccountInfoLoader getUser() {
        return accountInfoLoader;
    }

    /**
     * getConfig, getClientConfig and getApiConfig all return the one ClientConfig; getPreferences
     * and getClient likewise share one Preferences.
     */
    public ClientConfig getConfig() {
        return clientConfig;
    }

    public ClientConfig getClientConfig() {
        return clientConfig;
    }

    public ClientConfig getApiConfig() {
        return clientConfig;
    }

    /**
     * The client of the library file and issue calls.
     */
    public ApiClient getApiClient() {
        return apiClient;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Preferences getClient() {
        return preferences;
    }

    /**
     * Read from AppConfigHolder on every call, so URLs use whatever app code it holds at that
     * moment.
     */
    public String getAppCode() {
        return AppConfigHolder.getInstance().getAppCode();
    }

    public String getAppId() {
        return AppConfigHolder.getInstance().getAppId();
    }

    public String getAppKey() {
        return AppConfig.APP_KEY;
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public FollowApi getFollowApi() {
        return followApi;
    }

    public FollowApi getFollowService() {
        return followApi;
    }

    public PromotionApi getPromotionApi() {
        return promotionApi;
    }

    public ShopApi getShopApi() {
        return shopApi;
    }

    public PaymentApi getPaymentApi() {
        return paymentApi;
    }

    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Signs in with user name and password.
     */
    public ApiCall<AuthenUserInfo> authenticate(String userName, String password) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("userName", userName);
        body.put("password", password);
        body.put("appCode", getAppCode());
        // No token is passed, since none is needed before signing in; the reply is parsed as
        // AuthenUserInfo.
        return new JsonCall<AuthenUserInfo>("POST", ApiUrls.getUserServiceUrl() + "auth/signin", body, AuthenUserInfo.class, null);
    }

    /**
     * The user API URL of the current user and app, followed by path.
     */
    String userUrl(String path) {
        // Example: userId 42, app code "abc" and path "/redeem" give the user service URL followed
        // by "user/42/app/abc/redeem".
        return ApiUrls.getUserServiceUrl() + "user/" + userId + "/app/" + getAppCode() + path;
    }

    <T> void call(Context context, JsonCall<T> call, final AccountInfoLoader.AccountInfoCallback<T> callback) {
        // Only onResult is overridden, so the result goes straight to the AccountInfoCallback and
        // onComplete is never reached, while onStart still runs the empty onStarted.
        // ApiCall.postResult delivers onResult on the main thread.
        call.setCallback(new ApiCallback<T>() {
            @Override
            public void onResult(Result<T> result) {
                callback.onResult(result);
            }
        });
        // The call is started here and is not handed back, so its result reaches the caller only
        // through the callback.
        call.execute(context);
    }

    /**
     * The shop's URL of a user of the app, followed by path.
     */
    String shopUserUrl(int userId, String path) {
        // Example: userId 7, app code "abc" and path "/follow/3/12" give the shop URL followed by
        // "v3/app/abc/user/7/follow/3/12".
        return ApiUrls.getShopV4Url() + "v3/app/" + getAppCode() + "/user/" + userId + path;
    }

    /**
     * Where the user's token is kept between runs.
     */
    public static class Preferences {

        /**
         * Looked up on every access through the context AppConfigHolder holds, so that context
         * must be set before any token is saved or read.
         */
        private SharedPreferences getStore() {
            return AppConfigHolder.getInstance().getContext().getSharedPreferences("api_factory", Context.MODE_PRIVATE);
        }

        public void saveToken(String token) {
            // apply writes to disk in the background, but getToken sees the new value at once.
            getStore().edit().putString("token", token).apply();
        }

        public String getToken() {
            // Null until a token has been saved, and calls built before then carry a null token.
            return getStore().getString("token", null);
        }
    }

    /**
     * The app's settings as the library screens need them. The library database is the signed-in
     * user's, named by the user id as the library sync writes it.
     */
    public class ClientConfig {

        public String getDatabaseName() {
            // The session's user id string is used as the name, so each signed-in user gets a
            // separate library database.
            return ServiceLocator.getInstance().getSession().getUserId();
        }

        public String getAppId() {
            return ApiFactory.this.getAppId();
        }

        public String getApiToken() {
            // This token comes from the session's client, not from the token saved in Preferences.
            return ServiceLocator.getInstance().getSession().getApiClient().getAccessToken();
        }

        /**
         * The PDF reader takes its settings from this config.
         */
        public Object getPdfReaderConfig() {
            // Returns this same ClientConfig, so the reader reads getDatabaseName, getAppId and
            // getApiToken from it.
            return this;
        }
    }

    /**
     * The user's wish list, and the follow buttons of a detail page: the item is the widget id of
     * the author, publisher or category ("12.author"); follow, unfollow, favorite and unfavorite
     * follow types 1 to 4 (as FollowManager numbers them), like, unlike, report and dismiss
     * unfollow them.
     */
    public class UserApi {

        public int getUserId() {
            // The outer current user id, the same one userUrl and wish put in their URLs.
            return userId;
        }

        public void addBookToWishlist(Context context, AccountInfoLoader.AccountInfoCallback<UserWishListInfo> callback, String code) {
            wish(context, "POST", ContentType.BOOK, callback, code);
        }

        public void removeBookFromWishlist(Context context, AccountInfoLoader.AccountInfoCallback<UserWishListInfo> callback, String code) {
            wish(context, "DELETE", ContentType.BOOK, callback, code);
        }

        public void addMagazineToWishlist(Context context, AccountInfoLoader.AccountInfoCallback<UserWishListInfo> callback, String code) {
            wish(context, "POST", ContentType.MAGAZINE, callback, code);
        }

        public void removeMagazineFromWishlist(Context context, AccountInfoLoader.AccountInfoCallback<UserWishListInfo> callback, String code) {
            wish(context, "DELETE", ContentType.MAGAZINE, callback, code);
        }

        private void wish(Context context, String method, ContentType type, AccountInfoLoader.AccountInfoCallback<UserWishListInfo> callback, String code) {
            // Uses the current user's id, while the follow methods below put the given
            // channelUserId in the URL. POST adds an entry and DELETE removes it; the path ends
            // with the content type's number and the code.
            call(context, new JsonCall<UserWishListInfo>(method, shopUserUrl(userId, "/wish/" + type.getIntValue() + "/" + code), null,
                    UserWishListInfo.class, preferences.getToken()), callback);
        }

        public void followItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            // Each of these eight methods forwards to FollowApi.follow with the method and type
            // shown, so channelUserId, not the current user, is the user in the shop URL.
            followApi.follow(context, "POST", 1, callback, itemUserId, channelUserId);
        }

        public void unfollowItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            followApi.follow(context, "POST", 2, callback, itemUserId, channelUserId);
        }

        public void favoriteItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            followApi.follow(context, "POST", 3, callback, itemUserId, channelUserId);
        }

        public void unfavoriteItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            followApi.follow(context, "POST", 4, callback, itemUserId, channelUserId);
        }

        public void likeItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            followApi.follow(context, "DELETE", 1, callback, itemUserId, channelUserId);
        }

        public void unlikeItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            followApi.follow(context, "DELETE", 2, callback, itemUserId, channelUserId);
        }

        public void reportItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            followApi.follow(context, "DELETE", 3, callback, itemUserId, channelUserId);
        }

        public void dismissItem(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String itemUserId, int channelUserId) {
            followApi.follow(context, "DELETE", 4, callback, itemUserId, channelUserId);
        }
    }

    /**
     * Following book categories, magazine categories, authors and publishers (follow types 1 to 4)
     * for the user of the given id.
     */
    public class FollowApi {

        /**
         * Each POST/DELETE pair shares one type number, as the method names pair them: 1 book, 2
         * magazine, 3 author, 4 publisher.
         */
        public void followBook(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "POST", 1, callback, id, userId);
        }

        public void unfollowBook(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "DELETE", 1, callback, id, userId);
        }

        public void followMagazine(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "POST", 2, callback, id, userId);
        }

        public void unfollowMagazine(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "DELETE", 2, callback, id, userId);
        }

        public void followAuthor(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "POST", 3, callback, id, userId);
        }

        public void unfollowAuthor(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "DELETE", 3, callback, id, userId);
        }

        public void followPublisher(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "POST", 4, callback, id, userId);
        }

        public void unfollowPublisher(Context context, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            follow(context, "DELETE", 4, callback, id, userId);
        }

        private void follow(Context context, String method, int type, AccountInfoLoader.AccountInfoCallback<UserFollowInfo> callback, String id, int userId) {
            // a widget id ("3.categories_book") is followed by its number
            String number = id.indexOf('.') < 0 ? id : id.substring(0, id.indexOf('.'));
            // Example: POST, type 3, id "12.author" and userId 7 give shopUserUrl(7,
            // "/follow/3/12"), while an id with no dot, such as "12", is used whole. id must not
            // be null, because indexOf is called on it.
            call(context, new JsonCall<UserFollowInfo>(method, shopUserUrl(userId, "/follow/" + type + "/" + number), null,
                    UserFollowInfo.class, preferences.getToken()), callback);
        }
    }

    /**
     * Redeeming promotion codes.
     */
    public class PromotionApi {

        public ApiCall<RedeemInfo> redeemPromotion(String code, String channel, String redeemType) {
            // Sends the same request as redeem, with the redeem type in the target field.
            return redeem(code, channel, redeemType);
        }

        /**
         * target: the redeem type or the user the code is redeemed for.
         */
        public ApiCall<RedeemInfo> redeem(String code, String channel, String target) {
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("redemptionCode", code);
            body.put("channel", channel);
            body.put("target", target);
            // The code goes in as redemptionCode to the current user's /redeem path, and the reply
            // is parsed as RedeemInfo.
            return new JsonCall<RedeemInfo>("POST", userUrl("/redeem"), body, RedeemInfo.class, preferences.getToken());
        }
    }

    /**
     * Buying a shop item with the user's balance.
     */
    public class ShopApi {

        public ApiCall<TokenRequest> purchase(String itemCode) {
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("itemCode", itemCode);
            // Posted to the current user's /purchase path with the saved token; the reply is
            // parsed as TokenRequest.
            return new JsonCall<TokenRequest>("POST", userUrl("/purchase"), body, TokenRequest.class, preferences.getToken());
        }
    }

    /**
     * Paysbuy payments; the reply names the payment page to open.
     */
    public class PaymentApi {

        public ApiCall<PaysbuyRequestInfo> purchaseItems(String accessToken, List<PayItemInfo> items) {
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("items", items);
            // Signed with the accessToken argument instead of the saved token; the items go in as
            // a list under "items".
            return new JsonCall<PaysbuyRequestInfo>("POST", userUrl("/paysbuy/request"), body, PaysbuyRequestInfo.class, accessToken);
        }

        public ApiCall<PaysbuyRequestInfo> purchaseItemsWithPrice(String accessToken, String totalPrice, List<PayItemInfo> items, String code) {
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("items", items);
            body.put("totalPrice", totalPrice);
            body.put("code", code);
            // Same endpoint and signing as purchaseItems, with totalPrice and code added next to
            // the items.
            return new JsonCall<PaysbuyRequestInfo>("POST", userUrl("/paysbuy/request"), body, PaysbuyRequestInfo.class, accessToken);
        }
    }

    /**
     * Keeps the user's subscriptions up to date.
     */
    public class SubscriptionManager {

        /**
         * Loads the subscriptions again; useCache answers from those already loaded.
         */
        public void refresh(boolean useCache) {
            // The flag is set on the loader that the AccountInfoLoader getters share, before the
            // load starts.
            accountInfoLoader.setCacheEnabled(useCache);
            // Loads with the app-wide context from AppConfigHolder. The callback ignores the list,
            // so any effect comes from the loader itself.
            accountInfoLoader.loadSubscriptions(AppConfigHolder.getInstance().getContext(), new SubscriptionCallback() {
                @Override
                public void onLoaded(List<UserSubscriptionInfo> subscriptions) {
                }
            });
        }
    }

    /**
     * Brings the current user in line with the signed-in session before library calls.
     */
    public class SessionManager {

        public void prepareSession() {
            if (AppConfigHolder.getInstance().getCurrentUser() != null) {
                // With no current user, userId keeps its old value; a user id that is not a
                // decimal int makes parseInt throw NumberFormatException.
                userId = Integer.parseInt(AppConfigHolder.getInstance().getCurrentUser().getUserId());
            }
        }
    }
}
