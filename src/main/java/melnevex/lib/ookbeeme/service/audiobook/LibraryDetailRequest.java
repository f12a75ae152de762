/*
 * Sends a DELETE to the given URL, signed with the token and version set at construction.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Removes an audio book from the user's library.
 */
public class LibraryDetailRequest extends BaseRestService<ApiResult> {

    public LibraryDetailRequest(String url, String appCode, String token, int tokenVersion) {
        super(url, ApiResult.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        // No request entity is sent. The reply body is read as ApiResult and can be null when the
        // server returns no body.
        return getCustomHeaderRest().exchange(getUrl(), HttpMethod.DELETE, null, ApiResult.class).getBody();
    }
}
