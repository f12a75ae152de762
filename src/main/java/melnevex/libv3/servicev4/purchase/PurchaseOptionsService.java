/*
 * Builds request objects for purchase-option lookups and for posting a purchase log entry; none of
 * these methods does network I/O itself. Each public method composes a target URL from the app id
 * and content ids, then wraps it in a request that the caller hands to a SpiceManager to run.
 * Book, magazine and course options use the shop base URL, and audio uses the audio catalog base.
 * The log request copies the fields of a UserPurchaseLogInfo into a map and posts it when the
 * request runs.
 */
package melnevex.libv3.servicev4.purchase;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.WeakHashMap;

import melnevex.lib.task.ApiUrls;
import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.servicev4.purchase.request.PurchaseOptionsRequest;
import melnevex.libv3.servicev4.purchase.request.PurchaseSubscriptionRequest;

public class PurchaseOptionsService {

    /**
     * Base URL of the purchase options API.
     */
    private String getUrlapiPath() {
        // The other builders append "app/" straight after this base, so their paths join cleanly
        // only when the base ends with a slash.
        return ApiUrls.getShopV4Url();
    }

    public SpringAndroidSpiceRequest<ApiResult> requestUserPurchaseLog(
                                                 final UserPurchaseLogInfo info,
                                                 String mAppId,
                                                 int userId) {
        // The log target uses its own fixed host instead of the shop base, with the app id and the
        // decimal user id as path segments.
        final String mTarget = "https://userpurchaselog.example/" + "app/" + mAppId + "/user/" + userId + "/alacarte/userpurchaselog";

        return new BaseRestService<ApiResult>(mTarget, ApiResult.class, mAppId) {
            @Override
            public ApiResult loadDataFromNetwork() throws Exception {
                // Runs only when the SpiceManager executes the request, so the info getters are
                // read then, not when the request is built; the dateTime key takes the timestamp
                // value.
                WeakHashMap<String, Object> params = new WeakHashMap<>();
                params.put("actionCode", info.getActionCode());
                params.put("contentType", info.getContentType());
                params.put("contentId", info.getContentId());
                params.put("contentCode", info.getContentCode());
                params.put("productId", info.getProductId());
                params.put("receipt", info.getReceipt());
                params.put("resultCode", info.getResultCode());
                params.put("message", info.getMessage());
                params.put("serviceResult", info.getServiceResult());
                params.put("orderIndex", info.getOrderIndex());
                params.put("dateTime", info.getTimeStamp());

                return getCustomHeaderRest().postForObject(getUrl(), params, ApiResult.class);
            }
        };
    }

    /**
     * Ids are concatenated without encoding, so they must already be valid path text.
     */
    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetBookPurchaseOptions(String bookId, String mAppId, String accessToken) {
        String mTarget = getUrlapiPath() + "app/" + mAppId + "/book/" + bookId + "/purchaseOptions";
        return new PurchaseOptionsRequest(mTarget, mAppId, accessToken);
    }

    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetAudioBookPurchaseOptions(String bookId, String mAppId, String accessToken) {
        // Uses the audio catalog base and an audio segment in place of book.
        String mTarget = ApiUrls.getAudioCatalogServiceUrl() + "app/" + mAppId + "/audio/" + bookId + "/purchaseOptions";
        return new PurchaseOptionsRequest(mTarget, mAppId, accessToken);
    }

    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetMagazinePurchaseOptions(String magazineId, String issueId, String mAppId, String accessToken) {
        String mTarget = getUrlapiPath() + "app/" + mAppId + "/magazine/" + magazineId + "/issue/" + issueId + "/purchaseOptions";

        return new PurchaseOptionsRequest(mTarget, mAppId, accessToken);
    }

    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetSkillanePurchaseOptions(String courseId, String mAppId, String accessToken) {
        // Uri.Builder percent-encodes each appended segment and adds it after the base's existing
        // path, unlike the plain concatenation in the other methods.
        Uri uri = Uri.parse(getUrlapiPath())
                .buildUpon()
                .appendPath("app")
                .appendPath(mAppId)
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("purchaseOptions")
                .build();
        String mTarget = uri.toString();

        return new PurchaseOptionsRequest(mTarget, mAppId, accessToken);
    }

    /**
     * Subscription options are keyed by magazine only, with no issue id.
     */
    public SpringAndroidSpiceRequest<PurchaseSubscriptionOptionsCore> requestGetMagazineSubscriptionOptions(String magazineId, String mAppId, String accessToken) {
        String mTarget = getUrlapiPath() + "app/" + mAppId + "/magazine/" + magazineId + "/subscriptionOptions";

        return new PurchaseSubscriptionRequest(mTarget, mAppId, accessToken);
    }
}
