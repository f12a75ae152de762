/*
 * Pairs an access token with a user profile and serializes them under "token" and "profile". A
 * null token marks a signed-out session, and toJson omits the token key in that case.
 */
package evtetix.api;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

    private static final String TOKEN_KEY = "token";

    private static final String PROFILE_KEY = "profile";

    private AccessToken2 token;

    private UserProfile profile;

    public UserSession(AccessToken2 token, UserProfile profile) {
        this.token = token;
        this.profile = profile;
    }

    /**
     * Both keys must hold objects. optJSONObject returns null for a missing or non-object value,
     * and both constructors it feeds read from their argument.
     */
    public UserSession(JSONObject data) {
        this.token = new AccessToken2(data.optJSONObject(TOKEN_KEY));
        this.profile = new UserProfile(data.optJSONObject(PROFILE_KEY));
    }

    public AccessToken2 getToken() {
        return token;
    }

    public void setToken(AccessToken2 token) {
        this.token = token;
    }

    public UserProfile getProfile() {
        return profile;
    }

    /**
     * The signed-in user as its token knows it; null when signed out.
     */
    public AccessToken2 getUser() {
        return token;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            if (token != null) {
                result.put(TOKEN_KEY, token.toJson());
            }
            // profile must be non-null here, unlike token.
            result.put(PROFILE_KEY, profile.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
