/*
 * Sends an authorized POST with no body to the given URL and parses the reply as an ApiResult.
 * loadDataFromNetwork only calls postRedeemStatus.
 */
package melnevex.lib.ookbeeme.service.reward;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class RedeemStatusPostRequest extends AuthorizedRequest<ApiResult> {

    public RedeemStatusPostRequest(String url, ApiClient apiClient) {
        super(ApiResult.class, url, apiClient);
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        return postRedeemStatus();
    }

    public ApiResult postRedeemStatus() throws Exception {
        return getAuthorRest().postForObject(getUrl(), null, ApiResult.class);
    }

}
