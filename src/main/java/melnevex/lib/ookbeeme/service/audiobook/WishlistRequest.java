/*
 * Issues an authorized GET for the user's wish list, with the mature filter fixed into the URL
 * when the request is built, and decodes the reply as an AudioBookInfoList.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the user's wish list; hideMature leaves out mature items.
 */
public class WishlistRequest extends BaseRestService<AudioBookInfoList> {

    public WishlistRequest(String url, String appCode, String token, int appId, boolean hideMature) {
        // The flag is written as text, so hideMature true gives the URL followed by
        // ?hideMature=true.
        super(url + "?hideMature=" + hideMature, AudioBookInfoList.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public AudioBookInfoList loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioBookInfoList.class);
    }
}
