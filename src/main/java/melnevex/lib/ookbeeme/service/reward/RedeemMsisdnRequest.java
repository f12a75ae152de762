/*
 * Sends an authorized POST with the msisdn and redemption code, and parses the reply as a
 * RedeemMsisdnResponse whose data is an OtpRequestResult. The ApiClient given to the constructor
 * goes to AuthorizedRequest, which provides the rest template used by getAuthorRest.
 */
package melnevex.lib.ookbeeme.service.reward;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class RedeemMsisdnRequest extends AuthorizedRequest<RedeemMsisdnResponse> {
    private String msisdn;
    private String redemptionCode;

    public RedeemMsisdnRequest(String url, ApiClient apiClient, String msisdn, String redemptionCode) {
        super(RedeemMsisdnResponse.class, url, apiClient);
        this.msisdn = msisdn;
        this.redemptionCode = redemptionCode;
    }

    @Override
    public RedeemMsisdnResponse loadDataFromNetwork() throws Exception {
        return redeemByMsisdn();
    }

    public RedeemMsisdnResponse redeemByMsisdn() throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("msisdn", msisdn);
        body.put("redemptionCode", redemptionCode);
        return getAuthorRest().postForObject(getUrl(), body, RedeemMsisdnResponse.class);
    }
}
