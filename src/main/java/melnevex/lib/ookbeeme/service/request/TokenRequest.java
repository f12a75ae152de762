/*
 * Posts the access token, nonce, expiry and signature, and maps the reply to TokenResponse. The
 * values are only stored until loadDataFromNetwork runs.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Posts the signed nonce to get a fresh token.
 */
public class TokenRequest extends NetworkDataLoader<TokenResponse> {

    private String accessToken;
    private String nonce;
    private int expire;
    private String signature;

    public TokenRequest(String url, String accessToken, String nonce, int expire, String signature) {
        super(url, TokenResponse.class);
        this.accessToken = accessToken;
        this.nonce = nonce;
        this.expire = expire;
        this.signature = signature;
    }

    @Override
    public TokenResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("accessToken", accessToken);
        data.put("nonce", nonce);
        // expire is an int, boxed to Integer when put in the map, so it goes out as a number. The
        // other three values are strings and may be null.
        data.put("expire", expire);
        data.put("signature", signature);
        return getCustomHeaderRest().postForObject(getUrl(), data, TokenResponse.class);
    }
}
