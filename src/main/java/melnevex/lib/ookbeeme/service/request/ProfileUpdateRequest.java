/*
 * Sends five profile fields as the body of a PUT and returns the ApiResult. The token given to the
 * constructor is set on the request before any call.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Updates the account profile.
 */
public class ProfileUpdateRequest extends BaseRestService<ApiResult> {

    private String firstName;
    private String lastName;
    private String displayName;
    private String emailAddress;
    private String mobileNumber;

    public ProfileUpdateRequest(String url, String token, String firstName, String lastName, String displayName, String emailAddress, String mobileNumber) {
        // No app code is passed here, as in PasswordChangeRequest.
        super(url, ApiResult.class, null);
        setAuthorzieToken(token);
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.emailAddress = emailAddress;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        // Every field is put in even when null, so a null argument goes out under its key rather
        // than being left out of the map.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("firstName", firstName);
        data.put("lastName", lastName);
        data.put("displayName", displayName);
        data.put("emailAddress", emailAddress);
        data.put("mobileNumber", mobileNumber);
        return getCustomHeaderRest().exchange(getUrl(), HttpMethod.PUT, new HttpEntity<Object>(data), ApiResult.class).getBody();
    }
}
