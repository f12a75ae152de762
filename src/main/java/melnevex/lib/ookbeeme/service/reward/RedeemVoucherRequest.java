/*
 * Sends an authorized POST that redeems a code with a transaction id, a one-time password and an
 * optional referral code, then returns the parsed ApiResult.
 */
package melnevex.lib.ookbeeme.service.reward;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class RedeemVoucherRequest extends AuthorizedRequest<ApiResult> {
    private String transactionId;
    private String otp;
    private String redemptionCode;
    private String referralCode;

    public RedeemVoucherRequest(String url, ApiClient apiClient, String transactionId, String otp, String redemptionCode, String referralCode) {
        super(ApiResult.class, url, apiClient);
        this.transactionId = transactionId;
        this.otp = otp;
        this.redemptionCode = redemptionCode;
        this.referralCode = referralCode;
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        return redeem();
    }

    public ApiResult redeem() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("transactionId", transactionId);
        body.put("otp", otp);
        body.put("redemptionCode", redemptionCode);
        // referralCode must not be null, since isEmpty is called on it. An empty string leaves the
        // key out, so the body then has only three keys.
        if (!referralCode.isEmpty()) {
            body.put("referralCode", referralCode);
        }
        return getAuthorRest().postForObject(getUrl(), body, ApiResult.class);
    }
}
