/*
 * Fetches the purchase options for one content item behind a loading dialog, then chooses how to
 * sell it. A single option that is not CUSTOM_ALREADYBUY, for an account that is neither a member
 * nor on an active subscription, goes straight into a PurchaseFlow. Any other non-empty result
 * opens an OptionsDialog, and an empty result shows a toast. Subclasses receive onPurchased when
 * the direct flow reports an already purchased item, or when the dialog's onPurchaseFinished runs.
 */
package melnevex.libv3.ui.purchase;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.item.source.ContentItem;

import org.springframework.util.CollectionUtils;

public abstract class PurchaseOptionsLauncher {

    private final ContentItem purchaseRequest;
    private final FragmentActivity activity;
    private final SpiceManager spiceManager;

    public PurchaseOptionsLauncher(ContentItem purchaseRequest, FragmentActivity activity, SpiceManager spiceManager) {
        this.activity = activity;
        this.purchaseRequest = purchaseRequest;
        this.spiceManager = spiceManager;
    }

    public void showPurchaseOptions(final FragmentManager fragmentManager) {

        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.showLoading(true, AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.loading_message));

        PurchaseOptionsServiceManager.Builder builder = new PurchaseOptionsServiceManager.Builder(activity, spiceManager, purchaseRequest);
        PurchaseOptionsServiceManager purchaseOptionsServiceManager = builder.build();

        purchaseOptionsServiceManager.requestPurchaseOptions(new AsyncJob.AsyncResultAction<List<PurchaseItem>>() {
            @Override
            public void onResult(List<PurchaseItem> purchaseItems) {
                if (!CollectionUtils.isEmpty(purchaseItems)) {

                    // Example: one INAPP item for a non-member with an inactive subscription is
                    // purchased at once. The same item for a member, or any result with two items,
                    // opens the dialog.
                    if (purchaseItems.size() == 1 && purchaseItems.get(0).getPriceItemType() != PurchaseItem.PriceItemType.CUSTOM_ALREADYBUY &&
                            (!ServiceLocator.getInstance().getAccountManager().getCurrentAccount().isMember() &&
                                    !ServiceLocator.getInstance().getAccountManager().getCurrentAccount().getSubscription().isActive())) {

                        // This flow uses the app-wide spice manager from AppConfigHolder, not the
                        // one passed to the launcher.
                        PurchaseFlow purchaseFlow = new PurchaseFlow(activity, AppConfigHolder.getInstance().getServices().getSpiceManager(), purchaseRequest.getContentType().getIntValue(), purchaseRequest) {
                            @Override
                            public void onAlreadyPurchased() {
                                loadingDialog.hideLoading();
                                onPurchased();
                            }

                            @Override
                            public void onPurchaseFinished() {
                                loadingDialog.hideLoading();
                            }

                            @Override
                            public void onPurchaseFailed() {
                                loadingDialog.hideLoading();
                                ToastHelper.showToast(activity, "Please Login", Toast.LENGTH_SHORT);
                                ShopStateHolder.getInstance().getCallback().setLoggedIn(false);
                            }
                        };

                        purchaseFlow.purchase(purchaseItems.get(0));
                    } else {

                        loadingDialog.hideLoading();

                        // setPurchaseRequest must come before show, because the dialog reads the
                        // content item from onCreate onward.
                        PurchaseOptionsDialog purchaseOptionDialog = new OptionsDialog(activity, purchaseRequest.getContentType().getIntValue(), purchaseItems, PurchaseOptionsLauncher.this);
                        purchaseOptionDialog.setPurchaseRequest(purchaseRequest);
                        purchaseOptionDialog.show(fragmentManager, "");
                    }
                } else {
                    // Reached when CollectionUtils.a rejects the result; no purchase or dialog is started.
                    ToastHelper.showToast(activity, "There's no price for this book", Toast.LENGTH_LONG);
                }

                // Runs after every branch, including right after purchaseFlow.purchase returns in
                // the direct case.
                loadingDialog.hideLoading();
            }
        });


    }

    public abstract void onPurchased();

    // A named class: the support library refuses anonymous fragments
    public static class OptionsDialog extends PurchaseOptionsDialog {
        /**
         * Kept so the dialog's purchase hook can reach the launcher's onPurchased.
         */
        private final PurchaseOptionsLauncher launcher;

        public OptionsDialog(FragmentActivity activity, int contentType, List<PurchaseItem> purchaseItems, PurchaseOptionsLauncher launcher) {
            super(activity, contentType, purchaseItems);
            this.launcher = launcher;
        }

        @Override
        public void onPurchaseFinished() {
            launcher.onPurchased();
        }
    }
}
