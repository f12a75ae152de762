/*
 * Signs in by posting the Facebook token, id and profile fields as one map, and returns the reply
 * as SocialAuthResponse. The NetworkDataLoader base is given only the URL and the reply type.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Signs in with a Facebook access token.
 */
public class FacebookAuthRequest extends NetworkDataLoader<SocialAuthResponse> {

    private String accessToken;
    private String facebookId;
    private String email;
    private String name;
    private String extra;
    private String appCode;

    public FacebookAuthRequest(String url, String accessToken, String facebookId, String email, String name, String extra, String appCode) {
        super(url, SocialAuthResponse.class);
        this.accessToken = accessToken;
        this.facebookId = facebookId;
        this.email = email;
        this.name = name;
        this.extra = extra;
        this.appCode = appCode;
    }

    @Override
    public SocialAuthResponse loadDataFromNetwork() throws Exception {
        // Each field goes under its own key; a null field is still sent, as a key with a null
        // value.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("accessToken", accessToken);
        data.put("facebookId", facebookId);
        data.put("email", email);
        data.put("name", name);
        data.put("extra", extra);
        data.put("appCode", appCode);
        return getCustomHeaderRest().postForObject(getUrl(), data, SocialAuthResponse.class);
    }
}
