/*
 * Fetches the redemption status with an authorized GET and parses it into a RedeemStatusResponse.
 * loadDataFromNetwork delegates to fetchRedeemStatus.
 */
package melnevex.lib.ookbeeme.service.reward;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class RedeemStatusRequest  extends AuthorizedRequest<RedeemStatusResponse>{

    public RedeemStatusRequest(String url, ApiClient apiClient) {
        super(RedeemStatusResponse.class, url, apiClient);
    }

    @Override
    public RedeemStatusResponse loadDataFromNetwork() throws Exception {
        return fetchRedeemStatus();
    }

    public RedeemStatusResponse fetchRedeemStatus() throws Exception {
        return getAuthorRest().getForObject(getUrl(), RedeemStatusResponse.class);
    }
}
