/*
 * Authorized POST that claims an OTP against a transaction. The constructor keeps the code and the
 * transaction id and passes the ApiClient up to AuthorizedRequest. fetchClaim builds the body when
 * the request runs and decodes a ClaimResponse.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class ClaimOtpTask extends AuthorizedRequest {
    private String transactionId;
    private String otp;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return this.fetchClaim();
    }

    public ClaimOtpTask(String url, String authorizationCode, String transactionId, ApiClient apiClient) {
        super(ClaimResponse.class, url, apiClient);
        this.transactionId = transactionId;
        this.otp = authorizationCode;
    }

    public ClaimResponse fetchClaim() throws Exception {
        Map<String, String> reqMap = new HashMap<String, String>();
        // The recipient is "me-" plus the msisdn from getAuthorInfo() at send time, not the msisdn
        // that appears in the URL.
        reqMap.put("recipient", "me-" + getAuthorInfo().getMsisdn());
        reqMap.put("transactionId", transactionId);
        reqMap.put("otp", otp);
        ClaimResponse result = getCustomHeaderRest().postForObject(getUrl(), reqMap, ClaimResponse.class, new Object[0]);
        return result;
    }
}
