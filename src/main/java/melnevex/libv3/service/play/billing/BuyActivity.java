/*
 * Runs one Google Play in-app purchase for a single product and then redeems it with the backend.
 * onCreate reads the product and price extras and starts BillingHelper setup; when setup succeeds,
 * an already owned copy of the product is redeemed, otherwise the Play purchase flow is launched
 * with REQUEST_CODE. The Play result comes back through onActivityResult, and a successful
 * purchase is parsed and passed to redeemPurchase, which sends a redeem request through the spice
 * manager and, once the server accepts it, consumes the purchase. The cancel, setup-failure and
 * redeem-result branches report to the ShopStateHolder callback and finish the activity, and each
 * step is logged to the server through UserPurchaseLogInfo when priceInfo is present.
 */
package melnevex.libv3.service.play.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.ServiceRequestListener;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.request.PurchaseListResponse;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.item.source.ContentItem;

import org.json.JSONObject;

public class BuyActivity extends Activity {

    // The product id is passed under an empty extra key.
    public static final String EMPTY_EXTRA_KEY = "";
    /**
     * Request code passed to launchPurchase; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_CODE = 1001;
    public static final String EXTRA_WIDGET_ID = "buy_widget_id";
    public static final String EXTRA_BUY_TYPE = "buy_type";
    public static final String EXTRA_PRICE_INFO = "key_extra_priceinfo";
    public static final String EXTRA_PRICE_ITEM_INFO = "key_extra_priceiteminfo";

    private BillingHelper billingHelper;
    /**
     * Created with the activity, started in onStart and asked to stop in onStop, so redeem
     * requests go through it while the activity is started.
     */
    private SpiceRequestManager spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    private String productId;
    private String widgetId;
    private int buyType;
    /**
     * Optional. When it is absent, every server-side purchase log step is skipped and the
     * one-price redeem is sent without an issue code.
     */
    private ContentItem priceInfo;
    /**
     * Decides which redeem request redeemPurchase builds; it is dereferenced there without a null
     * check, so the caller has to supply it.
     */
    private PurchaseItem priceItemInfo;


    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper created in onCreate.
        billingHelper.dispose();
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                handlePurchaseResult(requestCode,  resultCode,  data);
            } else {
                // A non-OK result, such as the user backing out of the Play dialog, is logged as
                // status 500 with success false; then the flow is reported finished and the
                // activity closes.
                if (priceInfo != null) {
                    UserPurchaseLogInfo.with(priceInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE).logResponseToServer(500, false);
                }
                Log.d("Audio.Billing", "result code : " + resultCode);
                ShopStateHolder.getInstance().getCallback().onPurchaseFinished(false, true);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_buy);
        Intent intent = getIntent();
        String[] testingProducts = new String[]{
                "android.test.canceled",
                "android.test.purchased",
                "android.test.item_unavailable",
                "android.test.refunded"
        };
        int whichProduct = (int)(Math.random()*testingProducts.length);

        productId = getIntent().getExtras().getString(BuyActivity.EMPTY_EXTRA_KEY);

        // getExtras() returns null when the launching intent has no extras, so this activity has
        // to be started with extras set.
        widgetId = intent.getExtras().getString(BuyActivity.EXTRA_WIDGET_ID);
        // A missing buy type reads as 0. The value configures BillingHelper and later picks the
        // idPrefix in redeemPurchase.
        buyType = intent.getExtras().getInt(BuyActivity.EXTRA_BUY_TYPE);
        priceInfo = (ContentItem) intent.getSerializableExtra(EXTRA_PRICE_INFO);
        priceItemInfo = (PurchaseItem) intent.getSerializableExtra(EXTRA_PRICE_ITEM_INFO);
        Log.d("Audio.Billing", ""+productId + ", widget_id : " + widgetId);

        billingHelper = new BillingHelper(this, buyType);
        billingHelper.setBillingCallback(new BillingHelper.BillingCallback() {
            @Override
            public void onSetup(int responseCode) {
                Log.d("Audio.Billing", "on setup");
                // An owned purchase takes precedence: consumePendingPurchase returns true after
                // starting its redeem, and a new Play purchase is launched only when it returns
                // false.
                if (!consumePendingPurchase()) {
                    billingHelper.launchPurchase(productId, REQUEST_CODE, BuyActivity.this);
                }
            }

            @Override
            public void onSetupFailed(int responseCode) {
                ShopStateHolder.getInstance().getCallback().onPurchaseFinished(false, true);
                finish();
            }

            @Override
            public void onPurchaseCancelled() {

            }

            @Override
            public void onRetry() {
                // Relaunches the purchase of the same product with the same request code.
                billingHelper.launchPurchase(productId, REQUEST_CODE, BuyActivity.this);
            }
        });
        // Setup starts only after the callback is registered, so onSetup or onSetupFailed drives
        // the next step.
        billingHelper.startSetup();
    }

    // Redeems an already owned purchase of this product instead of buying it again.
    private boolean consumePendingPurchase() {
        Bundle bundle = billingHelper.getPurchases();
        String purchaseData = null;
        String signature = null;

        ArrayList<String> itemList, purchaseList, signatureList;
        itemList = purchaseList = signatureList = null;

        try {
            // The three lists are parallel, so index i of each describes the same owned purchase.
            // A null bundle makes the first read throw; the catch absorbs it, the lists stay null
            // and the method returns false.
            itemList = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            purchaseList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        }
        catch(Exception e) {
            signatureList = null;
        }

        if ((bundle != null) && (itemList != null) && (purchaseList != null) && (signatureList != null)) {

            for (int i=0; i<bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size(); i++) {
                // Example: with items [x, y] and productId y, i = 1 selects the purchase data and
                // signature at index 1; a null signature at that index is sent as "-".
                if (itemList.get(i).equals(productId)) {
                    purchaseData = purchaseList.get(i);
                    signature = signatureList.get(i) != null? signatureList.get(i): "-";
                    break;
                }
            }
        }
        // Only an owned copy of this product triggers a redeem. Purchases of other products are
        // left alone, and false tells onSetup to launch a fresh purchase.
        if (purchaseData != null) {
            redeemPurchase(purchaseData, signature);
            Toast.makeText(this, "Wait for reload Item.", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Log.d("Audio.Response", "RequestCode : " + requestCode);

        try {
            // purchaseData is the JSON purchase record returned by Play. Its productId is read
            // only for the log, while the server logs below use the productId from the intent
            // extras.
            JSONObject jo = new JSONObject(purchaseData);
            String boughtProductId = jo.getString("productId");
            Log.d("Audio.Billing.Buy", "You have bought the " + boughtProductId + ". Excellent!");

            if (priceInfo != null) {
                UserPurchaseLogInfo.with(priceInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE).setReceipt(signature).logResponseToServer(200, true);
            }

            // The purchase record and signature are passed on unchanged; redeemPurchase decides
            // which request type carries them.
            redeemPurchase(purchaseData, signature);


        } catch (Exception e) {
            // Any exception from parsing the purchase record or from starting the redeem lands
            // here and is logged to the server as status 200 with success false.
            if (priceInfo != null) {
                UserPurchaseLogInfo.with(priceInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_FROM_PLAYSTORE).setReceipt(signature).logResponseToServer(200, false);
            }
            Log.d("Audio.Billing.Buy", "You haven't bought it. Sorry, for some reasons!");
            e.printStackTrace();
        }

    }

    private void redeemPurchase(String purchaseData, final String signature) {

        if (priceInfo != null) {
            // Logged before the request is built, so the attempt is recorded even when the redeem
            // later fails.
            UserPurchaseLogInfo.with(priceInfo, productId, UserPurchaseLogInfo.ActionCode.BEFORE_USER_REDEEM).setReceipt(signature).logToServer();
        }

        String prefix = "";
        String idPrefix = "";
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest httpRequest = null;
        // Book purchases use idPrefix "book." and audio purchases use "audio-"; any other buyType
        // leaves it empty. Only the one-price request receives idPrefix.
        if (buyType == ContentType.BOOK.getIntValue()) {
            prefix = "";
            idPrefix = "book.";
        }
        else if (buyType == ContentType.AUDIO.getIntValue()) {
            prefix = "";
            idPrefix = "audio-";
        }

        // The PurchaseItem type picks the server call: INAPP uses the plain redeem request, and
        // INAPP_ONEPRICE uses the one-price request, which also carries the content's issue code
        // when priceInfo is present.
        if (priceItemInfo.getPriceItemType() == PurchaseItem.PriceItemType.INAPP) {
            httpRequest = ServiceLocator.getInstance().getServiceProvider().getPurchaseService().createRedeemRequest(purchaseData,signature,prefix);
        }
        else if (priceItemInfo.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
            httpRequest = ServiceLocator.getInstance().getServiceProvider().getPurchaseService().createOnePriceRedeemRequest(purchaseData, signature, prefix, idPrefix,
                    priceInfo!= null ? priceInfo.getIssueCode(): null);
        }
        Log.d("Audio.Billing.Buy", "Sending data to  server!");
        spiceManager.execute(httpRequest, new ServiceRequestListener<PurchaseListResponse>() {
            @Override
            public void onRequestFailure(ServiceError serviceError) {
                // A transport or server error is logged with the error's own status code, shown as
                // a toast, and ends the flow.
                if (priceInfo != null) {
                    UserPurchaseLogInfo.with(priceInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM).setReceipt(signature).logResponseToServer(serviceError.getStatusCode(), false);
                }

                Toast.makeText(BuyActivity.this, "RequestFailure"+serviceError.getErrorMessage(), Toast.LENGTH_SHORT).show();
                Log.d("Audio.Billing.Buy", "onRequestFailure, we will retry it shortly.");
                ShopStateHolder.getInstance().getCallback().onPurchaseFinished(false, true);
                finish();
            }

            @Override
            public void onRequestSuccess(PurchaseListResponse purchaseListResponse) {
                // The HTTP call can succeed while the redeem is refused, so the response's own
                // success flag decides whether the purchase is consumed.
                if(purchaseListResponse.isSuccess()) {
                    if (priceInfo != null) {
                        UserPurchaseLogInfo.with(priceInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM).setReceipt(signature).logResponseToServer(200, true);
                    }

                    Toast.makeText(BuyActivity.this, "Success." , Toast.LENGTH_SHORT).show();
                    Log.d("Audio.Billing.Buy", "Buy Success");
                    // Consumption happens only after the server accepted the redeem, so a refused
                    // redeem leaves the purchase owned for consumePendingPurchase to find on a
                    // later setup. A return value of 0 counts as success.
                    if(billingHelper.consumePurchase(productId) == 0) {
                        ToastHelper.show(BuyActivity.this, "Set Consumable success.", Toast.LENGTH_SHORT);
                    }
                    else {
                        ToastHelper.show(BuyActivity.this, "Set Consumable fail.", Toast.LENGTH_SHORT);
                    }
                    // Global flag set after a successful redeem; nothing here clears it.
                    melnevex.lib.config.AppConfig.purchaseUpdated = true;
                }
                else {
                    if (priceInfo != null) {
                        UserPurchaseLogInfo.with(priceInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_REDEEM).logResponseToServer(200, false);
                    }

                    Toast.makeText(BuyActivity.this, "RequestSuccess / Buy Failed" , Toast.LENGTH_SHORT).show();
                    Log.d("Audio.Billing.Buy", "onRequestSuccess Failed, we will retry it shortly.");
                }
                // Reached for both accepted and refused redeems, so in either case the caller is
                // notified and the activity closes.
                ShopStateHolder.getInstance().getCallback().onPurchaseFinished(false, true);
                finish();
            }
        });

    }
}
