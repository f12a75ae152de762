/*
 * Records the last read page by posting to a URL that already holds the chapter and page, and
 * returns the server's ApiResult.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Sends the last page read; chapter and page are part of the URL.
 */
public class SyncLatestPageSubmitRequest extends BaseRestService<ApiResult> {

    public SyncLatestPageSubmitRequest(String url, String appId, String token) {
        super(url, ApiResult.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        // An empty map is the body, since all the data lives in the URL.
        Map<String, Object> data = new HashMap<String, Object>();
        return getCustomHeaderRest().postForObject(getUrl(), data, ApiResult.class);
    }
}
