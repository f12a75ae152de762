/*
 * Holds the credentials sent with widget API requests: token, test-user flag and app code. It
 * renders them under the same three keys, either as a JSONObject or as a plain Map.
 */
package melnevex.lib.widget.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthParams {

    private static final String TOKEN_KEY  = "TokenKey";
    private static final String IS_TEST_USER  = "IsTestUser";
    private static final String APP_CODE  = "AppCode";

    private String token;

    private boolean testUser;

    private String appCode;

    public AuthParams(String token, boolean testUser, String appCode) {
        this.token = token;
        this.testUser = testUser;
        this.appCode = appCode;
    }

    public String getToken() {
        return token;
    }

    public boolean isTestUser() {
        return testUser;
    }

    public String getAppCode() {
        return appCode;
    }

    /**
     * A JSONException is swallowed, and whatever was put before it is returned.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TOKEN_KEY, token);
            jsonObject.put(IS_TEST_USER, testUser);
            jsonObject.put(APP_CODE, appCode);

        } catch (JSONException ex){
        }
        return jsonObject;
    }

    /**
     * Map form with values stored as given, nulls included; WidgetInfoLoader nests it as the token
     * context of its request body.
     */
    public Map<String, Object> toMap(){
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put(TOKEN_KEY, token);
        hashMap.put(IS_TEST_USER, testUser);
        hashMap.put(APP_CODE, appCode);
        return hashMap;
    }

}
