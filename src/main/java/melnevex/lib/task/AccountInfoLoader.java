/*
 * Holds the state of the signed-in user's account around an ApiFactory, which supplies the user
 * id, token and API calls. The user id, as a string, is the center code that names the bookmark
 * store, the issue stores and the completed-code stores, so each user keeps separate local data.
 * Subscriptions are fetched once and then served from the SubscriptionSource cache while caching
 * is on, whereas the account profile is requested on every load. It also creates the magazine
 * loaders, passing them the factory or itself.
 */
package melnevex.lib.task;

import android.content.Context;

import java.util.List;

import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.task.cache.IssueCodeStore;
import melnevex.lib.task.store.IssueStore;
import melnevex.lib.v3.config.AppConfigHolder;

import org.codehaus.jackson.map.type.TypeFactory;

import renvarex.CachedMagazineIssueLoader;
import renvarex.RemoteMagazineIssueLoader;

/**
 * The signed-in user's account: its info from the user API, its subscriptions, and the stores and
 * loaders of its library. Everything it keeps on the device is filed under the user's center code.
 */
public class AccountInfoLoader {

    /**
     * Hears the outcome of an account call.
     */
    public interface AccountInfoCallback<T> {
        void onResult(Result<T> result);
    }

    private final ApiFactory factory;
    private AccountInfo accountInfo;
    private BookmarkStore bookmarkStore;
    private final SubscriptionSource subscriptionSource = new SubscriptionSource();
    private boolean cacheEnabled = true;
    /**
     * Set only after a successful response with non-null data; loadSubscriptions checks it
     * together with cacheEnabled to skip the network.
     */
    private boolean subscriptionsLoaded;

    AccountInfoLoader(ApiFactory factory) {
        this.factory = factory;
    }

    public int getUserId() {
        return factory.getUserId();
    }

    /**
     * The key of the user's files and database on the device.
     */
    public String centerCode() {
        // For example, user id 42 gives center code "42", so the issue store for mode 1 is named
        // "issues_42_1".
        return String.valueOf(getUserId());
    }

    /**
     * The library views write here what their loaders read under the center code.
     */
    public String getDatabaseName() {
        return centerCode();
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Loads the account info of the user from the user API.
     */
    public void load(Context context, final AccountInfoCallback<AccountInfo> callback) {
        factory.call(context, new JsonCall<AccountInfo>("GET", ApiUrls.getUserServiceUrl() + "user/" + getUserId() + "/profile", null, AccountInfo.class,
                factory.getPreferences().getToken()), callback);
    }

    public boolean hasBookmarkStore() {
        return bookmarkStore != null;
    }

    public BookmarkStore getBookmarkStore() {
        // Created on first use and then kept, so every caller shares one store named by the center
        // code.
        if (bookmarkStore == null) {
            bookmarkStore = new BookmarkStore(getContext(), getDatabaseName());
        }
        return bookmarkStore;
    }

    public IssueStore getIssueStore(int mode) {
        // Each call builds a new store object, named by joining prefix, center code and mode.
        return new IssueStore(getContext(), "issues_" + centerCode() + "_" + mode);
    }

    public IssueStore getCompletedIssueStore(int mode) {
        return new IssueStore(getContext(), "completed_" + centerCode() + "_" + mode);
    }

    public IssueCodeStore getCompletedStore(int mode) {
        return new IssueCodeStore(getContext(), "completed_codes_" + centerCode() + "_" + mode);
    }

    public List<UserSubscriptionInfo> getSubscriptions() {
        return subscriptionSource.getCache().getData();
    }

    public SubscriptionSource getSubscriptionSource() {
        return subscriptionSource;
    }

    /**
     * With the cache on, loadSubscriptions answers from the subscriptions already loaded.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void loadSubscriptions(Context context, final SubscriptionCallback callback) {
        // With the cache on and a load already done, the callback runs at once with the cached
        // list and no request is made.
        if (cacheEnabled && subscriptionsLoaded) {
            callback.onLoaded(getSubscriptions());
            return;
        }
        JsonCall<List<UserSubscriptionInfo>> call = new JsonCall<List<UserSubscriptionInfo>>("GET", factory.userUrl("/subscriptions"), null,
                TypeFactory.defaultInstance().constructCollectionType(List.class, UserSubscriptionInfo.class), factory.getPreferences().getToken());
        call.setCallback(new ApiCallback<List<UserSubscriptionInfo>>() {
            @Override
            public void onResult(Result<List<UserSubscriptionInfo>> result) {
                // A failed call or null data leaves the cache and the loaded flag unchanged; the
                // callback still runs, with whatever the cache held before.
                if (result.isSuccess() && result.getData() != null) {
                    subscriptionSource.setSubscriptions(result.getData());
                    subscriptionsLoaded = true;
                }
                callback.onLoaded(getSubscriptions());
            }
        });
        call.execute(context);
    }

    public CachedMagazineIssueLoader createMagazineLoader(Context context) {
        CachedMagazineIssueLoader loader = new CachedMagazineIssueLoader(factory);
        loader.setContext(context);
        return loader;
    }

    public RemoteMagazineIssueLoader createLibraryLoader(Context context, String bookshelfCode, String sortBy, int pageSize, int offset) {
        // Unlike the magazine loader, this one is given the account object itself, along with the
        // shelf, sort and paging values.
        RemoteMagazineIssueLoader loader = new RemoteMagazineIssueLoader(this, bookshelfCode, sortBy, pageSize, offset);
        loader.setContext(context);
        return loader;
    }

    private Context getContext() {
        return AppConfigHolder.getInstance().getContext();
    }
}
