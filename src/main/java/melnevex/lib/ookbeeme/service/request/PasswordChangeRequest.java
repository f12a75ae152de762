/*
 * Sends the old and new password as a PUT body and returns the server's ApiResult.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Changes the account password.
 */
public class PasswordChangeRequest extends BaseRestService<ApiResult> {

    private String oldPassword;
    private String newPassword;

    public PasswordChangeRequest(String url, String token, String oldPassword, String newPassword) {
        // Null is passed where ProfileFetchRequest passes an app code. The token is set only after
        // the super constructor has run.
        super(url, ApiResult.class, null);
        setAuthorzieToken(token);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("oldPassword", oldPassword);
        data.put("newPassword", newPassword);
        // exchange() gives a PUT with a typed reply. The HttpEntity carries only the map, with no
        // headers of its own.
        return getCustomHeaderRest().exchange(getUrl(), HttpMethod.PUT, new HttpEntity<Object>(data), ApiResult.class).getBody();
    }
}
