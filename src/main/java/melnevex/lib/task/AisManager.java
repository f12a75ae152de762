package melnevex.lib.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.purchase.PurchaseApi;
import melnevex.lib.ookbeeme.service.purchase.charging.DirectChargingApi;
import melnevex.lib.ookbeeme.service.purchase.charging.OtpRequestResponse;
import melnevex.lib.ui.callback.PurchaseCallback;

/**
 * Buying through the user's AIS mobile account. The mobile number is registered once and
 * confirmed with a code sent by SMS; purchases are then charged to the number, on the statement
 * or against the prepaid balance as its channel says.
 */
public class AisManager {

    /**
     * The channel of a number the user typed in: charged on the statement.
     */
    public static final int AIS_CHANNEL = 0;

    private static final String PREFERENCES = "ais_manager";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_CHANNEL = "channel";

    /**
     * Hears the steps of registering a number and buying with it.
     */
    public interface AisCallback {
        void onVerified();

        void onPending();

        void onCodeRequired();

        void onLibraryChanged();
    }

    private final FragmentActivity activity;
    private final SpiceRequestManager spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    private final DirectChargingApi api = new DirectChargingApi();
    private AisCallback callback;
    private String transactionId;

    public AisManager(FragmentActivity activity) {
        this.activity = activity;
        spiceManager.start(activity);
    }

    public void setCallback(AisCallback callback) {
        this.callback = callback;
    }

    /**
     * True while a code sent to the number waits to be entered.
     */
    public boolean isVerifying() {
        return transactionId != null;
    }

    public boolean hasMobileNumber() {
        return !TextUtils.isEmpty(getMobileNumber());
    }

    public String getMobileNumber() {
        return getPreferences().getString(KEY_MOBILE, "");
    }

    public int getChannel() {
        return getPreferences().getInt(KEY_CHANNEL, AIS_CHANNEL);
    }

    /**
     * Keeps the number and asks for a code to be sent to it.
     */
    public void registerMobileNumber(String mobile, int channel) {
        getPreferences().edit().putString(KEY_MOBILE, mobile).putInt(KEY_CHANNEL, channel).apply();
        spiceManager.execute(api.otpRequestUrl(mobile), new RequestListener<OtpRequestResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                callback.onPending();
            }

            @Override
            public void onRequestSuccess(OtpRequestResponse response) {
                if (response != null && response.getData() != null && response.getData().isSuccess()) {
                    transactionId = response.getData().getTransactionId();
                    callback.onCodeRequired();
                } else {
                    callback.onPending();
                }
            }
        });
    }

    /**
     * Confirms the number with the code the user received.
     */
    public void verifyCode(String code) {
        spiceManager.execute(api.otpClaimUrl(PurchaseApi.VENDOR_ME, getMobileNumber(), "", transactionId, code), new RequestListener<ApiResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                callback.onCodeRequired();
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (result != null && result.getData() != null && result.getData().getSuccess()) {
                    transactionId = null;
                    callback.onVerified();
                } else {
                    callback.onCodeRequired();
                }
            }
        });
    }

    /**
     * Charges the item to the number; the library changes once the charge went through.
     */
    public void purchase(String purchaseCode) {
        spiceManager.execute(api.claimUrl(getMobileNumber(), purchaseCode,
                ServiceLocator.getInstance().getSession().getAccount().getAuthor()), new RequestListener<ApiResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                callback.onPending();
            }

            @Override
            public void onRequestSuccess(ApiResult result) {
                if (result != null && result.getData() != null && result.getData().getSuccess()) {
                    callback.onLibraryChanged();
                } else {
                    callback.onPending();
                }
            }
        });
    }

    /**
     * Takes the number of the SIM when the phone knows it.
     */
    public void detectMobileNumber(PurchaseCallback purchaseCallback) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = telephony != null ? telephony.getLine1Number() : null;
        } catch (SecurityException e) {
            number = null;
        }
        if (TextUtils.isEmpty(number)) {
            purchaseCallback.onFailure();
        } else {
            registerMobileNumber(number, AIS_CHANNEL);
            purchaseCallback.onSuccess();
        }
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
