/*
 * Redeems a code for a machine by posting three fields and reading the reply as ApiResult: the
 * appCode, read from the AppConfigHolder singleton at call time, the code and the machine id.
 * Before posting, it installs a RetryPolicy on this request.
 */
package melnevex.lib.ookbeeme.service.redemption;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.v3.config.AppConfigHolder;

public class RedeemWithCodeLoader extends AuthorizedRequest {

    private String machineId;
    /**
     * The constructor's couponCode argument is stored here and sent under the redemptionCode key.
     */
    private String redemptionCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return redeemWithCode();
    }

    public RedeemWithCodeLoader(String apiUrlSuffix, ApiClient apiClient, String machineId, String couponCode) {
        super(ApiResult.class, apiUrlSuffix, apiClient);
        this.machineId = machineId;
        this.redemptionCode = couponCode;
    }

    public ApiResult redeemWithCode() throws Exception {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("appCode", AppConfigHolder.getInstance().getAppCode());
        requestMap.put("redemptionCode", redemptionCode);
        requestMap.put("machineId", machineId);
        // Retry policy that never retries and has no delay
        setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            // retry ignores the exception it is given, and the policy keeps no state.
            @Override
            public void retry(com.octo.android.robospice.persistence.exception.SpiceException e) {
            }

            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }
        });
        return getAuthorRest().postForObject(getUrl(), requestMap, ApiResult.class);
    }
}
