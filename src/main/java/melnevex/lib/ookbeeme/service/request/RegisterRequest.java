/*
 * Posts a registration body built once at construction and maps the reply to AuthResponse. The
 * base constructor fills eight keys; the extended one chains to it and adds three more, giving 8
 * or 11.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.AuthResponse;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Registers a Melnevex user. The extended form also sends the Firebase instance id, the app code
 * the user registers from and an extra value.
 */
public class RegisterRequest extends NetworkDataLoader<AuthResponse> {

    /**
     * Filled only by the constructors and reused by each call to loadDataFromNetwork, so repeated
     * loads post the same content.
     */
    private Map<String, Object> data = new HashMap<String, Object>();

    public RegisterRequest(String url, String melnevexId, String userName, String password, String email,
                           String profilePic, String firstName, String lastName, String appCode) {
        super(url, AuthResponse.class);
        data.put("melnevexId", melnevexId);
        data.put("userName", userName);
        data.put("password", password);
        data.put("email", email);
        data.put("profilePic", profilePic);
        data.put("firstName", firstName);
        data.put("lastName", lastName);
        data.put("appCode", appCode);
    }

    public RegisterRequest(String url, String melnevexId, String userName, String password, String email,
                           String profilePic, String firstName, String lastName, String appCode,
                           String firebaseAppInstanceId, String registerAppCode, String extra) {
        // this(...) must run first, so the map exists and the eight base keys are in place before
        // the extra three are added. Their keys differ, so nothing is overwritten.
        this(url, melnevexId, userName, password, email, profilePic, firstName, lastName, appCode);
        data.put("firebaseAppInstanceId", firebaseAppInstanceId);
        data.put("registerAppCode", registerAppCode);
        data.put("extra", extra);
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), data, AuthResponse.class);
    }
}
