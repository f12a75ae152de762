/*
 * Ties a user, that user's ApiClient and a ServiceClient together, and the constructor wires all
 * three. The many accessors are aliases that return the session itself, the user or the user's
 * client. Login state and the loaded profile are read from and written to the ApiClient, so
 * replacing the client on the user changes them too.
 */
package melnevex.lib.ookbeeme.service;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.request.AccountData;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * A session: the user it runs for, that user's client and the service client its requests go
 * through. A guest session has a user but no token, so isLoggedIn is false.
 */
public class ServiceSession<T extends ServiceClient> {

    private final UserSession user;
    private final T client;
    private AppConfigHolder configuration;

    @SuppressWarnings("unchecked")
    public ServiceSession(UserSession user, ApiClient apiClient) {
        this.user = user;
        user.setClient(apiClient);
        this.client = (T) new ServiceClient(this);
    }

    public void setConfiguration(AppConfigHolder configuration) {
        this.configuration = configuration;
    }

    public T getClient() {
        return client;
    }

    public boolean isLoggedIn() {
        // Either a token object or an access token is enough. A client with neither reports false.
        return user.getClient().getToken() != null || user.getClient().getAccessToken() != null;
    }

    public boolean isSignedIn() {
        return isLoggedIn();
    }

    public boolean isReady() {
        return isLoggedIn();
    }

    public boolean isActive() {
        return isLoggedIn();
    }

    public ServiceSession<T> getSession() {
        return this;
    }

    public ServiceSession<T> getAccountManager() {
        return this;
    }

    public ServiceSession<T> getUserContext() {
        return this;
    }

    public ServiceSession<T> getCache() {
        return this;
    }

    public ServiceSession<T> getDevice() {
        return this;
    }

    public UserSession getAccount() {
        return user;
    }

    public UserSession getCurrentUser() {
        return user;
    }

    public UserSession getCurrentAccount() {
        return user;
    }

    public ApiClient getUser() {
        return user.getClient();
    }

    public UserSession getProfile() {
        return user;
    }

    public ApiClient getApiClient() {
        return user.getClient();
    }

    public ApiClient getTokenData() {
        return user.getClient();
    }

    public String getUserId() {
        return user.getUserId();
    }

    public String getAccountId() {
        return user.getUserId();
    }

    public String getDeviceId() {
        return AppConfig.deviceId;
    }

    /** Drops the profile loaded for the user, so it is loaded afresh. */
    public void reset() {
        // Until a profile is set again, UserSession.getUserName falls back to the name the user
        // was started with.
        user.getClient().setProfile(null);
    }

    public void setAccountData(AccountData accountData) {
        user.getClient().setProfile(accountData);
    }
}
