/*
 * Binds to Play's in-app billing service, runs an in-app support check once connected, and passes
 * the outcome to up to three optional listeners, so the listeners should be set before startSetup
 * or connect. The inner BillingService turns each call into a raw binder transaction, and the
 * outer methods wrap it. They read owned items, fetch one SKU's details on a worker thread, start
 * the purchase flow and consume a purchase. The service, bound and ready fields hold the
 * connection state: the connection callbacks and dispose change them, and every other method reads
 * service first. Without a connection, calls fall back to BILLING_UNAVAILABLE or report nothing.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) for one screen: connects, checks that
 * in-app items are supported, reads SKU details and owned items, starts purchases and consumes
 * them. Without the Play service the setup fails with BILLING_UNAVAILABLE and nothing is owned.
 */
public class BillingHelper {

    /**
     * These are the Play response codes this class checks. Any other code Play returns, such as 8
     * from consume, goes through unchanged to callers and listeners.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String TAG = "BillingHelper";
    /**
     * Every transaction sends this version first and the "inapp" type, so subscriptions are never
     * read, bought or consumed through this class.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * onServiceConnected fires before the support check runs. Then exactly one of onSetupFinished
     * (code 0) or onSetupFailed (any other code) follows.
     */
    public interface ServiceListener {
        void onSetupFailed(int responseCode);

        void onServiceConnected();

        void onSetupFinished(int responseCode);

        void onServiceDisconnected();
    }

    public interface SkuDetailsListener {
        void onSkuDetails(Bundle skuDetails);
    }

    /**
     * onPurchaseResult also gets the support-check code from every setup, 0 on success.
     * launchPurchase never calls it. onConsumeResult follows each consume call.
     */
    public interface BillingListener {
        void onConnected();

        void onDisconnected();

        void onPurchaseResult(int result);

        void onConsumeResult(int result);
    }

    /**
     * onSetupFailed also gets the non-OK codes from launchPurchase, not only from setup.
     */
    public interface BillingCallback {
        void onSetup(int responseCode);

        void onSetupFailed(int responseCode);

        void onPurchaseCancelled();

        void onRetry();
    }

