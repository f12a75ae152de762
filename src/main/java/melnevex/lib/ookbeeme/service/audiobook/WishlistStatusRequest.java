/*
 * Issues an authorized GET to the given URL and decodes the reply as a BooleanValueResponse; the
 * token and token version are set once in the constructor, before any load runs.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Asks whether an item is on the user's wish list.
 */
public class WishlistStatusRequest extends BaseRestService<BooleanValueResponse> {

    public WishlistStatusRequest(String url, String appCode, String token, int appId) {
        super(url, BooleanValueResponse.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public BooleanValueResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), BooleanValueResponse.class);
    }
}
