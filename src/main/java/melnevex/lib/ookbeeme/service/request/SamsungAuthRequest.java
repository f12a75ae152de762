/*
 * Posts a Samsung access token with the user's id, email, name and app code, and maps the reply to
 * SocialAuthResponse. The constructor just stores the five values.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Signs in with a Samsung access token.
 */
public class SamsungAuthRequest extends NetworkDataLoader<SocialAuthResponse> {

    private String accessToken;
    private String samsungId;
    private String email;
    private String name;
    private String appCode;

    public SamsungAuthRequest(String url, String accessToken, String samsungId, String email, String name, String appCode) {
        super(url, SocialAuthResponse.class);
        this.accessToken = accessToken;
        this.samsungId = samsungId;
        this.email = email;
        this.name = name;
        this.appCode = appCode;
    }

    @Override
    public SocialAuthResponse loadDataFromNetwork() throws Exception {
        // The map is rebuilt on each call with the same five keys. A null argument is still put in
        // under its key.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("accessToken", accessToken);
        data.put("samsungId", samsungId);
        data.put("email", email);
        data.put("name", name);
        data.put("appCode", appCode);
        // No token header is set here.
        return getCustomHeaderRest().postForObject(getUrl(), data, SocialAuthResponse.class);
    }
}
