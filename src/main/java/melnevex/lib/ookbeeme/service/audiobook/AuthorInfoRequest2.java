/*
 * Loads author info with a GET through the template from getAuthorRest and returns it through
 * loadDataFromNetwork.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class AuthorInfoRequest2 extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchAuthorInfo();
    }

    /**
     * The ApiClient is handed to the superclass along with the result type and URL.
     */
    public AuthorInfoRequest2(String url, ApiClient apiClient) {
        super(AuthorInfoResponse.class, url, apiClient);
    }

    public AuthorInfoResponse fetchAuthorInfo() throws Exception {
        return getAuthorRest().getForObject(getUrl(), AuthorInfoResponse.class);
    }
}
