/*
 * Exchanges an authorization token and a nonce for an AuthorizeResponse. It posts them, together
 * with the device id, platform, app code and expiry, to the URL it is given.
 */
package evtetix.api;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import evtetix.RestRequest;
import melnevex.lib.config.AppConfig;

public class AuthorizeRequest extends RestRequest {

    private String nonce, authorizationToken;

    private int expiration;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return authorize();
    }


    public AuthorizeRequest(String url, String authorizationToken, String nonce, int expiration) {
        super(url, AuthorizeResponse.class);

        this.nonce = nonce;
        this.authorizationToken = authorizationToken;
        this.expiration = expiration;
    }

    public AuthorizeResponse authorize() throws Exception {
        // The map is the whole POST body. The expiration goes under tkAuthorizationExpire as an
        // int, not a string.
        Map<String, Object> params = new HashMap<>();
        params.put("authorizationToken", authorizationToken);
        params.put("deviceId", "deva/" + AppConfig.deviceId);
        params.put("platform", Build.MODEL);
        params.put("nonce", nonce);
        params.put("appCode", AppConfig.getInstance().getAppCode());
        params.put("tkAuthorizationExpire", expiration);

        return createRestTemplate().postForObject(getUrl(), params, AuthorizeResponse.class);
    }

}
