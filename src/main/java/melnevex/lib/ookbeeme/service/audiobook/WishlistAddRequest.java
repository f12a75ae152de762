/*
 * Posts to the given URL with the token and token version set once in the constructor, and returns
 * the reply decoded as a BooleanValueResponse.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Puts an item on the user's wish list.
 */
public class WishlistAddRequest extends BaseRestService<BooleanValueResponse> {

    public WishlistAddRequest(String url, String appCode, String token, int appId) {
        super(url, BooleanValueResponse.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public BooleanValueResponse loadDataFromNetwork() throws Exception {
        // The body is an empty map, so the item has to be named by the URL alone.
        Map<String, Object> data = new HashMap<String, Object>();
        return getCustomHeaderRest().postForObject(getUrl(), data, BooleanValueResponse.class);
    }
}
