/*
 * Fetches the user's audio library with a GET, signed with the token and token version given at
 * construction.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the user's audio library.
 */
public class LibraryListRequest extends BaseRestService<AudioLibraryListResponse> {

    public LibraryListRequest(String url, String appCode, String token, int tokenVersion) {
        super(url, AudioLibraryListResponse.class, appCode);
        // Both are set before any run, so every execution of this request sends the same token.
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AudioLibraryListResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioLibraryListResponse.class);
    }
}
