/*
 * Holds the signed-in user's identity, tokens and flags as Jackson reads them from sign-in
 * replies, and keeps them across starts. save() writes toString()'s JSON into the default
 * SharedPreferences under one key, load() parses that JSON back, and clear() removes it. The state
 * and profile fields are marked @JsonIgnore and left out of that JSON, so a loaded client has
 * state 0 and a null profile until setProfile is called again.
 */
package melnevex.lib.ookbeeme.service.request;

import android.content.Context;
import android.preference.PreferenceManager;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

import melnevex.lib.config.AppConfig;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The signed-in client: who the user is and the tokens every authorized request carries. Sign-in
 * and token replies carry it as their payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiClient implements Serializable {

    /**
     * The single preferences key shared by save, load and clear.
     */
    private static final String PREF_API_CLIENT = "api_client";

    @JsonProperty("userId")
    private int userId;
    @JsonProperty("tokenUserId")
    private String tokenUserId;
    @JsonProperty("userName")
    private String userName;
    @JsonProperty("email")
    private String email;
    @JsonProperty("msisdn")
    private String msisdn;
    @JsonProperty("token")
    private String token;
    @JsonProperty("accessToken")
    private String accessToken;
    @JsonProperty("authToken")
    private String authToken;
    @JsonProperty("clientId")
    private String clientId;
    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("isNewUser")
    private boolean newUser;
    @JsonProperty("memberId")
    private String memberId;
    @JsonProperty("isTestUser")
    private boolean testUser;
    @JsonProperty("isStaff")
    private boolean staff;
    @JsonProperty("remember")
    private boolean remember;
    @JsonProperty("debug")
    private boolean debug;
    /**
     * Written only by setState and resetState; because it is kept out of the JSON, it is lost
     * across save and load.
     */
    @JsonIgnore
    private int state;
    /**
     * Also kept out of the JSON; Java serialisation, by contrast, includes both this field and
     * state.
     */
    @JsonIgnore
    private AccountData profile;

    public ApiClient() {
    }

    /** The client of a visitor who has not signed in. */
    public static ApiClient guest(int userId, String userName) {
        // Only userId and userName are set; tokens and ids stay null and every flag stays false.
        ApiClient client = new ApiClient();
        client.userId = userId;
        client.userName = userName;
        return client;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * As public getters, this and getAccountId add "id" and "accountId" to the saved JSON;
     * ignoreUnknown lets load() skip them when reading it back.
     */
    public String getId() {
        return String.valueOf(userId);
    }

    public int getAccountId() {
        return userId;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getTokenUserId() {
        return tokenUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @JsonIgnore
    public boolean isNewUser() {
        return newUser;
    }

    @JsonIgnore
    public boolean isTestUser() {
        return testUser;
    }

    @JsonIgnore
    public boolean isTester() {
        return testUser;
    }

    @JsonIgnore
    public boolean isStaff() {
        return staff;
    }

    public void markTestUser() {
        testUser = true;
    }

    public boolean isRemember() {
        return remember;
    }

    public void markRemembered() {
        remember = true;
    }

    /** Debug requests are flagged to the server. */
    public boolean isDebug() {
        return debug;
    }

    public void setEnabled(boolean enabled) {
        this.debug = enabled;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void resetState() {
        state = 0;
    }

    /** The loaded profile; until one is loaded, the profile this client itself describes. */
    @JsonIgnore
    public AccountData getProfile() {
        // Builds a new AccountData on each call while no profile is set, so changes to the
        // returned object are not kept; for example, userId 42 and userName "u1" give a profile
        // with those values, the email, and nothing else.
        return profile != null ? profile : new AccountData(userId, userName, email);
    }

    @JsonIgnore
    public ApiClient getSettings() {
        return this;
    }

    @JsonIgnore
    public String getLanguage() {
        // The app-wide language constant, the same for every client.
        return AppConfig.LANGUAGE;
    }

    public void setProfile(AccountData profile) {
        this.profile = profile;
    }

    /** Keeps this client so the next start signs in again. */
    public void save() {
        // The context comes from the app-wide holder, so save needs no caller context, unlike load
        // and clear.
        Context context = AppConfigHolder.getInstance().getContext();
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_API_CLIENT, toString()).apply();
    }

    /** The client kept by save(), or null when none was kept. */
    public static ApiClient load(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_API_CLIENT, null);
        if (json == null) {
            return null;
        }
        try {
            return new ObjectMapper().readValue(json, ApiClient.class);
        } catch (IOException e) {
            return null;
        }
    }

    /** Forgets the client kept by save(). */
    public static void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_API_CLIENT).apply();
    }

    /** The client as JSON, the form it is saved in. */
    @Override
    public String toString() {
        try {
            return new ObjectMapper().writeValueAsString(this);
        } catch (IOException e) {
            // If writing fails, the default Object text is returned, and a later load() fails to
            // parse it and gives null.
            return super.toString();
        }
    }
}
