/*
 * Authorized claim without a transaction id. fetchClaim posts a recipient and otp body built when
 * it runs, and decodes the answer as a bare ApiResult rather than a wrapped payload.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class ClaimTask extends AuthorizedRequest {
    private String otp;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return this.fetchClaim();
    }

    public ClaimTask(String url, String authorizationCode, ApiClient apiClient) {
        super(ApiResult.class, url, apiClient);
        this.otp = authorizationCode;
    }

    public ApiResult fetchClaim() throws Exception {
        Map<String, String> reqMap = new HashMap<String, String>();
        // The recipient is "me-" plus the msisdn from getAuthorInfo(), so it follows the
        // authorized user rather than the msisdn in the URL.
        reqMap.put("recipient", "me-" + getAuthorInfo().getMsisdn());
        reqMap.put("otp", otp);
        ApiResult result = getCustomHeaderRest().postForObject(getUrl(), reqMap, ApiResult.class, new Object[0]);
        return result;
    }
}
