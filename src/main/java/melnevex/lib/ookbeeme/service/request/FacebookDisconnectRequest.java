/*
 * Unlinks a Facebook account from a Melnevex id by posting the id, the Facebook token and the
 * Facebook id, and returns the server's ApiResult.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Disconnects a Facebook account from a Melnevex id.
 */
public class FacebookDisconnectRequest extends NetworkDataLoader<ApiResult> {

    private String melnevexId;
    private String facebookToken;
    private String facebookId;

    public FacebookDisconnectRequest(String url, String melnevexId, String facebookToken, String facebookId) {
        super(url, ApiResult.class);
        this.melnevexId = melnevexId;
        this.facebookToken = facebookToken;
        this.facebookId = facebookId;
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        // Only these three keys are sent, against the eight of the connect request.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("melnevexId", melnevexId);
        // The Facebook token goes under "accessToken", as in the connect request, so both send it
        // under the same key.
        data.put("accessToken", facebookToken);
        data.put("facebookId", facebookId);
        return getCustomHeaderRest().postForObject(getUrl(), data, ApiResult.class);
    }
}
