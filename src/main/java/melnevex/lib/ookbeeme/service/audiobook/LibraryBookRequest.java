/*
 * Posts to the given URL, signed with the token and version set at construction, and reads the
 * reply as ApiResult.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Adds an audio book to the user's library.
 */
public class LibraryBookRequest extends BaseRestService<ApiResult> {

    public LibraryBookRequest(String url, String appCode, String token, int tokenVersion) {
        super(url, ApiResult.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // An empty map is the only body, so what the call acts on comes from the URL and headers
        // alone.
        return getCustomHeaderRest().postForObject(getUrl(), data, ApiResult.class);
    }
}
