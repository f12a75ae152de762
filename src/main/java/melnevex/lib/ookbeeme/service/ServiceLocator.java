/*
 * Holds one lazily created instance that owns the current session and caches the request
 * factories. The first getInstance call builds the locator and restores a session at once.
 * startSession is where the session is swapped. It builds the ServiceSession, points the older
 * ApiFactory layer at the same user and token, and persists the client when asked to. The library,
 * widget, catalog and device getters create their object on the first call under the instance lock
 * and then reuse it. getContentService and getPurchaseService return a new object on every call.
 */
package melnevex.lib.ookbeeme.service;

import android.content.Context;

import evtetix.AuthManager;
import evtetix.api.UserProfile;
import melnevex.lib.ookbeeme.service.account.DeviceService;
import melnevex.lib.ookbeeme.service.audiobook.LibraryRequestFactory;
import melnevex.lib.ookbeeme.service.audiobook.WidgetRequestFactory;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogRequestFactory;
import melnevex.lib.ookbeeme.service.libraryapi.ClientLibraryAPIService;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.service.play.billing.PurchaseService;

/**
 * Process-wide access to the current session and the API facades. There is always a session: a
 * guest one, named as AuthManager names a user who has not signed in, until startSession replaces
 * it. The session accessors under their various names all return that one session, and the facade
 * accessors all return this locator.
 */
public class ServiceLocator {

    /**
     * Set once by getInstance, which is synchronized on the class, so two threads cannot both
     * build and restore a locator.
     */
    private static ServiceLocator instance;

    /**
     * Replaced as a whole by each startSession call. Callers that hold an older ServiceSession
     * keep the previous user and client.
     */
    private ServiceSession<ServiceClient> session;
    private ClientLibraryAPIService libraryService;
    private WidgetRequestFactory widgetRequestFactory;
    private DeviceService deviceService;
    private CatalogRequestFactory catalogRequestFactory;

    public static synchronized ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
            // Restoring inside the null check means the session is started only once per process,
            // before the instance is returned.
            instance.restoreSession();
        }
        return instance;
    }

    /** Starts the saved session if a client was kept, otherwise a guest session. */
    private void restoreSession() {
        Context context = AppConfigHolder.getInstance().getContext();
        // With no context nothing can be read, so the code falls through to a guest session.
        ApiClient saved = context != null ? ApiClient.load(context) : null;
        // The AuthManager profile supplies the name when the saved client has none. Otherwise it
        // supplies the id and name of the guest client.
        UserProfile profile = AuthManager.getInstance().getSession().getProfile();
        if (saved != null) {
            // remember is false and restored is true, so the client read back from storage is
            // neither marked nor written again.
            startSession(new UserSession(saved.getUserName() != null ? saved.getUserName() : profile.getUsername()), saved, false, true);
        } else {
            startSession(new UserSession(profile.getUsername()), ApiClient.guest(profile.getId(), profile.getUsername()), false, true);
        }
    }

    /**
     * Makes the given user the current one. With remember the client is kept, so the next start
     * restores it; restored marks a session that was read back from storage.
     */
    public void startSession(UserSession user, ApiClient client, boolean remember, boolean restored) {
        if (remember) {
            // Marking happens before the session is built, so the new session already sees a
            // remembered client.
            client.markRemembered();
        }
        session = new ServiceSession<ServiceClient>(user, client);
        // Every new session gets the same AppConfigHolder singleton.
        session.setConfiguration(getConfiguration());
        // the older API layer (ApiFactory) signs its calls as the current user too
        melnevex.lib.task.ApiFactory.getInstance().updateUser(user.getUserName(), client.getUserId(), remember);
        // Saving the token needs a context. Without one the ApiFactory preferences are left as
        // they were, although updateUser above has already run.
        if (AppConfigHolder.getInstance().getContext() != null) {
            melnevex.lib.task.ApiFactory.getInstance().getPreferences().saveToken(client.getAccessToken());
        }
        // A restored client already came from storage, so only a fresh remembered sign-in is
        // saved.
        if (remember && !restored) {
            client.save();
        }
    }

    public ServiceSession<ServiceClient> getSession() {
        return session;
    }

    public ServiceClient getClient() {
        // Goes through the current session, so the result changes after each startSession.
        return session.getClient();
    }

    public String getUserId() {
        return session.getUserId();
    }

    public ServiceClient.TokenApi getTokenService() {
        return session.getClient().getTokenApi();
    }

    public ServiceSession<ServiceClient> getUserManager() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getSessionManager() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getAccountManager() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getUserSession() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getUserService() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getAccountService() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getAuthService() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getSessionProvider() {
        return getSession();
    }

    public ServiceSession<ServiceClient> getAccount() {
        return getSession();
    }

    public AppConfigHolder getConfiguration() {
        return AppConfigHolder.getInstance();
    }

    public AppConfigHolder getConfigManager() {
        return AppConfigHolder.getInstance();
    }

    public ServiceLocator getServices() {
        return this;
    }

    public ServiceLocator getServiceManager() {
        return this;
    }

    public ServiceLocator getServiceFactory() {
        return this;
    }

    public ServiceLocator getServiceProvider() {
        return this;
    }

    public ServiceLocator getApiFactory() {
        return this;
    }

    public ServiceLocator getApiClient() {
        return this;
    }

    public ServiceLocator getApiClients() {
        return this;
    }

    public ServiceLocator getApiProvider() {
        return this;
    }

    public ServiceLocator getApiManager() {
        return this;
    }

    public ServiceLocator getApi() {
        return this;
    }

    public ServiceLocator getLibraryModule() {
        return this;
    }

    /**
     * Synchronized so that concurrent first calls share one service. The aliases below all return
     * this same instance.
     */
    public synchronized ClientLibraryAPIService getLibraryService() {
        if (libraryService == null) {
            libraryService = new ClientLibraryAPIService();
        }
        return libraryService;
    }

    public ClientLibraryAPIService getLibraryApi() {
        return getLibraryService();
    }

    public ClientLibraryAPIService getSkillLaneApi() {
        return getLibraryService();
    }

    public ClientLibraryAPIService getSkillLaneService() {
        return getLibraryService();
    }

    public ClientLibraryAPIService getBookLibraryApi() {
        return getLibraryService();
    }

    public ClientLibraryAPIService getUserApi() {
        return getLibraryService();
    }

    public synchronized WidgetRequestFactory getWidgetRequestFactory() {
        if (widgetRequestFactory == null) {
            widgetRequestFactory = new WidgetRequestFactory();
        }
        return widgetRequestFactory;
    }

    public synchronized CatalogRequestFactory getCatalogApi() {
        if (catalogRequestFactory == null) {
            catalogRequestFactory = new CatalogRequestFactory();
        }
        return catalogRequestFactory;
    }

    public WidgetRequestFactory getWidgetFactory() {
        return getWidgetRequestFactory();
    }

    public synchronized DeviceService getDeviceService() {
        if (deviceService == null) {
            deviceService = new DeviceService();
        }
        return deviceService;
    }

    public LibraryRequestFactory getContentService() {
        // Returns a new factory on each call, unlike the cached getters.
        return new LibraryRequestFactory();
    }

    public PurchaseService getPurchaseService() {
        // Also returns a new object on each call; getPurchases delegates here.
        return new PurchaseService();
    }

    public PurchaseService getPurchases() {
        return getPurchaseService();
    }
}
