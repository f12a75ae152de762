/*
 * Sends an HTTP DELETE to the given URL with the token set up in the constructor, and returns the
 * decoded ApiResult body.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Takes an item off the user's wish list.
 */
public class WishlistDeleteRequest extends BaseRestService<ApiResult> {

    public WishlistDeleteRequest(String url, String appCode, String token, int appId) {
        super(url, ApiResult.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        // No request entity is sent, so the item has to be named by the URL; getBody is null when
        // the reply has no body.
        return getCustomHeaderRest().exchange(getUrl(), HttpMethod.DELETE, null, ApiResult.class).getBody();
    }
}