    private final Context context;
    private final int buyType;
    /**
     * Posts SKU details from the worker thread in querySkuDetails back to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is null before connecting, after a disconnect and after dispose. Every remote call
     * checks it first.
     */
    private BillingService service;
    /**
     * This is true only when bindService accepted the intent, so dispose unbinds only a real
     * binding.
     */
    private boolean bound;
    /**
     * This is true only after a support check answered 0. A disconnect and dispose clear it.
     */
    private boolean ready;
    private ServiceListener serviceListener;
    private BillingListener listener;
    private BillingCallback billingCallback;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder leaves service null, so checkSupport below reports
            // BILLING_UNAVAILABLE.
            service = binder == null ? null : new BillingService(binder);
            if (serviceListener != null) {
                serviceListener.onServiceConnected();
            }
            if (listener != null) {
                listener.onConnected();
            }
            checkSupport();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true here, so dispose still unbinds after a disconnect and the same
            // connection object is not left registered.
            service = null;
            ready = false;
            if (serviceListener != null) {
                serviceListener.onServiceDisconnected();
            }
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    };

    /**
     * buyType is the content type being bought; it goes with each purchase as its developer
     * payload.
     */
    public BillingHelper(Context context, int buyType) {
        this.context = context;
        this.buyType = buyType;
    }

    public void setServiceListener(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public void setBillingCallback(BillingCallback billingCallback) {
        this.billingCallback = billingCallback;
    }

    /**
     * Binds to the billing service. The outcome of the in-app support check goes to the service
     * listener and the billing callback.
     */
    public void startSetup() {
        bind();
    }

    /**
     * Binds to the billing service. The billing listener hears onConnected and then the support
     * check's response code through onPurchaseResult.
     */
    public void connect() {
        bind();
    }

    private void bind() {
        // setPackage limits the intent to the Play Store's service. Android 5.0 and later reject
        // service intents that name no package or component.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        try {
            // A SecurityException counts as not bound. Either way, the failure is reported before
            // bind returns, so listeners may hear it synchronously from inside startSetup or
            // connect.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            reportSetup(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        }
    }

    private void checkSupport() {
        // This default covers both a null binder and a failed transaction.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        if (service != null) {
            try {
                response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            } catch (RemoteException e) {
                Log.w(TAG, "billing support check failed", e);
            }
        }
        reportSetup(response);
    }

    private void reportSetup(int response) {
        // ready is set before any callback runs, so isReady already gives the right answer inside
        // them.
        ready = response == BILLING_RESPONSE_RESULT_OK;
        if (serviceListener != null) {
            if (ready) {
                serviceListener.onSetupFinished(response);
            } else {
                serviceListener.onSetupFailed(response);
            }
        }
        if (billingCallback != null) {
            if (ready) {
                billingCallback.onSetup(response);
            } else {
                billingCallback.onSetupFailed(response);
            }
        }
        if (listener != null) {
            listener.onPurchaseResult(response);
        }
    }

    public boolean isReady() {
        return ready && service != null;
    }

    public void dispose() {
        // A second dispose does nothing to the binding, because bound is reset here. Unbinding an
        // unregistered connection throws IllegalArgumentException, which is logged and ignored.
        if (bound) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "billing service was not bound", e);
            }
            bound = false;
        }
        service = null;
        ready = false;
    }

    /**
     * The owned in-app items: INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST and
     * INAPP_DATA_SIGNATURE_LIST, index by index. Without a connection the bundle holds only
     * RESPONSE_CODE.
     */
    public Bundle getPurchases() {
        if (service != null) {
            try {
                // The null continuation token asks Play for the first page of owned items.
                Bundle purchases = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                if (purchases != null) {
                    return purchases;
                }
            } catch (RemoteException e) {
                Log.w(TAG, "reading purchases failed", e);
            }
        }
        // Callers can always read RESPONSE_CODE. findPurchaseToken finds no item lists in this
        // bundle and returns null.
        Bundle none = new Bundle();
        none.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return none;
    }

    /**
     * Reads the store details (DETAILS_LIST of JSON strings) of one SKU off the main thread and
     * hands them to the listener on the main thread. Nothing is reported without a connection.
     */
    public void querySkuDetails(final String sku, final SkuDetailsListener skuDetailsListener) {
        // The worker thread uses this copy, so a later disconnect or dispose that nulls the field
        // cannot make it dereference null mid-call.
        final BillingService billing = service;
        if (billing == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> skus = new ArrayList<String>();
                skus.add(sku);
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                try {
                    final Bundle details = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                    // A null reply (presence flag 0 in callForBundle) or a RemoteException reaches
                    // the listener as nothing at all.
                    if (details != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                skuDetailsListener.onSkuDetails(details);
                            }
                        });
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "reading SKU details failed", e);
                }
            }
        }).start();
    }

    /**
     * Opens Play's purchase screen for the product; its result comes to the activity's
     * onActivityResult with requestCode. An item already owned is consumed and the callback asked
     * to retry; a cancel goes to onPurchaseCancelled and any other failure to onSetupFailed.
     */
    public void launchPurchase(String productId, int requestCode, Activity activity) {
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        if (service != null) {
            try {
                Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), productId, ITEM_TYPE_INAPP, String.valueOf(buyType));
                // A missing reply bundle is treated as ERROR (6).
                response = buyIntent == null ? BILLING_RESPONSE_RESULT_ERROR : buyIntent.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                    // On success the method returns here, and no callback fires. The outcome comes
                    // only through the activity's onActivityResult.
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            } catch (RemoteException e) {
                Log.w(TAG, "starting the purchase failed", e);
                response = BILLING_RESPONSE_RESULT_ERROR;
            } catch (IntentSender.SendIntentException e) {
                Log.w(TAG, "starting the purchase failed", e);
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        // Without a callback, every failure, including ITEM_ALREADY_OWNED, is dropped with no
        // consume attempt.
        if (billingCallback == null) {
            return;
        }
        // Example: Play answers 7, so consume looks up the item's token. If consume returns 0,
        // onRetry lets the caller launch again. If consume returns 8 or 6, the else branch reports
        // onSetupFailed(7). Consume also notifies the billing listener on its own.
        if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED && consume(productId) == BILLING_RESPONSE_RESULT_OK) {
            billingCallback.onRetry();
        } else if (response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            billingCallback.onPurchaseCancelled();
        } else {
            billingCallback.onSetupFailed(response);
        }
    }

    /**
     * Consumes the owned purchase of the SKU, so it can be bought again. Returns Play's response
     * code (0 on success), ITEM_NOT_OWNED (8) when the SKU is not owned.
     */
    public int consume(String sku) {
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        if (service != null) {
            // The lookup reads owned items through getPurchases, a second blocking binder call
            // before the consume itself.
            String token = findPurchaseToken(sku);
            if (token == null) {
                response = 8;
            } else {
                try {
                    response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
                } catch (RemoteException e) {
                    Log.w(TAG, "consuming failed", e);
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
            }
        }
        // The listener hears every outcome, including 3 when there is no connection.
        if (listener != null) {
            listener.onConsumeResult(response);
        }
        return response;
    }

    public int consumePurchase(String sku) {
        return consume(sku);
    }

    /**
     * Walks the parallel item and data lists and parses the JSON of the first entry whose SKU
     * matches. Malformed JSON or a missing purchaseToken key gives null, which consume reports as
     * 8.
     */
    private String findPurchaseToken(String sku) {
        Bundle purchases = getPurchases();
        ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (items == null || data == null) {
            return null;
        }
        // Stopping at the shorter list keeps mismatched lengths from throwing
        // IndexOutOfBoundsException.
        for (int i = 0; i < items.size() && i < data.size(); i++) {
            if (items.get(i).equals(sku)) {
                try {
                    return new org.json.JSONObject(data.get(i)).getString("purchaseToken");
                } catch (org.json.JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Client side of Play's IInAppBillingService interface: each call is one binder transaction,
     * numbered in the interface's declaration order.
     */
    private static class BillingService {
        /**
         * Each call writes this token first, and the remote side checks it before reading the
         * arguments.
         */
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        private final IBinder remote;

        BillingService(IBinder remote) {
            this.remote = remote;
        }

        int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            data.writeString(type);
            return callForInt(IBinder.FIRST_CALL_TRANSACTION, data);
        }

        Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            data.writeString(type);
            // Writing 1 marks a non-null Bundle before its contents. This is the same presence
            // flag that callForBundle reads back.
            data.writeInt(1);
            skus.writeToParcel(data, 0);
            return callForBundle(IBinder.FIRST_CALL_TRANSACTION + 1, data);
        }

        Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            data.writeString(sku);
            data.writeString(type);
            data.writeString(developerPayload);
            return callForBundle(IBinder.FIRST_CALL_TRANSACTION + 2, data);
        }

        Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            data.writeString(type);
            data.writeString(continuationToken);
            return callForBundle(IBinder.FIRST_CALL_TRANSACTION + 3, data);
        }

        int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            data.writeString(purchaseToken);
            return callForInt(IBinder.FIRST_CALL_TRANSACTION + 4, data);
        }

        /**
         * transact with flags 0 blocks until the service replies. readException rethrows an
         * exception raised on the service side. Both parcels are recycled in finally, so callers
         * must not touch data after the call.
         */
        private int callForInt(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        private Bundle callForBundle(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
                // A leading 0 means the service returned a null Bundle.
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
