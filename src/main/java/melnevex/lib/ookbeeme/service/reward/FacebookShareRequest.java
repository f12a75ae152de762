/*
 * POSTs four Facebook share fields to the given URL and returns the parsed FacebookShareResponse.
 * The fields are fixed at construction. loadDataFromNetwork only delegates to shareOnFacebook,
 * which can also be called directly.
 */
package melnevex.lib.ookbeeme.service.reward;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class FacebookShareRequest extends NetworkDataLoader<FacebookShareResponse> {
    private String facebookAppId;
    private String facebookPostId;
    private String facebookAccessToken;
    private String machineId;

    public FacebookShareRequest(String url, String facebookAppId, String facebookPostId, String facebookAccessToken, String machineId) {
        super(url, FacebookShareResponse.class);
        this.facebookAppId = facebookAppId;
        this.facebookPostId = facebookPostId;
        this.facebookAccessToken = facebookAccessToken;
        this.machineId = machineId;
    }

    @Override
    public FacebookShareResponse loadDataFromNetwork() throws Exception {
        return shareOnFacebook();
    }

    public FacebookShareResponse shareOnFacebook() throws Exception {
        // A null argument still becomes a key with a null value, since HashMap accepts nulls.
        Map<String, Object> body = new HashMap<>();
        body.put("facebookAppId", facebookAppId);
        body.put("facebookPostId", facebookPostId);
        body.put("facebookAccessToken", facebookAccessToken);
        body.put("machineId", machineId);
        // Uses NetworkDataLoader's getRestTemplate, not an authorized rest template, so no
        // ApiClient is attached to this call.
        return getRestTemplate().postForObject(getUrl(), body, FacebookShareResponse.class);
    }
}
