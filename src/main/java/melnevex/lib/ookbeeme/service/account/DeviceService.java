/*
 * Builds signed requests against one account service path per user and app. One request lists the
 * authorized devices and the other deletes a device by its key.
 */
package melnevex.lib.ookbeeme.service.account;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.task.ApiUrls;

/**
 * The devices registered to an account: the list, and removing one so that another device fits
 * under the account's limit.
 */
public class DeviceService {

    private static final String USER_PATH = "user/";
    private static final String APP_PATH = "/app/";
    private static final String AUTHORIZED_DEVICES_PATH = "/authorizeddevices";

    /**
     * For userId 42 and appCode "abc" this yields the account service URL followed by
     * user/42/app/abc/authorizeddevices.
     */
    private String getDevicesUrl(int userId, String appCode) {
        return ApiUrls.getAccountServiceUrl() + USER_PATH + userId + APP_PATH + appCode + AUTHORIZED_DEVICES_PATH;
    }

    public SpringAndroidSpiceRequest<ItemListResponse> getDevices(ApiClient user, int userId, String appCode) {
        return new ItemListLoader(getDevicesUrl(userId, appCode), user);
    }

    /**
     * True when the server reports the device removed.
     */
    public SpringAndroidSpiceRequest<Boolean> removeDevice(ApiClient user, int userId, String deviceKey, String deviceType, String appCode) {
        // The device key and type are appended as given, with no encoding.
        String url = getDevicesUrl(userId, appCode) + "/" + deviceKey + "?deviceType=" + deviceType;
        return new AuthorizedRequest<Boolean>(Boolean.class, url, user) {
            @Override
            public Boolean loadDataFromNetwork() throws Exception {
                ApiResult result = getAuthorRest().exchange(getUrl(), HttpMethod.DELETE, null, ApiResult.class).getBody();
                // A missing body or missing data both count as not removed, so callers get false
                // rather than an exception.
                return result != null && result.getData() != null && result.getData().getSuccess();
            }
        };
    }
}
