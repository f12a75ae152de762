/*
 * Runs the purchase of one content item from a shop screen. purchase() picks a path from the
 * content type, the price option's type and its purchase method. A server check on whether the
 * user may buy then leads to one of four outcomes: the item joins the static
 * PaymentFragment.PaymentCart, BuyActivity is launched for in-app billing, a free item is claimed
 * into the library, or aisManager runs its verify and confirm dialogs. Network work goes through
 * the RoboSpice spiceManager, the shop ApiCall or aisManager, and each reply callback hides the
 * progress or loading dialog before showing the next dialog or toast. Results reach the subclass
 * through three abstract hooks.
 */
package melnevex.libv3.ui.purchase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.springframework.util.CollectionUtils;

import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.ServiceRequestListener;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.BooleanValueResponse;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.task.AisManager;
import melnevex.lib.task.ApiCall;
import melnevex.lib.task.ApiCallback;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.task.TokenRequest;
import melnevex.lib.ui.callback.PurchaseCallback;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.audio.AudioItem;
import melnevex.lib.v3.audio.AudioListener;
import melnevex.lib.v3.audio.AudioPlayer;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.older.PurchaseManager;
import melnevex.libv3.service.play.billing.BuyActivity;
import melnevex.libv3.service.shop.CanPurchaseProductGooglePlayRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.item.source.ContentItem;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ResourceUtils;

/**
 * Abstract so each screen supplies onAlreadyPurchased, onPurchaseFinished and onPurchaseFailed.
 * One instance serves one content item (itemInfo), whose issue code is sent in every can-purchase
 * check and cart entry, while the PurchaseItem passed to purchase() supplies the chosen price
 * option and purchase code.
 */
public abstract class PurchaseFlow {
    private FragmentActivity activity;
    /**
     * Integer form of the content type, compared with ContentType values through getIntValue(). It
     * picks the audio, SKILLLANE or default branches in several methods, though a few branches
     * test item.getContentType() or itemInfo.getContentType() instead.
     */
    private int contentType;
    private SpiceRequestManager spiceManager;
    private AisManager aisManager;
    /**
     * Created on the first showProgress call and reused afterwards, so every step of one flow
     * updates the same dialog's message rather than stacking new dialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * The content being sold. Its title and issue name build the dialog messages, and its issue
     * code is the content id stored in cart entries.
     */
    private ContentItem itemInfo;

    public PurchaseFlow(FragmentActivity activity, SpiceRequestManager spiceManager, int contentType, ContentItem itemInfo) {
        this.activity = activity;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
        // The AisManager is bound to this activity once, so the callback set in checkAisPurchase
        // replaces any callback installed by an earlier call on the same instance.
        this.aisManager = new AisManager(activity);
        this.itemInfo = itemInfo;
    }

    private boolean isAudio() {
        return contentType == ContentType.AUDIO.getIntValue();
    }

