/*
 * Drives purchases from an Activity: single-item buys and library adds go straight to backend
 * APIs, while cart checkouts are routed by gateway name to a web, SMART airtime or iPay payment
 * request. startPurchase must run before any cart flow, because it stores the cart copy, total
 * price, refresh listener and requestCode that the checkout methods read later. Each flow shows a
 * blocking progress dialog, sends an asynchronous request through ApiCall or the RoboSpice
 * SpiceManager, and hides the dialog in its result handler. Successful web flows open
 * V3_BuyWebView for a result, and all but the one-time-click flow then call the refresh listener.
 */
package melnevex.libv3.older;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.PaysbuyRequestInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.BooleanValueResponse;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.task.ApiCall;
import melnevex.lib.task.ApiCallback;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.ui.callback.PurchaseCallback;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.IndexCallback;
import melnevex.libv3.callback.RefreshCallback;
import melnevex.libv3.service.shop.payment.ObServicePaymentContext;
import melnevex.libv3.service.shop.payment.PaymentResultCore;
import melnevex.libv3.service.shop.payment.SmartClaimCore;
import melnevex.libv3.service.shop.payment.SmartPaymentTransactionCore;
import melnevex.libv3.service.shop.payment.dialog.SMARTAirtimeDialog;
import melnevex.libv3.service.shop.payment.iPayPaymentCore;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.item.purchase.PurchaseItem;

public class PurchaseManager {

