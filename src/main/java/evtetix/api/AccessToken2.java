/*
 * Carries sign-in token data: two account ids, the access token, its expiry date as text, and a
 * second token. Jackson fills it through the annotated keys, and the JSONObject constructor reads
 * the same keys with defaults. toJson writes them back, so a token can round-trip through either
 * form.
 */
package evtetix.api;

import org.json.JSONException;
import org.json.JSONObject;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken2 {

    /**
     * The annotations, the JSON constructor and toJson all share these key constants, so renaming
     * one changes all three.
     */
    public static final String KEY_ACCOUNT_ID = "melnevexId";

    public static final String KEY_ACCOUNT_NUMERIC_ID = "melnevexNumericId";

    public static final String KEY_ACCESS_TOKEN = "accessToken";

    public static final String KEY_ACCESS_TOKEN_EXPIRES_DATE = "accessTokenExpiresDate";

    public static final String KEY_LIBRARY_ACCESS_TOKEN = "tkAccessToken";

    @JsonProperty(KEY_ACCOUNT_ID)
    private String accountId;

    @JsonProperty(KEY_ACCOUNT_NUMERIC_ID)
    private String accountNumericId;

    @JsonProperty(KEY_ACCESS_TOKEN)
    private String accessToken;

    @JsonProperty(KEY_ACCESS_TOKEN_EXPIRES_DATE)
    private String accessTokenExpiresDate;

    @JsonProperty(KEY_LIBRARY_ACCESS_TOKEN)
    private String libraryAccessToken;

    public AccessToken2() {
    }

    /**
     * data must not be null. Missing keys become empty strings, except the numeric id, which
     * becomes "-1"; that value still parses as an integer in AuthManager.saveSession.
     */
    public AccessToken2(JSONObject data) {
        this.accountId = data.optString(KEY_ACCOUNT_ID, "");
        this.accountNumericId = data.optString(KEY_ACCOUNT_NUMERIC_ID, "-1");
        this.accessToken = data.optString(KEY_ACCESS_TOKEN, "");
        this.accessTokenExpiresDate = data.optString(KEY_ACCESS_TOKEN_EXPIRES_DATE, "");
        this.libraryAccessToken = data.optString(KEY_LIBRARY_ACCESS_TOKEN, "");
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountNumericId() {
        return accountNumericId;
    }

    /**
     * The user id: the numeric account id.
     */
    public String getId() {
        return accountNumericId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenExpiresDate() {
        return accessTokenExpiresDate;
    }

    public String getLibraryAccessToken() {
        return libraryAccessToken;
    }

    /**
     * A null field is left out of the result, since JSONObject.put with a null value removes the
     * key.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ACCOUNT_ID, this.accountId);
            jsonObject.put(KEY_ACCOUNT_NUMERIC_ID, this.accountNumericId);
            jsonObject.put(KEY_ACCESS_TOKEN, this.accessToken);
            jsonObject.put(KEY_ACCESS_TOKEN_EXPIRES_DATE, this.accessTokenExpiresDate);
            jsonObject.put(KEY_LIBRARY_ACCESS_TOKEN, this.libraryAccessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
