/*
 * Redeems a code by posting a one-field body, redemptionCode, through the authorized REST template
 * and mapping the reply to RedeemResponse. The constructor passes the same class to the base as
 * the result type, and loadDataFromNetwork only delegates to redeem.
 */
package melnevex.lib.ookbeeme.service.redemption;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class RedeemLoader extends AuthorizedRequest {

    private String redemptionCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return redeem();
    }

    public RedeemLoader(String apiUrlSuffix, ApiClient apiClient, String redemptionCode) {
        super(RedeemResponse.class, apiUrlSuffix, apiClient);
        this.redemptionCode = redemptionCode;
    }

    public RedeemResponse redeem() throws Exception {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("redemptionCode", redemptionCode);
        return getAuthorRest().postForObject(getUrl(), requestMap, RedeemResponse.class);
    }

}
