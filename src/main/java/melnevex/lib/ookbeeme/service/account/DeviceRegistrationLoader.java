/*
 * Registers a device token for an app code by posting a map through the authorized REST template
 * and reading the reply as ApiResult. The caller supplies only the token and the app code, and
 * registerDevice fixes the rest of the body.
 */
package melnevex.lib.ookbeeme.service.account;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;

public class DeviceRegistrationLoader extends AuthorizedRequest {

    private String deviceToken;
    private String appCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return registerDevice();
    }

    public DeviceRegistrationLoader(String apiUrlSuffix, ApiClient apiClient, String deviceToken, String appCode) {
        super(ApiResult.class, apiUrlSuffix, apiClient);
        this.deviceToken = deviceToken;
        this.appCode = appCode;
    }

    /**
     * Besides the two constructor values, every call sends isSandbox false, pushMethod gcm,
     * version 1.0 and the Asia/Bangkok time zone, whatever the device.
     */
    public ApiResult registerDevice() throws Exception {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("deviceToken", deviceToken);
        requestMap.put("appCode", appCode);
        requestMap.put("isSandbox", false);
        requestMap.put("pushMethod", "gcm");
        requestMap.put("version", "1.0");
        requestMap.put("timeZone", "Asia/Bangkok");
        return getAuthorRest().postForObject(getUrl(), requestMap, ApiResult.class);
    }
}
