package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

/**
 * Loads the download files of an audio book with the client's token.
 */
public class DownloadTokenRequest extends AuthorizedRequest<AuthorInfoResponse> {

    public DownloadTokenRequest(String url, ApiClient author) {
        super(AuthorInfoResponse.class, url, author);
    }

    @Override
    public AuthorInfoResponse loadDataFromNetwork() throws Exception {
        return getAuthorRest().getForObject(getUrl(), AuthorInfoResponse.class);
    }
}
