/*
 * Fetches a ReferralCodeResponse from the request URL with the authorized client's getForObject.
 * loadDataFromNetwork delegates to fetchReferralCode, and the constructor registers that response
 * class as the result type.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class ReferralCodeRequest extends AuthorizedRequest {

    @Override
    public Object loadDataFromNetwork() throws Exception {
        ReferralCodeResponse response = fetchReferralCode();
        return response;
    }

    public ReferralCodeRequest(String url, ApiClient apiClient) {
        super(ReferralCodeResponse.class, url, apiClient);
    }

    public ReferralCodeResponse fetchReferralCode() throws Exception {
        return getAuthorRest().getForObject(getUrl(), ReferralCodeResponse.class);
    }
}
