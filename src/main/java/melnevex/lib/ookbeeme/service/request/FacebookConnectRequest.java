/*
 * Links a Facebook account to the given Melnevex id by posting its token, id and profile fields in
 * one map, and returns the server's AuthResponse. The base gets only the URL and the reply type.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.AuthResponse;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Connects a Facebook account to a Melnevex id.
 */
public class FacebookConnectRequest extends NetworkDataLoader<AuthResponse> {

    private String melnevexId;
    private String facebookToken;
    private String facebookId;
    private String email;
    private String name;
    private String extra;
    private String appCode;
    /**
     * Boxed to Boolean in the map, so false is sent explicitly rather than left out.
     */
    private boolean forceUpdate;

    public FacebookConnectRequest(String url, String melnevexId, String facebookToken, String facebookId, String email, String name, String extra, String appCode, boolean forceUpdate) {
        super(url, AuthResponse.class);
        this.melnevexId = melnevexId;
        this.facebookToken = facebookToken;
        this.facebookId = facebookId;
        this.email = email;
        this.name = name;
        this.extra = extra;
        this.appCode = appCode;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        // The map holds eight keys in all; null fields are sent as null values.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("melnevexId", melnevexId);
        // The Facebook token is sent under the key "accessToken", the same key FacebookAuthRequest
        // uses.
        data.put("accessToken", facebookToken);
        data.put("facebookId", facebookId);
        data.put("email", email);
        data.put("name", name);
        data.put("extra", extra);
        data.put("appCode", appCode);
        data.put("forceUpdate", forceUpdate);
        return getCustomHeaderRest().postForObject(getUrl(), data, AuthResponse.class);
    }
}