    /**
     * Payment type codes, compared ignoring case with the typeCode given to startPurchase; of
     * these, only CC, CS, PP, SM, SC and TN are checked in this class.
     */
    public static final String CODE_SC = "SC";
    public static final String CODE_TN = "TN";
    public static final String CODE_OB = "OB";
    public static final String CODE_MB = "MB";
    public static final String CODE_AO = "AO";
    public static final String CODE_RO = "RO";
    public static final String CODE_HL = "HL";
    private static final String MSG_CHECKING_TRANSACTION = "Checking transaction please wait...";
    private static final String MSG_PURCHASING = "Purchaseing...";
    /**
     * Step values for showProgress. Only STEP_7, STEP_9 and STEP_12 change the dialog text, and
     * every call in this class passes STEP_4, which gets the default message.
     */
    private static final int STEP_0 = 0;
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private static final int STEP_5 = 5;
    private static final int STEP_6 = 6;
    private static final int STEP_7 = 7;
    private static final int STEP_8 = 8;
    private static final int STEP_9 = 9;
    private static final int STEP_10 = 10;
    private static final int STEP_11 = 11;
    private static final int STEP_12 = 12;
    private static final int STEP_13 = 13;
    private static final int STEP_14 = 14;
    public static final String PURCHASE_TYPE_SUBSCRIBE = "Subscribe";
    public static final String PURCHASE_TYPE_BOOK = "Book";
    public static final String PURCHASE_TYPE_SKILLLANE = "Skilllane";
    /**
     * Codes passed to startActivityForResult. startPurchase maps gateway and type code to one of
     * them; for example, WEB_TH with CC gives 102 and SMART with TN gives 107.
     */
    public static final int NO_REQUEST_CODE = -1;
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_102 = 102;
    public static final int REQUEST_CODE_103 = 103;
    public static final int REQUEST_CODE_104 = 104;
    public static final int REQUEST_CODE_105 = 105;
    public static final int REQUEST_CODE_106 = 106;
    public static final int REQUEST_CODE_107 = 107;
    public static final int REQUEST_CODE_108 = 108;
    public static final int REQUEST_CODE_109 = 109;
    public static final int REQUEST_CODE_110 = 110;
    public static final int REQUEST_CODE_111 = 111;
    public static final int REQUEST_CODE_112 = 112;
    /**
     * These share the values 105 and 106 with REQUEST_CODE_105 and REQUEST_CODE_106, so a result
     * handler cannot tell them apart by code.
     */
    public static final int REQUEST_CODE_SMART_105 = 105;
    public static final int REQUEST_CODE_SMART_106 = 106;
    /**
     * Callback URLs handed to the payment backend and to V3_BuyWebView as key_callback_url.
     * FIRSTNEWS is used for WEB_VN checkout, and BUQO for the PHP and SMART flows.
     */
    public static final String FIRSTNEWS_CALLBACK_URL = "http://firstnews.result/info.aspx";
    public static final String BUQO_CALLBACK_URL = "http://buqo.result/info.aspx";
    public static final String MALAYSIA_IPAY_CALLBACK_URL = "http://malaysia_ipay.result/info.aspx";
    public static final String CODE_CC = "CC";
    public static final String CODE_CS = "CS";
    public static final String CODE_PP = "PP";
    public static final String CODE_SM = "SM";
    public static final String APP_PURCHASE_CALLBACK_URL = AppConfigHolder.getInstance().getScheme() + "://on_purchase/finish";
    public static int STATE_IDLE = 0;
    public static int STATE_ACTIVE = 1;
    /**
     * Set by startPurchase and called after a payment page is opened; it may be null, so every use
     * is null-checked.
     */
    private RefreshCallback listener;
    /**
     * Chosen by startPurchase and kept between calls: if a type code matches no branch, the value
     * from the previous purchase stays. paysbuyCallback and getPaymentMethodName read it.
     */
    private int requestCode;
    /**
     * Dialog from the latest showProgress; hideProgress dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog;
    private final String purchasePrefix = "Purchase ";
    /**
     * Private copy of the caller's cart, refilled by each startPurchase, so later changes to the
     * caller's list do not reach a pending checkout.
     */
    private List<PayItemInfo> cartItems = new ArrayList<>();
    /**
     * Cart total from startPurchase. Paysbuy and iPay requests send it as a string; the other
     * requests pass the double.
     */
    private double totalPrice = 0;
    /**
     * Receives the SMART airtime dialog's choice: select starts a regular SMART payment and
     * deselect a one-time-click payment. The index the dialog passes becomes the request code used
     * with startActivityForResult.
     */
    private IndexCallback airtimeListener = new IndexCallback() {

        @Override
        public void onSelectIndex(int i) {
            startSmartPurchase(i);
        }

        @Override
        public void onDeselectIndex(int i) {

            startOneTimeClickPurchase(i);
        }
    };
    /**
     * Shared handler for Paysbuy checkout. On success it opens the Paysbuy pay page for the
     * returned reference string in V3_BuyWebView under the current requestCode (101 or 102 from
     * WEB_TH); otherwise it toasts the result message.
     */
    private ApiCallback<PaysbuyRequestInfo> paysbuyCallback = new ApiCallback<PaysbuyRequestInfo>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Result<PaysbuyRequestInfo> result) {
            hideProgress();
            if (result.isSuccess()) {
                String topicUrl = "https://www.paysbuy.com/api_payment/paynow.aspx?refid=" + result.getData().getRefString();
                Intent in = new Intent(activity, V3_BuyWebView.class);
                in.putExtra("url", topicUrl);
                activity.startActivityForResult(in, requestCode);

                if (listener != null) {
                    listener.onRefresh();
                }
            } else {
                Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    private Activity activity;
    private SpiceManager spiceManager;

    /**
     * The activity hosts the dialogs, toasts and started activities, and the SpiceManager runs
     * every spice request; both are kept for the manager's whole life.
     */
    public PurchaseManager(Activity activity, SpiceManager spiceManager) {
        this.activity = activity;
        this.spiceManager = spiceManager;
    }

    /**
     * A subscription flag takes priority over content type, so a SKILLLANE item that is also a
     * subscription is sent as Subscribe; anything else is sent as Book. The dialog shown here is
     * hidden by purchaseSingleItem's result handler.
     */
    public void purchaseItem(PurchaseItem item, int count, final PurchaseCallback callback) {
        showProgress(STEP_4);
        final String purchaseType;
        if (item.isSubscriptionIssues()) {
            purchaseType = PURCHASE_TYPE_SUBSCRIBE;
        } else if (item.getContentType() == ContentType.SKILLLANE) {
            purchaseType = PURCHASE_TYPE_SKILLLANE;
        } else {
            purchaseType = PURCHASE_TYPE_BOOK;
        }
        purchaseSingleItem(item.getPurchaseCode(), count, purchaseType, callback);
    }

    /**
     * Asks the library API to add the id to the current account's library. The callback gets
     * onSuccess only when the response value is true; a request failure and a false value both
     * toast and call onFailure.
     */
    public void addToLibrary(String id, final PurchaseCallback callback) {
        showProgress(STEP_4);

        SpringAndroidSpiceRequest request = ServiceLocator.getInstance()
                .getLibraryModule()
                .getLibraryApi()
                .addBookToLibrary(
                        ServiceLocator.getInstance().getUserSession().getAccount()
                                .getApiClient(), id, 2);
        spiceManager.execute(request, new RequestListener<BooleanValueResponse>() {

            @Override
            public void onRequestSuccess(BooleanValueResponse result) {
                handleAddResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();
                Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
                callback.onFailure();
            }

            public void handleAddResult(BooleanValueResponse result) {
                hideProgress();
                if (result.getData().getValue()) {
                    callback.onSuccess();
                } else {
                    Toast.makeText(activity, "Fail to add library", Toast.LENGTH_LONG).show();
                    callback.onFailure();
                }
            }
        });

    }

    /**
     * Sends a one-element cart with the user's access token. Success needs both a successful call
     * and isIssucess in the payload. The shop tabs are then refreshed before the callback, so the
     * UI already reflects the purchase when the caller continues.
     */
    private void purchaseSingleItem(String purchaseCode, int count, String purchaseType,
                                    final PurchaseCallback callback) {
        List<PayItemInfo> items = new ArrayList<>();
        items.add(new PayItemInfo(purchaseCode, count, purchaseType));

        ApiCall<PaysbuyRequestInfo> apiCall;
        apiCall = ApiFactory.getInstance().getPaymentApi().purchaseItems(
                ServiceLocator.getInstance()
                        .getUserSession().getAccount()
                        .getToken().getAccessToken(),
                items);

        apiCall.setCallback(new ApiCallback<PaysbuyRequestInfo>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result<PaysbuyRequestInfo> result) {
                hideProgress();
                if (result.isSuccess()) {
                    if (result.getData().isIssucess()) {
                        ShopStateHolder.getInstance().getCallback().refreshTabFragments(false, false);
                        callback.onSuccess();

                    } else {
                        // A payload failure shows the server's error message, while a failed call
                        // (below) shows the generic text followed by the call message.
                        ToastHelper.show(activity, "false : " + result.getData().getErrorMessage(),
                                Toast.LENGTH_LONG);
                        callback.onFailure();
                    }
                } else {
                    ToastHelper.show(
                            activity,
                            "Buy fail Please try again later"
                                    + result.getMessage(),
                            Toast.LENGTH_LONG);
                    callback.onFailure();
                }
            }
        });
        apiCall.execute(activity);
    }


    /**
     * Maps the SMART request code to a backend method name: 105 gives smart, 106 gives sun, 107
     * gives talkntext, and any other code gives an empty string.
     */
    private String getPaymentMethodName(int code) {
        String methodName = "";

        if (code == 105) {
            methodName = "smart";
        } else if (code == 107) {
            methodName = "talkntext";
        } else if (code == 106) {
            methodName = "sun";
        }

        return methodName;
    }

    /**
     * Entry point for cart checkout. All state is stored before dispatch because the SMART path
     * may continue only after a dialog choice. Gateway names are matched ignoring case; an unknown
     * gateway, or WEB_PHP with a type other than CC, CS or PP, stores the cart but starts nothing.
     */
    public void startPurchase(String gatewayName, double totalPrice, String typeCode,
                              List<PayItemInfo> cartItems, RefreshCallback listener) {
        this.listener = listener;
        this.cartItems.clear();
        this.cartItems.addAll(cartItems);
        this.totalPrice = totalPrice;
        if (gatewayName.equalsIgnoreCase("WEB_TH")) {
            if (typeCode.equalsIgnoreCase(CODE_CC)) {
                requestCode = REQUEST_CODE_102;
            } else if (typeCode.equalsIgnoreCase(CODE_CS)) {
                requestCode = REQUEST_CODE_101;
            }

            // WEB_TH sends every type code to Paysbuy; a code other than CC or CS leaves
            // requestCode unchanged.
            startPaysbuyCheckout(typeCode);
        } else if (gatewayName.equalsIgnoreCase("WEB_PHP")) {

            if (typeCode.equalsIgnoreCase(CODE_CC) || typeCode.equalsIgnoreCase(CODE_CS)
                    || typeCode.equalsIgnoreCase(CODE_PP)) {

                if (typeCode.equalsIgnoreCase(CODE_CC)) {
                    requestCode = REQUEST_CODE_104;
                } else if (typeCode.equalsIgnoreCase(CODE_CS)) {
                    requestCode = REQUEST_CODE_103;
                } else if (typeCode.equalsIgnoreCase(CODE_PP)) {
                    requestCode = REQUEST_CODE_109;
                }
                // The gateway name goes into the creditType parameter and the type code into
                // gateway, and startPhpWebCheckout forwards them to requestPaymentShoppingCart in
                // those positions.
                startPhpWebCheckout(gatewayName, typeCode);
            }
        } else if (gatewayName.equalsIgnoreCase("SMART")) {
            if (typeCode.equalsIgnoreCase(CODE_SM)) {
                requestCode = REQUEST_CODE_105;
            } else if (typeCode.equalsIgnoreCase(CODE_SC)) {
                requestCode = REQUEST_CODE_106;
            } else if (typeCode.equalsIgnoreCase(CODE_TN)) {
                requestCode = REQUEST_CODE_107;
            }
            // The requestCode chosen here is the one getPaymentMethodName later maps to a method
            // name.
            showSmartAirtimeDialog(requestCode);
        } else if (gatewayName.equalsIgnoreCase("WEB_VN")) {
            requestCode = REQUEST_CODE_108;
            startFirstNewsCheckout(gatewayName, typeCode);
        } else if (gatewayName.equalsIgnoreCase("WEB_MY")) {
            // WEB_MY does not use the type code at all.
            requestCode = REQUEST_CODE_112;
            startIpayCheckout();
        }
    }

    /**
     * Posts the whole cart to Paysbuy with the total as a decimal string (150 goes out as 150.0)
     * and the type code; paysbuyCallback opens the returned page.
     */
    private void startPaysbuyCheckout(String code) {

        showProgress(STEP_4);
        List<PayItemInfo> priceList = new ArrayList<>(cartItems.size());
        // single-issue items go first
        for (PayItemInfo priceDao : cartItems) {
            if (priceDao.getIssueCount() == 1) {
                // Issue-count-1 items are inserted at index 0, so they lead in reverse cart order
                // while the rest keep their order: a cart of A(3), B(1), C(1), D(2) becomes C, B,
                // A, D. Every checkout below builds its list the same way.
                priceList.add(0, priceDao);
            } else {
                priceList.add(priceDao);
            }
        }

        ApiCall<PaysbuyRequestInfo> apiCall = ApiFactory.getInstance().getPaymentApi()
                .purchaseItemsWithPrice(
                        ServiceLocator.getInstance().getUserSession().getAccount()
                                .getToken().getAccessToken(),
                        Double.toString(totalPrice), priceList, code);

        apiCall.setCallback(paysbuyCallback);
        apiCall.execute(activity);
    }


    /**
     * Requests a BUQO payment page for the cart and opens it in V3_BuyWebView. A request failure
     * only hides the progress dialog and shows no message.
     */
    private void startPhpWebCheckout(final String creditType, final String gateway) {

        showProgress(STEP_4);
        List<PayItemInfo> priceList = new ArrayList<>(cartItems.size());
        // single-issue items go first
        for (PayItemInfo priceDao : cartItems) {
            if (priceDao.getIssueCount() == 1) {
                priceList.add(0, priceDao);
            } else {
                priceList.add(priceDao);
            }
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext
                .getInstance()
                .requestPaymentShoppingCart(
                        ServiceLocator.getInstance().getUserSession().getAccount()
                                .getToken().getAccessToken(), gateway,
                        totalPrice, BUQO_CALLBACK_URL, priceList, creditType);

        spiceManager.execute(request, new RequestListener<PaymentResultCore>() {
            @Override
            public void onRequestSuccess(PaymentResultCore result) {
                handlePaymentResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();
            }

            public void handlePaymentResult(PaymentResultCore result) {
                hideProgress();
                if (result.getResult().isSuccess()) {

                    String url = result.getResult().getUrl();

                    Intent in = new Intent(activity, V3_BuyWebView.class);
                    in.putExtra("key_callback_url", BUQO_CALLBACK_URL);
                    in.putExtra("url", url);
                    in.putExtra("type", REQUEST_CODE_104);
                    // The page always starts under REQUEST_CODE_104 with type 104, for CC, CS and
                    // PP alike; the requestCode field set by startPurchase is not used here.
                    activity.startActivityForResult(in, REQUEST_CODE_104);

                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    Toast.makeText(activity, result.getResult().getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Regular SMART payment for the cart. The method name comes from the requestCode field set by
     * startPurchase, while the parameter from the airtime dialog is only the code the payment page
     * is started with.
     */
    private void startSmartPurchase(final int requestCode) {

        showProgress(STEP_4);
        List<PayItemInfo> priceList = new ArrayList<>(cartItems.size());
        // single-issue items go first
        for (PayItemInfo priceDao : cartItems) {
            if (priceDao.getIssueCount() == 1) {
                priceList.add(0, priceDao);
            } else {
                priceList.add(priceDao);
            }
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext
                .getInstance()
                .requestPaymentRegularShoppingCart(
                        getPaymentMethodName(this.requestCode),
                        ServiceLocator.getInstance().getUserSession().getAccount().getToken()
                                .getAccessToken(), totalPrice,
                        BUQO_CALLBACK_URL, priceList);
        spiceManager.execute(request,
                new RequestListener<SmartPaymentTransactionCore>() {

                    @Override
                    public void onRequestSuccess(SmartPaymentTransactionCore result) {
                        handleSmartPayment(result);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        hideProgress();
                        Toast.makeText(activity, "Regular Connection fail.",
                                Toast.LENGTH_LONG).show();
                    }

                    public void handleSmartPayment(SmartPaymentTransactionCore result) {
                        hideProgress();
                        if (result.getResult().isSuccess()) {
                            String uri = result.getResult().getUri();

                            Intent in = new Intent(activity, V3_BuyWebView.class);
                            in.putExtra("key_callback_url", BUQO_CALLBACK_URL);
                            in.putExtra("url", uri);
                            in.putExtra("type", REQUEST_CODE_105);
                            activity.startActivityForResult(in, requestCode);

                            if (listener != null) {
                                listener.onRefresh();
                            }
                        } else {
                            String message = result.getResult().getMessage();
                            // A rejected transaction shows the server message in a confirm dialog
                            // labelled with the confirm button text, instead of a toast.
                            ConfirmDialogs.show(
                                    activity,
                                    false,
                                    "",
                                    message,
                                    activity.getResources().getString(
                                            ResourceIds.StringIds.confirm_button), "", false, true, null, null);
                        }

                    }
                });

    }

    /**
     * Sends the same request shape as startSmartPurchase, but to the one-time-click endpoint; a
     * successful result opens the page without calling the refresh listener.
     */
    private void startOneTimeClickPurchase(final int requestCode) {

        showProgress(STEP_4);
        List<PayItemInfo> priceList = new ArrayList<PayItemInfo>(cartItems.size());
        // single-issue items go first
        for (PayItemInfo priceDao : cartItems) {
            if (priceDao.getIssueCount() == 1) {
                priceList.add(0, priceDao);
            } else {
                priceList.add(priceDao);
            }
        }

        SpringAndroidSpiceRequest request = ObServicePaymentContext
                .getInstance()
                .requestPaymentOneTimeClickShoppingCart(
                        getPaymentMethodName(this.requestCode),
                        ServiceLocator.getInstance().getUserSession().getAccount().getToken()
                                .getAccessToken(), totalPrice,
                        BUQO_CALLBACK_URL, priceList);
        spiceManager.execute(request,
                new RequestListener<SmartPaymentTransactionCore>() {

                    @Override
                    public void onRequestSuccess(SmartPaymentTransactionCore result) {
                        handleOneTimeClickResult(result);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        hideProgress();
                        Toast.makeText(activity, "OneTimeClick Connection fail.",
                                Toast.LENGTH_LONG).show();
                    }

                    public void handleOneTimeClickResult(SmartPaymentTransactionCore result) {
                        hideProgress();
                        if (result.getResult().isSuccess()) {
                            String uri = result.getResult().getUri();

                            Intent in = new Intent(activity, V3_BuyWebView.class);
                            in.putExtra("key_callback_url", BUQO_CALLBACK_URL);
                            in.putExtra("url", uri);
                            in.putExtra("type", REQUEST_CODE_106);
                            activity.startActivityForResult(in, requestCode);
                        } else {
                            String message = result.getResult().getMessage();
                            ConfirmDialogs.show(
                                    activity,
                                    false,
                                    "",
                                    message,
                                    activity.getResources().getString(
                                            ResourceIds.StringIds.confirm_button), "", false, true, null, null);
                        }

                    }
                });
    }

    /**
     * A stored FragmentTabs.smartToken skips the dialog and claims the payment directly. Without a
     * token, the dialog is given airtimeListener and requestCode, and it cannot be closed by
     * touching outside it.
     */
    private void showSmartAirtimeDialog(int requestCode) {

        if (FragmentTabs.smartToken == null) {
            SMARTAirtimeDialog alert = new SMARTAirtimeDialog(activity, airtimeListener, requestCode);
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } else {
            claimSmartWithToken(FragmentTabs.smartToken,
                    ServiceLocator.getInstance()
                            .getUserSession().getAccount()
                            .getToken().getAccessToken());
        }
    }

    /**
     * Claims the SMART payment with the stored token and FragmentTabs.smartMsisdn. Success only
     * dismisses the progress dialog: no page is opened and the refresh listener is not called. A
     * false result toasts the server message.
     */
    private void claimSmartWithToken(String token, String accessToken) {
        showProgress(STEP_4);
        List<PayItemInfo> priceList = new ArrayList<>(cartItems.size());
        // single-issue items go first
        for (PayItemInfo priceDao : cartItems) {
            if (priceDao.getIssueCount() == 1) {
                priceList.add(0, priceDao);
            } else {
                priceList.add(priceDao);
            }
        }
        SpringAndroidSpiceRequest request = ObServicePaymentContext.getInstance()
                .requestSmartClaimWithAccessToken(accessToken, token, FragmentTabs.smartMsisdn, totalPrice, priceList);
        spiceManager.execute(request, new RequestListener<SmartClaimCore>() {

            @Override
            public void onRequestSuccess(SmartClaimCore result) {
                handleClaimResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();
                Toast.makeText(activity, "RequestClaimWithAccessToken Fail.",
                        Toast.LENGTH_LONG).show();
            }

            public void handleClaimResult(SmartClaimCore result) {
                hideProgress();
                if (!result.getResult().isSuccess()) {
                    Toast.makeText(activity,
                            result.getResult().getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Same flow as startPhpWebCheckout, but with the FIRSTNEWS callback URL and REQUEST_CODE_108.
     * Here too the first argument is the gateway name and the second is the type code.
     */
    private void startFirstNewsCheckout(final String creditType, final String gateway) {

        showProgress(STEP_4);
        List<PayItemInfo> priceList = new ArrayList<>();
        // single-issue items go first
        for (PayItemInfo priceDao : cartItems) {
            // A null cart entry aborts the whole checkout before any request is sent, and the
            // progress dialog shown above is hidden.
            if (priceDao == null) {
                Toast.makeText(activity, "No price list", Toast.LENGTH_LONG).show();
                hideProgress();
                return;
            }
            if (priceDao.getIssueCount() == 1) {
                priceList.add(0, priceDao);
            } else {
                priceList.add(priceDao);
            }
        }
        SpringAndroidSpiceRequest request = ObServicePaymentContext
                .getInstance()
                .requestPaymentShoppingCart(
                        ServiceLocator.getInstance().getUserSession().getAccount()
                                .getToken().getAccessToken(), gateway,
                        totalPrice, FIRSTNEWS_CALLBACK_URL, priceList, creditType);

        spiceManager.execute(request, new RequestListener<PaymentResultCore>() {
            @Override
            public void onRequestSuccess(PaymentResultCore result) {
                handlePaymentResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();
            }

            public void handlePaymentResult(PaymentResultCore result) {

                hideProgress();
                if (result.getResult().isSuccess()) {
                    String url = result.getResult().getUrl();
                    Intent in = new Intent(activity, V3_BuyWebView.class);
                    in.putExtra("key_callback_url", FIRSTNEWS_CALLBACK_URL);
                    in.putExtra("url", url);
                    activity.startActivityForResult(in, REQUEST_CODE_108);

                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    Toast.makeText(activity, result.getResult().getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * The payment URL opens in an external app through ACTION_VIEW, not V3_BuyWebView, so no
     * activity result comes back for REQUEST_CODE_112.
     */
    public void startIpayCheckout() {
        showProgress(STEP_4);
        List<PayItemInfo> priceList = new ArrayList<>();
        // single-issue items go first
        for (PayItemInfo priceDao : cartItems) {
            if (priceDao.getIssueCount() == 1) {
                priceList.add(0, priceDao);
            } else {
                priceList.add(priceDao);
            }
        }

        // The iPay request identifies the user by API client id and email rather than by access
        // token.
        ApiClient apiClient = ServiceLocator.getInstance().getUserSession().getAccount()
                .getApiClient();
        String userId = String.valueOf(apiClient.getUserId());
        String userEmail = apiClient.getEmail();
        SpiceRequest request = ObServicePaymentContext.getInstance()
                .requestPaymentWithIpay(AppConfig.merchantId, userId, userEmail, APP_PURCHASE_CALLBACK_URL,
                        String.valueOf(totalPrice), priceList);

        spiceManager.execute(request, new RequestListener<iPayPaymentCore>() {

            @Override
            public void onRequestSuccess(iPayPaymentCore iPayPaymentEntity) {
                handleIpayResult(iPayPaymentEntity);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();

                // Only a non-empty exception message is shown; otherwise the failure is silent
                // apart from the dialog closing.
                if (spiceException != null && !TextUtils.isEmpty(spiceException.getMessage())) {
                    ToastHelper.show(activity, spiceException.getMessage(), Toast.LENGTH_LONG);
                }

            }

            public void handleIpayResult(iPayPaymentCore iPayPaymentEntity) {
                hideProgress();
                // A null entity, a failed outer result or missing data ends the flow with no
                // message; a failed inner result also shows nothing.
                if (iPayPaymentEntity == null || !iPayPaymentEntity.isSuccess()
                        || iPayPaymentEntity.getData() == null) {
                    return;
                }

                if (iPayPaymentEntity.getData().isSuccess()) {
                    Uri uri = Uri.parse(iPayPaymentEntity.getData().getRequestPaymentUrl());
                    // The URL is handed to whatever app handles ACTION_VIEW for it, so no activity
                    // result comes back here.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);

                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            }
        });
    }

    /**
     * Creates a new dialog and stores it for hideProgress. The title always comes from the
     * progress title resource; only the message depends on step.
     */
    private void showProgress(int step) {
        Resources res = activity.getResources();
        if (step == STEP_7) {
            progressDialog = ProgressDialog.show(activity, res.getString(ResourceIds.StringIds.progress_dialog_title),
                    "Sending Sms...");
        } else if (step == STEP_9) {
            progressDialog = ProgressDialog.show(activity, res.getString(ResourceIds.StringIds.progress_dialog_title),
                    MSG_CHECKING_TRANSACTION);
        } else if (step == STEP_12) {
            progressDialog = ProgressDialog.show(activity, res.getString(ResourceIds.StringIds.progress_dialog_title),
                    MSG_PURCHASING);
        } else {
            progressDialog = ProgressDialog.show(activity, res.getString(ResourceIds.StringIds.progress_dialog_title),
                    activity.getString(ResourceIds.StringIds.progress_dialog_message));
        }
    }

    /**
     * The field is nulled after dismissing, so a second call from another result path does
     * nothing.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