    //check item from list is in cart
    private boolean isInCart(PurchaseItem item) {
        // CollectionUtils.isEmpty treats both null and an empty list as empty, so with no cart the
        // method returns false without looping.
        if (!CollectionUtils.isEmpty(PaymentFragment.PaymentCart.getItems())) {
            String itemCode = item.getPurchaseCode();
            String issueCode = item.getIssueCode();
            for (PaymentFragment.PaymentItem paymentItem : PaymentFragment.PaymentCart.getItems()) {
                // There are two ways to match. A cart entry matches on the same purchase code, or
                // on the same content id with an equal quantity. Example: an entry with content id
                // "X" and quantity 3 matches an item whose issue code is "X" and whose issue count
                // is 3, even under a different purchase code. The same item with an issue count of
                // 1 does not match.
                if (paymentItem.getItemId2().equals(itemCode)) {
                    return true;
                } else if (paymentItem.getContentId().equals(issueCode)
                        && paymentItem.getQuantity() == item.getIssueCount()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Dispatches on three tests in turn: audio or not, then in-app price types (INAPP,
     * INAPP_ONEPRICE) or not, then the purchase method string. Example: a non-audio item with
     * price type other than in-app and an empty purchase method goes through the cart check and
     * then checkAisPurchase. The same item with method "free" in any letter case goes to
     * handleFreePurchase.
     */
    public void purchase(PurchaseItem item) {
        // When no session is logged in, the failure hook tells the subclass. Later steps read the
        // user from getSession().getUser(), which requires a logged-in session.
        if (!ServiceLocator.getInstance().getSessionManager().isLoggedIn()) { // not logged in
            onPurchaseFailed();
        }

        // For audio, in-app prices go to logAndCheckPurchase, which logs each step to the server
        // before launching billing. A FREE method claims the item directly. Any other method goes
        // to the cart after a server check.
        if (isAudio()) {   //audio book
            if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP
                    || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
                logAndCheckPurchase(item);
            } else {
                if (item.getPurchaseMethod().equalsIgnoreCase("FREE")) {
                    handleFreePurchase(item);
                } else {
                    // The cart is tested before any request so an item already in it only shows
                    // the cart dialog. checkPurchase tests the cart again in its callback, because
                    // the cart can change while the request runs.
                    if (isInCart(item)) {
                        showAlreadyPurchasedDialog();
                        return;
                    }
                    checkPurchase(item);
                }
            }

        } else {  //other item
            if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP
                    || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
                // Non-audio in-app items are checked against the content's issue code, not the
                // price option's own issue code.
                checkPurchaseEligibility(itemInfo.getIssueCode(), item);
            } else {
                if (isInCart(item)) {
                    showAlreadyPurchasedDialog();
                    return;
                }

                // An empty purchase method selects the aisManager path. That path runs the shop
                // purchase request first and then the mobile-number verification dialogs.
                if (item.getPurchaseMethod().equalsIgnoreCase("")) {
                    checkAisPurchase(item);
                } else {
                    if (item.getPurchaseMethod().equalsIgnoreCase("FREE")) {   //FREE
                        handleFreePurchase(item);
                    } else {
                        checkPurchase(item);
                    }
                }

            }
        }
    }

    /**
     * Each of the three branches asks a different server whether the item can be bought. On a yes,
     * each re-checks the cart and then either shows the already-in-cart dialog, or adds the item,
     * shows the added-to-cart dialog and calls onPurchaseFinished.
     */
    private void checkPurchase(final PurchaseItem item){
        if (isAudio()) {
            // Audio uses the content service's can-purchase check keyed by the content's issue
            // code. That check reports an already-owned item itself and then calls onFailure.
            checkCanPurchase(itemInfo.getIssueCode(), new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    if (isInCart(item)) {
                        showAlreadyPurchasedDialog();
                    } else {
                        addToCart(item);
                        showPurchaseSuccessDialog();
                        onPurchaseFinished();
                    }
                }

                @Override
                public void onFailure() {
                    onPurchaseFinished();
                }
            });
        }else if(contentType == ContentType.SKILLLANE.getIntValue()){
            showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.processing));
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServices().getSkillLaneService().requestCanPurchaseSkillLane(AppConfig.APP_CODE, ServiceLocator.getInstance().getSessionManager().getSession().getUser().getUserId(), itemInfo.getIssueCode());
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object result) {
                    // The request is expected to yield a ValueBooleanCore; any other result type
                    // would fail this cast on the listener thread.
                    handleCanPurchase((ValueBooleanCore) result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // A failed SKILLLANE check only closes the progress dialog; no hook is called
                    // and no message is shown.
                    hideProgress();
                }

                public void handleCanPurchase(ValueBooleanCore response) {
                    hideProgress();
                    // True means the item may be bought and goes on to the cart. False shows the
                    // raw value in a long toast and leaves the subclass uninformed.
                    if (response.getData().getValue()) {
                        if (isInCart(item)) {
                            showAlreadyPurchasedDialog();
                        } else {
                            addToCart(item);
                            showPurchaseSuccessDialog();
                            onPurchaseFinished();
                        }
                    } else {
                        Toast.makeText(activity,
                                "canPurchase is " + response.getData().getValue(),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }else {
            // Other content types run the shop API purchase request with the purchase code.
            // sendPurchaseRequest has already shown any server message by the time onFailure runs.
            sendPurchaseRequest(item.getPurchaseCode(), new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    if (isInCart(item)) {
                        showAlreadyPurchasedDialog();
                    } else {
                        addToCart(item);
                        showPurchaseSuccessDialog();
                        onPurchaseFinished();
                    }
                }

                @Override
                public void onFailure() {
                    onPurchaseFinished();
                }
            });
        }
    }
    private void checkAisPurchase(final PurchaseItem item) {
        // The callback routes aisManager's events. A verified number leads to the buy
        // confirmation, a required code opens the code dialog, and a library change refreshes the
        // shop tabs. A pending state does nothing here.
        aisManager.setCallback(new AisManager.AisCallback() {
            @Override
            public void onVerified() {
                showConfirmDialog(item);
            }

            @Override
            public void onPending() {

            }

            @Override
            public void onCodeRequired() {
                showAisCodeDialog();
            }

            @Override
            public void onLibraryChanged() {
                ShopStateHolder.getInstance().getCallback().refreshTabFragments(false, false);
            }
        });
        // While aisManager reports a verification in progress, no new purchase request is sent.
        // The callback installed above still receives that verification's outcome.
        if (!aisManager.isVerifying()) {
            sendPurchaseRequest(item.getPurchaseCode(), new PurchaseCallback() {

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                    // A known mobile number skips straight to the confirmation. Otherwise
                    // checkAisNumber tries detection first and then falls back to manual entry.
                    if (aisManager.hasMobileNumber()) {
                        showConfirmDialog(item);
                    } else {
                        checkAisNumber();
                    }
                }
            });
        }
    }

    /**
     * Free items still pass a server check before being claimed. Audio goes through the content
     * service and addToLibrary. SKILLLANE uses its own service, and everything else uses the shop
     * purchase request followed by acquireFreeItem.
     */
    private void handleFreePurchase(final PurchaseItem item) {
        if (isAudio()) {    //Audio Book
            checkCanPurchase(itemInfo.getIssueCode(), new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    // The content's issue code is passed as the product id for addToLibrary, not
                    // the price option's purchase code.
                    startOlderPurchase(itemInfo.getIssueCode());
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            if (item.getContentType() == ContentType.SKILLLANE) {
                showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.processing));
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServices().getSkillLaneService().requestCanPurchaseSkillLane(AppConfig.APP_CODE, ServiceLocator.getInstance().getSessionManager().getSession().getUser().getUserId(), itemInfo.getIssueCode());
                spiceManager.execute(request, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object result) {
                        handleCanPurchase((ValueBooleanCore) result);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        hideProgress();
                    }

                    public void handleCanPurchase(ValueBooleanCore response) {
                        hideProgress();
                        // A true value means the user does not own the course yet, so the free
                        // product is claimed. False is treated as already owned and reported to
                        // the subclass.
                        if (response.getData().getValue()) {
                            acquireFreeItem(item);
                        } else {
                            ToastHelper.show(activity, "already purchase", Toast.LENGTH_LONG);
                            onAlreadyPurchased();
                        }
                    }
                });
            } else {
                sendPurchaseRequest(item.getPurchaseCode(), new PurchaseCallback() {
                    @Override
                    public void onSuccess() {
                        acquireFreeItem(item);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * Claims a free item and then resyncs the library. Non-SKILLLANE items go through
     * PurchaseManager with quantity 1. SKILLLANE items use purchaseSkilllaneFreeProduct with the
     * price option's issue code. Both finish with the same sync and confirmation steps.
     */
    private void acquireFreeItem(final PurchaseItem item) {
        if (item.getContentType() != ContentType.SKILLLANE) {
            PurchaseManager purchaseManager = new PurchaseManager(activity, spiceManager);
            purchaseManager.purchaseItem(item, 1, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.updating_library));
                    // The library is synced from the server before the confirmation dialog
                    // appears. That dialog's open action looks the item up in the local library
                    // database, and an unsynced database would make it refresh the tabs instead of
                    // opening the content.
                    AutoDownloadHelper.syncLibraryFromServer(activity, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            // onAlreadyPurchased tells the subclass the item is now owned.
                            // showPurchaseConfirm hides the progress dialog itself, so the
                            // hideProgress after it only closes a dialog that is still showing.
                            onAlreadyPurchased();
                            showPurchaseConfirm(item.isSubscriptionIssues());
                            hideProgress();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // A failed free claim ends the flow without a message from this class.
                    onPurchaseFinished();
                }
            });
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServices().getSkillLaneService().purchaseSkilllaneFreeProduct(AppConfig.APP_CODE, ServiceLocator.getInstance()
                    .getSessionManager().getSession().getUser().getUserId(), item.getIssueCode());
            spiceManager.execute(request, new RequestListener() {
                @Override
                public void onRequestSuccess(Object result) {
                    // The reply is treated as a completed claim and starts the same library sync
                    // used for other free items.
                    handleResult((ApiResult) result);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    onPurchaseFinished();
                }

                public void handleResult(ApiResult response) {
                    showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.updating_library));
                    AutoDownloadHelper.syncLibraryFromServer(activity, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            onAlreadyPurchased();
                            showPurchaseConfirm(item.isSubscriptionIssues());
                            hideProgress();
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds a free audio product to the library by product id, then syncs and shows the
     * non-subscription confirmation. On failure the progress dialog is closed before the subclass
     * is told the flow has ended.
     */
    private void startOlderPurchase(String productID) {
        final PurchaseManager purchaseManager = new PurchaseManager(activity, spiceManager);
        showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.processing));
        purchaseManager.addToLibrary(productID, new PurchaseCallback() {
            @Override
            public void onSuccess() {
                showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.updating_library));
                AutoDownloadHelper.syncLibraryFromServer(activity, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        onAlreadyPurchased();
                        showPurchaseConfirm(false);
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure() {
                hideProgress();
                onPurchaseFinished();
            }
        });

    }

    /**
     * The result is judged at two levels: the transport result, then the TokenRequest's own
     * success flag. Only when both succeed does the caller's onSuccess run. Every failure shows a
     * toast and calls onFailure, so callers need not report errors themselves.
     */
    private void sendPurchaseRequest(String itemCode, final PurchaseCallback callback) {
        showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.processing));
        ApiCall<TokenRequest> call = ApiFactory.getInstance().getShopApi().purchase(itemCode);
        call.setCallback(new ApiCallback<TokenRequest>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Result<TokenRequest> result) {
                // The progress dialog is hidden before any branch, so caller callbacks that open
                // dialogs do not appear under a spinner.
                hideProgress();
                if (result.isSuccess()) {
                    TokenRequest tokenRequest = result.getData();
                    if (tokenRequest.isSuccess()) {
                        // successfully
                        callback.onSuccess();
                    } else {
                        // fail
                        if (tokenRequest.getMessage().contains("already purchase")) {
                            // A server message containing "already purchase" also notifies the
                            // subclass through onAlreadyPurchased. The general message toast below
                            // still follows, so two toasts appear in that case.
                            ToastHelper.show(activity, "already purchase", Toast.LENGTH_LONG);
                            onAlreadyPurchased();
                        }

                        ToastHelper.show(activity, tokenRequest.getMessage(), Toast.LENGTH_LONG);
                        callback.onFailure();
                    }
                } else {
                    // A failed transport result is shown as a connection problem whatever the
                    // underlying cause.
                    ToastHelper.show(activity, "Connection problems, Please try again.", Toast.LENGTH_LONG);
                    callback.onFailure();
                }
            }
        });
        // The request runs tied to the activity; the callback above handles its result.
        call.execute(activity);
    }

    /**
     * Asks the content service whether the user may buy bookCode, sending the session user, the
     * app code and the constant 2. A false reply is reported as already owned through a toast,
     * onAlreadyPurchased and onFailure. A transport failure shows the exception text and calls
     * neither callback method.
     */
    private void checkCanPurchase(String bookCode, final PurchaseCallback callback) {
        showProgress(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.processing));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServices().getContentService().requestCanPurchase(ServiceLocator.getInstance().getSessionManager().getSession().getUser(), AppConfig.APP_CODE, bookCode, 2);
        spiceManager.execute(request, new RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                handleResponse((BooleanValueResponse) result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideProgress();
                Toast.makeText(activity, spiceException.toString(), Toast.LENGTH_LONG).show();
            }

            public void handleResponse(BooleanValueResponse response) {
                hideProgress();
                if (response.getData().getValue()) {
                    callback.onSuccess();
                } else {
                    ToastHelper.show(activity, "already purchase", Toast.LENGTH_LONG);
                    onAlreadyPurchased();
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Checks and launches an audio in-app purchase while logging each step to the server. A
     * BEFORE_CANPURCHASE entry is sent before the request and a RESPONSE_CANPURCHASE entry after
     * it. On a true reply BuyActivity is started with the content's issue code and the price
     * option's purchase code.
     */
    private void logAndCheckPurchase(final PurchaseItem item) {

        final String contentId = itemInfo.getIssueCode();
        final String productId = item.getPurchaseCode();

        // A separate LoadingDialog is used here rather than progressDialog, so hideProgress calls
        // elsewhere never close it. It is hidden explicitly on both outcomes.
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showLoading(false, ResourceUtils.getString(activity, ResourceIds.StringIds.please_wait));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getServices().getContentService().requestCanPurchase(ServiceLocator.getInstance().getSessionManager().getSession().getUser(), AppConfig.APP_CODE, contentId, 2);
        final UserPurchaseLogInfo log = UserPurchaseLogInfo.with(itemInfo, productId, UserPurchaseLogInfo.ActionCode.BEFORE_CANPURCHASE);
        log.logToServer();
        spiceManager.execute(request, new ServiceRequestListener<BooleanValueResponse>() {
            @Override
            public void onSuccess(BooleanValueResponse response) {
                // This response log entry shadows the earlier BEFORE_CANPURCHASE entry. It is
                // built only once a reply arrives, so it reflects the response step.
                UserPurchaseLogInfo log = UserPurchaseLogInfo.with(itemInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE);
                loadingDialog.hideLoading();
                if (response.getData().getValue()) {
                    // Status 200 is recorded for every reply that reaches onSuccess. The boolean
                    // records whether buying is allowed.
                    log.logResponseToServer(200, true);
                    startBuyActivity(contentId, productId, item);
                } else {
                    log.logResponseToServer(200, false);
                    Toast.makeText(activity, "You already have this item on your library.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(ServiceError serviceError) {
                // A null ServiceError is neither logged nor shown. The loading dialog is hidden
                // either way.
                if (serviceError != null) {
                    UserPurchaseLogInfo.with(itemInfo, productId, UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE).logResponseToServer(serviceError.getStatusCode(), false);
                    ToastHelper.show(activity, serviceError.getMessage(), Toast.LENGTH_LONG);
                }
                loadingDialog.hideLoading();
            }
        });
    }

    /**
     * Checks a non-audio in-app price option with the matching server request, then launches
     * billing when allowed. The BEFORE_CANPURCHASE entry is logged before the price type is
     * examined, so a price type that is neither in-app kind also produces that entry but no
     * response entry.
     */
    private void checkPurchaseEligibility(final String contentId, final PurchaseItem item) {
        UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode()
                , UserPurchaseLogInfo.ActionCode.BEFORE_CANPURCHASE).logToServer();

        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showLoading(false, ResourceUtils.getString(activity, ResourceIds.StringIds.please_wait));
        if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestCanPurchaseProductGooglePlay(item.getPurchaseCode());
            spiceManager.execute(request, new ServiceRequestListener<CanPurchaseProductGooglePlayRequestResult>() {
                @Override
                public void onSuccess(CanPurchaseProductGooglePlayRequestResult response) {
                    UserPurchaseLogInfo log = UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode()
                            , UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE);
                    loadingDialog.hideLoading();
                    if (response != null && response.getResult() != null) {
                        // A result code of 0 means the purchase is allowed. Any other code shows
                        // the server's message when there is one. A null response or result skips
                        // the toast and is logged as not allowed.
                        if (response.getResult().getResultCode() == 0) {
                            log.logResponseToServer(200, true);
                            startBuyActivity(contentId, item.getPurchaseCode(), item);
                            // Returning here keeps the allowed case from also writing the
                            // not-allowed log entry below.
                            return;
                        } else if (response.getResult().getMessage() != null) {
                            Toast.makeText(activity, response.getResult().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    log.logResponseToServer(200, false);
                }

                @Override
                public void onFailure(ServiceError serviceError) {
                    loadingDialog.hideLoading();
                    if (serviceError != null) {
                        UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode()
                                , UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE).logResponseToServer(serviceError.getStatusCode(), false);
                        ToastHelper.show(activity, serviceError.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });
        } else if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
            // The one-price check also sends the user id and the content's issue code, so the
            // server can prepare the purchase for that specific content.
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                    .requestPreparePurchaseOnePriceGooglePlay(ServiceLocator.getInstance().getSessionManager().getSession().getUser().getUserId(),
                            item.getPurchaseCode(), itemInfo.getIssueCode());
            spiceManager.execute(request, new ServiceRequestListener<ValueBooleanCore>() {
                @Override
                public void onSuccess(ValueBooleanCore response) {
                    loadingDialog.hideLoading();
                    UserPurchaseLogInfo log = UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode()
                            , UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE);
                    // Only a non-null response with a true value counts as allowed. Every other
                    // case is logged as not allowed, with the server's error message shown when
                    // the response carries one.
                    if (response != null && response.getData() != null && response.getData().getValue()) {
                        log.logResponseToServer(200, true);
                        startBuyActivity(contentId, item.getPurchaseCode(), item);
                    } else {
                        if (response != null && response.getError() != null) {
                            ToastHelper.show(activity, response.getError().getMessage(), Toast.LENGTH_LONG);
                        }
                        log.logResponseToServer(200, false);
                    }
                }

                @Override
                public void onFailure(ServiceError serviceError) {
                    loadingDialog.hideLoading();
                    if (serviceError != null) {
                        UserPurchaseLogInfo.with(itemInfo, item.getPurchaseCode()
                                , UserPurchaseLogInfo.ActionCode.RESPONSE_CANPURCHASE).logResponseToServer(serviceError.getStatusCode(), false);
                        ToastHelper.show(activity, serviceError.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            });

        } else {
            // No request is made for other price types; only the loading dialog is closed.
            loadingDialog.hideLoading();
        }
    }

    /**
     * Starts the billing screen and then reports the flow finished right away. The hook does not
     * wait for billing to complete. ContentItem and PurchaseItem are passed as extras, so they
     * must be Parcelable or Serializable for these putExtra overloads.
     */
    private void startBuyActivity(String contentId, String productId, PurchaseItem priceItem) {
        UserPurchaseLogInfo.with(itemInfo, productId
                , UserPurchaseLogInfo.ActionCode.BEFORE_REQUEST_PURCHASE_PLAYSTORE).logToServer();
        Intent intent = new Intent(activity, BuyActivity.class);
        intent.putExtra("", productId);
        intent.putExtra("buy_widget_id", contentId);
        // The int contentType field is passed rather than the item's ContentType, so BuyActivity
        // receives the same value used for branching here.
        intent.putExtra("buy_type", contentType);
        intent.putExtra("key_extra_priceinfo", itemInfo);
        intent.putExtra("key_extra_priceiteminfo", priceItem);
        activity.startActivity(intent);
        onPurchaseFinished();
    }

    //buy a item success dialog
    private void showPurchaseConfirm(final boolean isSubscription) {
        // Resources come from the static FragmentTabs.instance rather than the activity, so that
        // instance must exist whenever a purchase succeeds.
        final Resources resources = FragmentTabs.instance.getResources();
        hideProgress();

        // The shop tabs are refreshed only when the section tab is showing, so owned items drop
        // out of the listings before the dialog appears.
        if (FragmentTabs.showSectionTab) {
            ShopStateHolder.getInstance().getCallback().refreshTabFragments(false, false);
        }

        final String cancelButton;
        final String confirmButton;

        // Label priority is marker, then audio, then SKILLLANE, then read-now. For example, an
        // item that is both a marker and audio gets the view-collection label.
        if (itemInfo.isMarker()) {
            cancelButton = resources.getString(ResourceIds.StringIds.view_collection);
        } else if (isAudio()) {
            cancelButton = resources.getString(ResourceIds.StringIds.listen_now);
        } else if (contentType == ContentType.SKILLLANE.getIntValue()) {
            cancelButton = resources.getString(ResourceIds.StringIds.start_learning);
        } else {
            cancelButton = resources.getString(ResourceIds.StringIds.read_now);
        }

        confirmButton = resources.getString(ResourceIds.StringIds.close);

        String message;
        // Subscriptions refresh the subscription manager and log a subscription event, with a
        // message naming the title. Single purchases log a purchase event and name the issue
        // instead.
        if (isSubscription) {
            trackPurchaseStart();
            ApiFactory.getInstance().getSubscriptionManager().refresh(false);
            message = resources.getString(ResourceIds.StringIds.purchase_success) + "\n" + resources.getString(ResourceIds.StringIds.subscribed_to) + "\"" + itemInfo.getTitle() + "\"." + resources.getString(ResourceIds.StringIds.subscription_note);
        } else {
            trackPurchaseEvent(itemInfo);
            message = resources.getString(ResourceIds.StringIds.purchase_success) + "\n\"" + itemInfo.getIssueName() + "\" " + resources.getString(ResourceIds.StringIds.added_to_library);
        }
        ConfirmDialogs.show(activity, true, resources.getString(ResourceIds.StringIds.purchase_title)
                , message, confirmButton, cancelButton, false
                , true
                , new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onCancel() {
                        onPurchaseFinished();
                    }

                },
                new ConfirmDialogs.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        FragmentActivity activity2;
                        // The dialog can outlive the activity that started the purchase. When that
                        // activity is null or finishing, the app-wide FragmentTabs instance is
                        // used to open content.
                        if (activity != null && !activity.isFinishing()) {
                            activity2 = activity;
                        } else {
                            activity2 = FragmentTabs.instance;
                        }

                        if (itemInfo.isMarker()) {
                            ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, true);
                        } else if (itemInfo != null) {
                            // Audio content is played straight from the library. The issue code is
                            // parsed as an int here, so it must be numeric or Integer.parseInt
                            // throws.
                            if (itemInfo.getContentType() == ContentType.AUDIO) {
                                ActivityPlaybackListener activityPlaybackListener = new ActivityPlaybackListener(activity2);
                                playAudio(Integer.parseInt(itemInfo.getIssueCode()), activityPlaybackListener);
                            } else {
                                // Other content is looked up in the local library database for the
                                // current account. A hit opens it, a SKILLLANE issue code opens
                                // the course if available, and otherwise the tabs are refreshed.
                                UserLibraryInfo libraryInfo = OrmUserLibraryDatabaseManager.getInstance(activity2, ServiceLocator.getInstance().getSessionManager().getSession().getAccountId()).getUserLibraryInfo(itemInfo.getIssueCode());
                                if (libraryInfo != null) {
                                    ActivityPlaybackListener dialog = new ActivityPlaybackListener(activity);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.openContent(activity2, libraryInfo, libraryInfo.isMatureContent());
                                } else if (itemInfo.getContentType() ==
                                        ContentType.SKILLLANE && !TextUtils.isEmpty(itemInfo.getIssueCode())) {
                                    LibraryManager.getInstance().openSkillLaneIfAvailable(itemInfo.getIssueCode(), itemInfo.getTitle(), activity2,
                                            AppConfigHolder.getInstance().getConfig().getPartnerCode(), new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                                                @Override
                                                public void onResult(Boolean result) {
                                                }
                                            });
                                } else {
                                    ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, true);
                                }
                            }
                        }
                        // The flow is reported finished on every confirm path, after the open or
                        // refresh has been started.
                        onPurchaseFinished();
                    }
                });
    }

    /**
     * Looks up the purchased audio in the local library by int id; an entry not yet in the library
     * shows an error toast. Otherwise the playback dialog is shown while AudioPlayer prepares the
     * item. When ready it plays and opens PlaybackActivity.
     */
    private void playAudio(int issueId, final ActivityPlaybackListener dialog) {
        UserLibraryInfo bookInfo = OrmUserLibraryDatabaseManager.getInstance(AppConfigHolder.getInstance().getContext(), ServiceLocator.getInstance().getSessionManager().getSession().getAccountId())
                .getUserLibraryInfo(issueId);
        if (bookInfo == null) {
            Toast.makeText(activity, "error", Toast.LENGTH_LONG).show();
        } else {
            dialog.show();
            AudioPlayer player = new AudioPlayer(AppConfigHolder.getInstance().getContext(), bookInfo, new AudioListener() {
                @Override
                public void onReady(AudioItem item) {
                    item.play();
                    Intent intent = new Intent(activity, PlaybackActivity.class);
                    activity.startActivity(intent);
                }

                @Override
                public void onDownloaded(AudioItem item) {
                    // On download the speed reset is turned off and the active format is set to
                    // audio, then the tabs are refreshed so the library shows the downloaded
                    // state.
                    LibraryManager.getInstance().setResetSpeed(false);

                    LibraryManager.getInstance().updateActiveFormat(item.getIssueCode(), ActiveFormat.Audio, true);
                    ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, false);
                }

                @Override
                public void onProgress(int speed) {

                }

                @Override
                public boolean isAutoPlay() {
                    // Returning false leaves playback to onReady, which calls play itself.
                    return false;
                }

                @Override
                public void onCancelled(AudioItem item) {
                    ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, false);
                }
            });
            player.start();
        }
    }
    /**
     * Casts the activity to ObAppCompatActivity for its tracker. Every exception, including the
     * cast failing for another activity type, is swallowed so tracking never interrupts the
     * purchase flow.
     */
    private void trackPurchaseStart() {
        try {
            ((ObAppCompatActivity) activity).getTracker().trackSubscription(itemInfo.getTitle(), itemInfo.getIssueCode());
        } catch (Exception ignored) {
        }

    }
    //buy success
    private void showPurchaseSuccessDialog() {
        // The view-cart label is passed in the cancel slot, so onCancel opens the cart, while the
        // close button has no callback.
        hideProgress();
        Resources resource = ResourceUtils.getResources(activity);

        String cancelButton = resource.getString(ResourceIds.StringIds.view_cart);
        String confirmButton = resource.getString(ResourceIds.StringIds.close);
        String message = "" + itemInfo.getTitle() + "\""
                + resource.getString(ResourceIds.StringIds.added_to_cart);
        // The purchase event is tracked when the item enters the cart, before any payment is made.
        trackPurchaseEvent(itemInfo);
        ConfirmDialogs.show(activity, true, resource.getString(ResourceIds.StringIds.shopping_cart), message
                , cancelButton, confirmButton, true, true, new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onCancel() {
                        showCart();
                    }
                }
                , null);
    }

    //already purchase
    private void showAlreadyPurchasedDialog() {
        // Same dialog layout as the added-to-cart case, with the already-in-cart message and no
        // tracking event.
        hideProgress();
        Resources resource = ResourceUtils.getResources(activity);

        String cancelButton = resource.getString(ResourceIds.StringIds.view_cart);
        String confirmButton = resource.getString(ResourceIds.StringIds.close);
        String message = "" + itemInfo.getTitle() + "\""
                + resource.getString(ResourceIds.StringIds.already_in_cart);

        ConfirmDialogs.show(activity, true, resource.getString(ResourceIds.StringIds.shopping_cart), message
                , cancelButton, confirmButton, true, true, new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onCancel() {
                        showCart();
                    }
                }
                , null);
    }
    private void trackPurchaseEvent(final ContentItem item) {
        try {
            ObAppCompatActivity trackedActivity = (ObAppCompatActivity) activity;
            String name = item.getTitle();
            String category = item.getCategory();
            String contentId = item.getIssueCode();
            String typeName = NetworkUtils.getContentTypeName(contentType);
            String label;
            // Magazines and newspapers are labelled by issue name and everything else by title.
            // For example, a magazine titled "M" with issue "May" is tracked with name "M" and
            // label "May". Any exception, including the cast failing, is ignored.
            if (contentType != ContentType.MAGAZINE.getIntValue() && contentType != ContentType.NEWSPAPER.getIntValue()) {
                label = item.getTitle();
            } else {
                label = item.getIssueName();
            }
            trackedActivity.getTracker()
                    .trackPurchase(name, label, category, typeName, contentId);
        } catch (Exception ignored) {
        }
    }
    private void showCart() {
        // The cart fragment opens only when the cart has items; an empty cart just shows a short
        // toast.
        if (PaymentFragment.PaymentCart.getItems().isEmpty()) {
            Toast.makeText(activity, "Your Shopping Cart is empty.", Toast.LENGTH_SHORT).show();
        }else{
            PaymentFragment.getInstance().show(activity.getSupportFragmentManager(), "");
        }
    }
    /**
     * Cart entries read item and itemInfo through the anonymous PaymentItem each time a getter is
     * called. The PayItemInfo fixes the payload and quantity at add time: subscriptions use the
     * issue count with "Subscribe", and others use 1 with "Skilllane" or "Book".
     */
    private void addToCart(final PurchaseItem item){
        PayItemInfo payItemInfo;
        if (item.isSubscriptionIssues()) {
            payItemInfo = new PayItemInfo(item.getPurchaseCode(), item.getIssueCount(), "Subscribe");
        } else {
            if (item.getContentType() == ContentType.SKILLLANE) {
                payItemInfo = new PayItemInfo(item.getPurchaseCode(), 1, "Skilllane");
            } else {
                payItemInfo = new PayItemInfo(item.getPurchaseCode(), 1, "Book");
            }
        }

        PaymentFragment.PaymentCart.addItem(new PaymentFragment.PaymentItem() {
            @Override
            public int getType() {
                // The type comes from the content, not the price option, so every option of one
                // content shares a type.
                return itemInfo.getContentType().getIntValue();
            }

            @Override
            public String getItemId2() {
                // isInCart compares this value with a price option's purchase code to spot
                // duplicates.
                return item.getPurchaseCode();
            }

            @Override
            public String getCurrency() {
                return item.getCurrencyString();
            }

            @Override
            public List<OthersLocalPaymentChannelInfo> getChannels() {
                return item.getLocalPaymentInfos();
            }

            @Override
            public String getChannel() {
                return item.getPurchaseMethod();
            }

            @Override
            public String getCode() {
                return itemInfo.getIssueCode();
            }

            @Override
            public String getGroupName() {
                return itemInfo.getCategory();
            }

            @Override
            public String getDescription() {
                return itemInfo.getDescription();
            }

            @Override
            public int getQuantity() {
                // This quantity is always the issue count, even for non-subscriptions whose
                // PayItemInfo uses 1. isInCart compares it against the price option's issue count.
                return item.getIssueCount();
            }

            @Override
            public String getImageUrl() {
                return item.getImageUrl();
            }

            @Override
            public String getLogoUrl() {
                return item.getImageUrl();
            }

            @Override
            public String getPayload() {
                // Mirrors the payload choice made for PayItemInfo above, so both carry the same
                // label.
                if (item.isSubscriptionIssues()) {
                    return "Subscribe";
                } else {
                    if (item.getContentType() == ContentType.SKILLLANE) {
                        return "Skilllane";
                    } else {
                        return "Book";
                    }
                }
            }

            @Override
            public String getSubtitle() {
                return itemInfo.getTitle();
            }

            @Override
            public String getTitle() {
                return item.getTitle();
            }

            @Override
            public String getContentId() {
                // The content's issue code is reported as the content id, which isInCart matches
                // against a price option's issue code.
                return itemInfo.getIssueCode();
            }

            @Override
            public float getPrice() {
                return item.getPrice();
            }

        }, payItemInfo);
    }
    private void showProgress(String message) {
        // The title is set only when the dialog is first created. Later calls change only the
        // message, and calling show on a visible dialog leaves it on screen with the new text.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.please_wait));
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress() {
        // Safe to call before any showProgress or more than once, since it dismisses only a dialog
        // that exists and is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showAisCodeDialog() {
        final Dialog dialog = new Dialog(activity, ResourceIds.StyleIds.dialog_theme);
        dialog.setContentView(ResourceIds.LayoutIds.dialog_ais_code);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        final EditText editMobile = (EditText) dialog.findViewById(ResourceIds.IdRes.edit_mobile);
        // The mobile field is prefilled from aisManager, but only the code is passed to
        // verifyCode. The mobile number is just checked for validity.
        editMobile.setText(aisManager.getMobileNumber());
        final EditText editCode = (EditText) dialog.findViewById(ResourceIds.IdRes.edit_code);
        TextView textHeader = (TextView) dialog.findViewById(ResourceIds.IdRes.text_header);
        textHeader.setText("Enter AIS Code");

        // The code dialog reuses a shared layout, so the subheader is hidden here.
        dialog.findViewById(ResourceIds.IdRes.text_subheader).setVisibility(View.GONE);

        Button buttonOk = (Button) dialog.findViewById(ResourceIds.IdRes.button_ok);
        Button buttonCancel = (Button) dialog.findViewById(ResourceIds.IdRes.button_cancel);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = editMobile.getText().toString();
                String code = editCode.getText().toString();

                // An invalid mobile number keeps the dialog open with a toast. A valid one sends
                // the code and dismisses the dialog; the result returns through the aisManager
                // callback.
                if (AppUtils.isValidMobileNumber(mobile)) {
                    if (code == null) {
                        Toast.makeText(activity, "invalide code", Toast.LENGTH_SHORT).show();
                    } else {
                        aisManager.verifyCode(code);
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "Invalid mobile number.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showConfirmDialog(final PurchaseItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String purchaseCode = item.getPurchaseCode();
        String confirm = "" + item.getTitle() + "(excluded VAT)";
        // Channel 0 and channel 1 each add their own charge note. Any other channel shows only the
        // title line.
        int channel = aisManager.getChannel();
        if (channel == 0) {
            confirm += "\n\n**The content fee will be charged on your statement.";
        } else if (channel == 1) {
            confirm += "\n\n**The content fee will be deducted from your account balance.";
        }
        // The dialog cannot be dismissed by back or outside touch, so the user must pick Buy or
        // Cancel. Buy hands the purchase code to aisManager.
        builder.setMessage(confirm).setCancelable(false).setPositiveButton("Buy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                aisManager.purchase(purchaseCode);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setTitle("Confirm Your Purchase");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void checkAisNumber() {

        // On a mobile data connection, automatic number detection is tried first, and only its
        // failure opens the manual entry dialog. Without mobile data the manual dialog opens
        // directly.
        if (AppUtils.isMobileNetwork(activity)) {
            aisManager.detectMobileNumber(new PurchaseCallback() {

                @Override
                public void onFailure() {
                    showAisNumberDialog();
                }

                @Override
                public void onSuccess() {
                }
            });
        } else {
            showAisNumberDialog();
        }
    }

    /**
     * Asks for a mobile number and registers it with aisManager on the AIS_CHANNEL channel. The
     * dialog closes after Confirm whether or not the number was valid.
     */
    private void showAisNumberDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResourceIds.LayoutIds.dialog_mobile_number, null);
        final Button btnConfirm = (Button) layout.findViewById(ResourceIds.IdRes.button_confirm);
        TextView textHeader = (TextView) layout.findViewById(ResourceIds.IdRes.text_title);
        textHeader.setText("Please enter your AIS mobile number");

        final EditText editMobile = (EditText) layout.findViewById(ResourceIds.IdRes.edit_phone_number);
        // Input is limited to 10 characters and uses the phone keypad.
        // AppUtils.isValidMobileNumber still decides validity on Confirm.
        editMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        editMobile.setHint("");
        editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                String mobile = editMobile.getText().toString();
                if (AppUtils.isValidMobileNumber(mobile)) {
                    aisManager.registerMobileNumber(mobile, AisManager.AIS_CHANNEL);
                    Toast.makeText(activity, "Please wait a moment.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "invalid mobile number.", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Called whenever a server check reports the item as already owned, and after a free item or
     * library add has synced the library.
     */
    public abstract void onAlreadyPurchased();

    /**
     * Called at the end of most paths, including after starting BuyActivity, after cart additions,
     * and when a confirmation dialog closes.
     */
    public abstract void onPurchaseFinished();

    /**
     * Called only from purchase() when no user is logged in.
     */
    public abstract void onPurchaseFailed();

}
