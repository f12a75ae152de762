/*
 * Each test builds a BillingHelper on the application context, records the callback's setup codes,
 * starts setup and drains the main looper before asserting. The first test installs no billing
 * service, so setup must fail. The second installs PaidPlayStore owning one product and asks to
 * consume a different one.
 */
package melnevex.libv3.service.play.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    /**
     * One-element arrays let the anonymous callback store codes the test reads afterwards; -1
     * means that callback was never called.
     */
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
        // Runs whatever startSetup posted to the main thread, so the callbacks have fired before
        // start returns.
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

    /** Consuming an owned product is covered by BuyingJobsTest; a product not owned is not consumed. */
    @Test
    public void aProductNotOwnedIsNotConsumed() {
        PaidPlayStore play = PaidPlayStore.install("book.bk-1001", "tok-1");

        // The store only owns book.bk-1001, so asking for book.bk-1002 must give 8. A null
        // consumed token shows the store's consume transaction was never reached.
        assertEquals(8, start().consume("book.bk-1002"));
        assertNull(play.getConsumedToken());
    }
}
