/*
 * Posts an OTP claim. The constructor stores the msisdn, transaction id, purchase code and otp.
 * fetchOtpClaim, reached through loadDataFromNetwork, sends them as a four-key body through the
 * custom-header template and decodes an ApiResult.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;

public class OtpClaimTask extends NetworkDataLoader {
    private String msisdn;
    private String transactionId;
    private String purchaseCode;
    private String otp;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return this.fetchOtpClaim();
    }

    public OtpClaimTask(String url, String msisdn, String transactionId, String purchaseCode, String otp) {
        super(url, ApiResult.class);
        this.msisdn = msisdn;
        this.transactionId = transactionId;
        this.purchaseCode = purchaseCode;
        this.otp = otp;
    }

    public ApiResult fetchOtpClaim() throws Exception {
        Map<String, String> reqMap = new HashMap<String, String>();
        // The recipient is prefixed with "me-", so an msisdn of "0812" is sent as "me-0812", and a
        // null msisdn yields "me-null".
        reqMap.put("recipient", "me-" + msisdn);
        reqMap.put("purchaseCode", purchaseCode);
        reqMap.put("transactionId", transactionId);
        reqMap.put("otp", otp);
        ApiResult result = getCustomHeaderRest().postForObject(getUrl(), reqMap, ApiResult.class, new Object[0]);
        return result;
    }
}
