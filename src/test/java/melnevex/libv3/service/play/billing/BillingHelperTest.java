package melnevex.libv3.service.play.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BillingHelper against Play's billing service: absent (the plain case, nothing paid) and a service
 * that reports one owned item.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private final int[] setup = {-1};
    private final int[] failed = {-1};

    private BillingHelper start() {
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), 1);
        helper.setBillingCallback(new BillingHelper.BillingCallback() {
            @Override
            public void onSetup(int responseCode) {
                setup[0] = responseCode;
            }

            @Override
            public void onSetupFailed(int responseCode) {
                failed[0] = responseCode;
            }

            @Override
            public void onPurchaseCancelled() {
            }

            @Override
            public void onRetry() {
            }
        });
        helper.startSetup();
        shadowOf(Looper.getMainLooper()).idle();
        return helper;
    }

    @Test
    public void withoutPlayBillingTheSetupFailsAndNothingIsOwned() {
        BillingHelper helper = start();

        assertEquals(BillingHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, failed[0]);
        assertFalse(helper.isReady());
        assertNull(helper.getPurchases().getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void anOwnedItemIsConsumedWithItsPurchaseToken() {
        final String[] consumedToken = {null};
        IBinder play = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.android.vending.billing.IInAppBillingService");
                reply.writeNoException();
                if (code == IBinder.FIRST_CALL_TRANSACTION + 3) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("book.bk-1001")));
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{\"productId\":\"book.bk-1001\",\"purchaseToken\":\"tok-1\"}")));
                    owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("sig")));
                    reply.writeInt(1);
                    owned.writeToParcel(reply, 0);
                } else if (code == IBinder.FIRST_CALL_TRANSACTION + 4) {
                    data.readInt();
                    data.readString();
                    consumedToken[0] = data.readString();
                    reply.writeInt(0);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), play);

        BillingHelper helper = start();

        assertEquals(0, setup[0]);
        assertTrue(helper.isReady());
        assertEquals(0, helper.consumePurchase("book.bk-1001"));
        assertEquals("tok-1", consumedToken[0]);
        assertEquals(8, helper.consume("book.bk-1002"));
    }
}
