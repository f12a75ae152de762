package evtetix.api;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import library.book.AccessTokenResponse;
import library.book.ReturnBookResponse;
import melnevex.lib.config.AppConfig;

/**
 * Builds the request objects, and every path hangs off BASE_URL. Arguments are concatenated
 * without escaping, so ids must already be valid inside a URL path.
 */
public class ApiEndpoints {

    private static final String DEV_SERVICE_URL = "https://backend-test.example/";
    private static final String BASE_URL = "https://accounts.example/";

    private static final String AUTH_PATH = "auth";

    private static final String USER_PATH = "user/";

    private static final String PROFILE_PATH = "/profile";

    private static final String RETURN_PATH = "/return";

    private static final String EXTEND_PATH = "/borrow/extend";

    private static final String SIGNOUT_PATH = AUTH_PATH + "/partner/signout";

    private static final String ITEM_CODE_PATH = "itemCode/";

    private static final String AUTHORIZED_DEVICES_PATH = "authorizeddevices";

    private static ApiEndpoints instance;

    /**
     * Read once when the class loads. The app code must be set in AppConfig before first use;
     * later changes are not seen here.
     */
    private static final String APP_PATH = "/app/" + AppConfig.getInstance().getAppCode() + "/";

    /**
     * get instance of api endpoints
     * @return ApiEndpoint
     */
    public static ApiEndpoints getInstance() {
        if (instance == null) instance = new ApiEndpoints();
        return instance;
    }

    /**
     * create nonce request
     * @return RestRequest<NonceResponse>
     */
    public SpringAndroidSpiceRequest<NonceResponse> createNonceRequest() {
        // Path is "auth/nonce/next".
        return new FetchNonceRequest(BASE_URL + AUTH_PATH + "/nonce/next");
    }

    /**
     * create authorize request
     * @param authorizationToken String
     * @param nonce String
     * @param exp int
     * @return RestRequest<AuthorizeResponse>
     */
    public SpringAndroidSpiceRequest<AuthorizeResponse> createAuthorizeRequest(String authorizationToken, String nonce, int exp) {
        return new AuthorizeRequest(BASE_URL + AUTH_PATH + "/partner/authorize/token", authorizationToken, nonce, exp);
    }

    /**
     * create sign out request
     * @return RestRequest<LogoutResponse>
     */
    public SpringAndroidSpiceRequest<LogoutResponse> createSignOutRequest() {
        return new SignOutRequest(BASE_URL + SIGNOUT_PATH);
    }

    /**
     * create profile request
     * @param userId String
     * @return RestRequest<ProfileResponse>
     */
    public SpringAndroidSpiceRequest<ProfileResponse> createProfileRequest(String userId) {
        // For example, userId 42 gives BASE_URL + "user/42/profile".
        String path = BASE_URL + USER_PATH + userId + PROFILE_PATH;
        return new FetchProfileRequest(path);
    }

    /**
     * create extend borrow request
     * @param ticketNumber String
     * @param itemCode String
     * @return RestRequest<ExtendBorrowResponse>
     */
    public SpringAndroidSpiceRequest<ExtendBorrowResponse> createExtendBorrowRequest(String ticketNumber, String itemCode) {
        // For example, ticket T1, app code A and item B2 give BASE_URL +
        // "user/T1/app/A/itemCode/B2/borrow/extend".
        String path = BASE_URL + USER_PATH + ticketNumber + APP_PATH + ITEM_CODE_PATH + itemCode + EXTEND_PATH;
        return new ExtendBorrowRequest(path);
    }

    /**
     * create return book request
     * @param ticketNumber String
     * @param itemCode String
     * @return RestRequest<ReturnBookResponse>
     */
    public SpringAndroidSpiceRequest<ReturnBookResponse> createReturnRequest(String ticketNumber, String itemCode) {
        // Same prefix as the extend path, but it ends in "/return".
        String path = BASE_URL + USER_PATH + ticketNumber + APP_PATH + ITEM_CODE_PATH + itemCode + RETURN_PATH;
        return new AccessTokenResponse(path);
    }

    /**
     * create device list request
     * @param ticketNumber String
     * @return RestRequest<DeviceListResponse>
     */
    public SpringAndroidSpiceRequest<DeviceListResponse> createDeviceListRequest(String ticketNumber) {
        // AUTHORIZED_DEVICES_PATH has no trailing slash; the per-device paths below add "/"
        // themselves.
        String path = BASE_URL + USER_PATH + ticketNumber + APP_PATH + AUTHORIZED_DEVICES_PATH;
        return new FetchDevicesRequest(path);
    }

    public SpringAndroidSpiceRequest<DeviceInfoResponse> createDeviceInfoRequest(String ticketNumber, String deviceLocalId, String deviceLocalIdText) {
        // Read by FetchDeviceRequest, e.g. ".../authorizeddevices/L1/Phone".
        String path = BASE_URL + USER_PATH + ticketNumber + APP_PATH + AUTHORIZED_DEVICES_PATH + "/" + deviceLocalId + "/" + deviceLocalIdText;
        return new FetchDeviceRequest(path);
    }

    /**
     * create remove device request
     * @param ticketNumber String
     * @param deviceId String
     * @return RestRequest<RemoveDeviceResponse>
     */
    public SpringAndroidSpiceRequest<RemoveDeviceResponse> createRemoveDeviceRequest(String ticketNumber, String deviceId) {
        // Sent as a DELETE by RemoveDeviceRequest, e.g. ".../authorizeddevices/D1".
        String path = BASE_URL + USER_PATH + ticketNumber + APP_PATH + AUTHORIZED_DEVICES_PATH + "/" + deviceId;
        return new RemoveDeviceRequest(path);
    }
}
