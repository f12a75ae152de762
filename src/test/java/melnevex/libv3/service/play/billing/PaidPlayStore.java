/*
 * install registers the store as the binder handed out for Play's billing bind intent, so a
 * BillingHelper set up afterwards talks to it. onTransact answers raw parcels by transaction code.
 * FIRST_CALL_TRANSACTION+3 returns a bundle listing the one owned product with its purchase data.
 * FIRST_CALL_TRANSACTION+4 records the token it is passed. Any other code gets a bare 0.
 * consumedToken is the only state that changes, and tests read it through getConsumedToken.
 */
package melnevex.libv3.service.play.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests only: a Play billing service that answers paid, the account owning one in-app product
 * that may be consumed. Without it BillingHelper finds no billing service and nothing is paid.
 */
public final class PaidPlayStore extends Binder {

    private final String sku;
    private final String token;
    private String consumedToken;

    private PaidPlayStore(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    /** Answers the intent BillingHelper binds with from now on. */
    public static PaidPlayStore install(String sku, String token) {
        PaidPlayStore store = new PaidPlayStore(sku, token);
        // The bind intent is matched on both action and package, so the app's intent must set the
        // same package for this binder to be returned.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** The purchase token the app consumed, or null. */
    public String getConsumedToken() {
        return consumedToken;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Parcel.enforceInterface throws a SecurityException when the caller wrote a different
        // interface descriptor.
        data.enforceInterface("com.android.vending.billing.IInAppBillingService");
        // Every reply starts with the no-exception header the calling proxy reads before any
        // result.
        reply.writeNoException();
        if (code == IBinder.FIRST_CALL_TRANSACTION + 3) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList(sku)));
            // The values are inserted as they are: sku "book.bk-1001" and token "tok-1" give
            // {"productId":"book.bk-1001","purchaseToken":"tok-1"}.
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}")));
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("sig")));
            // The 1 marks the Bundle as present, the way an AIDL proxy expects a nullable
            // parcelable, and the bundle itself follows.
            reply.writeInt(1);
            owned.writeToParcel(reply, 0);
        } else if (code == IBinder.FIRST_CALL_TRANSACTION + 4) {
            // The first int and string are read and dropped only to reach the third argument, the
            // purchase token.
            data.readInt();
            data.readString();
            consumedToken = data.readString();
            reply.writeInt(0);
        } else {
            reply.writeInt(0);
        }
        return true;
    }
}
