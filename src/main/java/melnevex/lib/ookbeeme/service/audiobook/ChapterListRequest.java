/*
 * Fetches an audio book's chapter info with a GET, signed with the token and token version set at
 * construction.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the chapters of an audio book.
 */
public class ChapterListRequest extends BaseRestService<AudioWidgetInfoResponse> {

    public ChapterListRequest(String url, String appCode, String token, int tokenVersion) {
        super(url, AudioWidgetInfoResponse.class, appCode);
        // Set in the constructor, so the request carries them every time it runs.
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AudioWidgetInfoResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioWidgetInfoResponse.class);
    }
}
