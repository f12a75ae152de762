/*
 * Fetches the download file info of an audio book with a GET and parses it as AuthorInfoResponse.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the download files of an audio book.
 */
public class DownloadRequest extends BaseRestService<AuthorInfoResponse> {

    public DownloadRequest(String url, String appCode, String token, int tokenVersion) {
        super(url, AuthorInfoResponse.class, appCode);
        // The token and version are fixed at construction and sent each time the request runs.
        setAuthorzieToken(token);
        setTokenVersion(tokenVersion);
    }

    @Override
    public AuthorInfoResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AuthorInfoResponse.class);
    }
}
