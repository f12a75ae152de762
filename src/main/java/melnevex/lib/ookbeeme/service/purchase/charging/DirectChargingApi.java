/*
 * Builds direct-charging request objects keyed by msisdn without running them. The constructor
 * fixes four base URLs, each embedding the app id. Each method appends an msisdn and an action
 * segment, then wraps the URL in a matching task. The otpRequest, otpClaim, claim and transRequest
 * actions are spread across these bases and task classes. The method chosen therefore decides the
 * endpoint, the HTTP verb, the template used and the response type.
 */
package melnevex.lib.ookbeeme.service.purchase.charging;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.v3.config.AppConfigHolder;

public class DirectChargingApi {
    private static final String OTP_REQUEST_PATH = "otpRequest";
    private static final String OTP_CLAIM_PATH = "otpClaim";
    private static final String CLAIM_PATH = "claim";
    private static final String TRANS_REQUEST_PATH = "transRequest";

    private String directChargingMsisdnUrl;
    private String purchasableItemsBaseUrl;
    private String cdgMsisdnUrl;
    private String f1MsisdnUrl;

    /**
     * The app id is read from AppConfigHolder only here. An instance keeps the id that was current
     * at construction, even if the config changes later.
     */
    public DirectChargingApi() {
        directChargingMsisdnUrl = "https://payments.example/app/" + AppConfigHolder.getInstance().getAppId() + "/directCharging/msisdn/";
        purchasableItemsBaseUrl = "https://payments.example/ais/directCharging/vendor/me/app/" + AppConfigHolder.getInstance().getAppId() + "/purchasableItems";
        cdgMsisdnUrl = "https://payments.example/ais/cdg/app/" + AppConfigHolder.getInstance().getAppId()+ "/msisdn/";
        f1MsisdnUrl = "https://charging.example/ais/f1/app/" + AppConfigHolder.getInstance().getAppId()+ "/msisdn/";
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<OtpRequestResponse> otpRequestUrl(String msisdn) {
        String url = directChargingMsisdnUrl + msisdn + "/" + OTP_REQUEST_PATH;
        OtpRequestTask otpRequestTask = new OtpRequestTask(url);
        return otpRequestTask;
    }

    /**
     * msisdnNumber only shapes the path. vendorId is what OtpClaimTask receives as its msisdn
     * argument, so the body's recipient becomes "me-" plus vendorId.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ApiResult> otpClaimUrl(String vendorId, String msisdnNumber, String purchaseCode, String transactionId, String otp) {
        String url = directChargingMsisdnUrl + msisdnNumber + "/" + OTP_CLAIM_PATH;
        OtpClaimTask task = new OtpClaimTask(url, vendorId, transactionId, purchaseCode, otp);
        return task;
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ChargePriceListResponse> priceListUrl() {
        String url = purchasableItemsBaseUrl;
        ChargePriceListRequest priceListRequest = new ChargePriceListRequest(url);
        return priceListRequest;
    }

    /**
     * Uses the f1 base. The body's recipient comes from the authorized user inside ClaimOtpTask,
     * while msisdnNumber only fills the path.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ClaimResponse> directOtpClaimUrl(String msisdnNumber, String authorizationCode, String transactionId, ApiClient apiClient) {
        String url = f1MsisdnUrl + msisdnNumber + "/" + OTP_CLAIM_PATH;
        ClaimOtpTask task = new ClaimOtpTask(url, authorizationCode, transactionId, apiClient);
        return task;
    }

    /**
     * Uses the cdg base with the "claim" action. No transaction id is sent, and the answer decodes
     * as a plain ApiResult.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ApiResult> claimUrl(String msisdnNumber, String authorizationCode, ApiClient apiClient) {
        String url = cdgMsisdnUrl + msisdnNumber + "/" + CLAIM_PATH;
        ClaimTask task = new ClaimTask(url, authorizationCode, apiClient);
        return task;
    }

    /**
     * Same otpRequest action as otpRequestUrl but on the f1 base. DirectOtpRequestTask sends a GET
     * through the plain template, where OtpRequestTask sends a POST.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<OtpRequestResponse> directOtpRequestUrl(String msisdnNumber) {
        String url = f1MsisdnUrl + msisdnNumber + "/" + OTP_REQUEST_PATH;
        DirectOtpRequestTask otpRequestTask = new DirectOtpRequestTask(url);
        return otpRequestTask;
    }

    /**
     * The answer decodes as OtpRequestResponse, the same type the OTP request actions return.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<OtpRequestResponse> transRequestUrl(String msisdnNumber) {
        String url = f1MsisdnUrl + msisdnNumber + "/" + TRANS_REQUEST_PATH;
        TransRequestTask transRequestTask = new TransRequestTask(url);
        return transRequestTask;
    }
}
