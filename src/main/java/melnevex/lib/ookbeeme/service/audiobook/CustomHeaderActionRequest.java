/*
 * Runs one HTTP call chosen by an action string against a URL, using the custom-header rest client
 * with the token set at construction. Only status returns the parsed server body; the other
 * branches return a fresh ApiResult.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;

public class CustomHeaderActionRequest extends BaseRestService {

    private String action;

    public CustomHeaderActionRequest(String action, String url, String headerId, String token, int bind) {
        super(url, ApiResult.class, headerId);
        setAuthorzieToken(token);
        this.action = action;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchResponse();
    }

    public ApiResult fetchResponse() throws Exception {
        ApiResult response;
        // Compares case-sensitively: status sends a GET, add sends a POST with no body, delete
        // sends a DELETE, and any other value sends nothing at all and still returns
        // ApiResult.create().
        if (action.equals("status")) {
            response = getCustomHeaderRest().getForObject(getUrl(), ApiResult.class, new Object[0]);
        } else if (action.equals("add")) {
            response = getCustomHeaderRest().postForObject(getUrl(), null, ApiResult.class, new Object[0]);
        } else {
            if (action.equals("delete")) {
                getCustomHeaderRest().delete(getUrl(), new Object[] {ApiResult.class});
            }
            response = ApiResult.create();
        }

        return response;
    }
}
