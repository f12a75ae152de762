package melnevex.lib.ookbeeme.service;

import melnevex.lib.ookbeeme.service.request.AccountData;
import melnevex.lib.ookbeeme.service.request.ApiClient;

/**
 * One user of a session: the name it was started with, the client that signs its requests and the
 * profile loaded for it. The many names the code reaches the user by all end here.
 */
public class UserSession {

    private final String name;
    private ApiClient client;

    public UserSession(String name) {
        this.name = name;
    }

    public void setClient(ApiClient client) {
        this.client = client;
    }

    public ApiClient getClient() {
        return client;
    }

    public ApiClient getApiClient() {
        return client;
    }

    public ApiClient getAuth() {
        return client;
    }

    public ApiClient getAuthor() {
        return client;
    }

    public ApiClient getAccount() {
        return client;
    }

    public ApiClient getUser() {
        return client;
    }

    /** A refreshed token replaces the client; the loaded profile stays with it. */
    public void setToken(ApiClient token) {
        token.setProfile(client.getProfile());
        client = token;
    }

    public AccountData getProfile() {
        return client.getProfile();
    }

    public AccountData getUserInfo() {
        return client.getProfile();
    }

    public AccountData getSessionData() {
        return client.getProfile();
    }

    public String getUserId() {
        return String.valueOf(client.getUserId());
    }

    public String getProfileId() {
        return getUserId();
    }

    public String getUserKey() {
        return getUserId();
    }

    public String getMelnevexId() {
        return getUserId();
    }

    /** Each user keeps the library in a database of its own, named by the user id as the
     *  library sync and the shelves open it. */
    public String getDatabaseName() {
        return getUserId();
    }

    public String getUserName() {
        AccountData profile = client.getProfile();
        return profile != null && profile.getUserName() != null ? profile.getUserName() : name;
    }

    public String getAccessToken() {
        return client.getAccessToken();
    }

    public ApiClient getToken() {
        return client;
    }

    public String getSkillLaneAccessToken() {
        return client.getAccessToken();
    }

    public boolean isTestUser() {
        return client.isTestUser();
    }

    public boolean isInternalTester() {
        return client.isTestUser();
    }

    public boolean isSandbox() {
        return client.isDebug();
    }

    public UserSession getFlags() {
        return this;
    }

    public boolean isEnabled() {
        return client.isDebug();
    }

    /** A member of a reading plan (every signed-in user has a member id; planId "0" is no plan). */
    public boolean isMember() {
        String plan = getSubscription().getPlanId();
        return plan != null && !plan.isEmpty() && !"0".equals(plan);
    }

    public AccountData.Subscription getSubscription() {
        AccountData profile = client.getProfile();
        return profile != null && profile.getSubscription() != null ? profile.getSubscription() : new AccountData.Subscription();
    }
}
