package melnevex.libv3.service.play.billing;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.request.PurchaseVerifyRequest;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * Hands a Google Play purchase (its purchase data and signature) to the payment server of the
 * signed-in user, which checks it and grants the item. The answer is a PurchaseListResponse.
 */
public class PurchaseService {

    public SpringAndroidSpiceRequest createRedeemRequest(String purchaseData, String signature, String vendorCode) {
        UserSession account = ServiceLocator.getInstance().getUserSession().getAccount();
        return new PurchaseVerifyRequest(submitUrl(account, vendorCode), purchaseData, signature, account.getApiClient(), null);
    }

    /**
     * The one-price product is named by idPrefix and the content id, e.g. "book." and "bk-1" give
     * productcode=book.bk-1.
     */
    public SpringAndroidSpiceRequest createOnePriceRedeemRequest(String purchaseData, String signature, String vendorCode, String idPrefix, String contentId) {
        UserSession account = ServiceLocator.getInstance().getUserSession().getAccount();
        return new PurchaseVerifyRequest(submitUrl(account, vendorCode) + "&productcode=" + idPrefix + contentId,
                purchaseData, signature, account.getApiClient(), null);
    }

    public SpringAndroidSpiceRequest createVerification(String purchaseData, String signature, String type) {
        return createRedeemRequest(purchaseData, signature, type);
    }

    private String submitUrl(UserSession account, String vendorCode) {
        return ApiUrls.getPaymentUrl() + "/app/" + AppConfigHolder.getInstance().getAppCode() + "/melnevex/"
                + account.getMelnevexId() + "/submitpurchase?vendorCode=" + vendorCode;
    }
}
