/*
 * Builds the list of purchase choices shown for one content item and passes it to a callback. The
 * constructor decides once whether the current user already has the item. If so, the list starts
 * with an "already bought" entry; otherwise a single-issue purchase-options request runs through
 * the SpiceManager. For magazines and newspapers, a subscription-options request follows, and both
 * listeners convert server data into PurchaseItem entries appended to the shared
 * mListPriceItemInfo before calling jobFinishListener. The list is only ever appended to, so a
 * second call on the same instance starts from the items already there.
 */
package melnevex.libv3.servicev4.purchase;

import android.app.Activity;
import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.purchase.model.FreePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.GooglePurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.OthersLocalPaymentChannelInfo;
import melnevex.libv3.servicev4.purchase.model.OthersPurchaseInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsInfo;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsInfo;
import melnevex.libv3.servicev4.purchase.model.SandboxPurchaseInfo;
import melnevex.libv3.ui.item.purchase.FreePurchaseItem;
import melnevex.libv3.ui.item.purchase.GooglePurchaseItem;
import melnevex.libv3.ui.item.purchase.OthersPurchaseItem;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.item.purchase.SandboxPurchaseItem;
import melnevex.libv3.ui.item.source.ContentItem;
import melnevex.libv3.utilities.LibraryManager;

public class PurchaseOptionsServiceManager {

    private final Context context;
    private final SpiceManager spiceManager;
    private final ContentItem priceDialogInfo;
    /**
     * Set by requestPurchaseOptions; the listeners null-check it before delivering results.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<PurchaseItem>> jobFinishListener;
    /**
     * Computed once in the constructor, so availability changes after the manager is built are not
     * seen.
     */
    private final boolean ableToOpen;
    /**
     * Shared by every classify step and listener; the order of appends is the order the caller
     * receives.
     */
    private List<PurchaseItem> mListPriceItemInfo = new ArrayList<>();

    private PurchaseOptionsServiceManager(Builder builder, ContentItem priceDialogInfo) {
        this.priceDialogInfo = priceDialogInfo;
        this.context = builder.context;
        this.spiceManager = builder.spiceManager;
        // Ownership is looked up with the content type's int value, the issue code and the current
        // account's user id.
        this.ableToOpen = LibraryManager.getInstance().isContentAvailable(
                context,
                priceDialogInfo.getContentType().getIntValue(),
                priceDialogInfo.getIssueCode(), ServiceLocator.getInstance().getAccountService().getAccount().getUser().getUserId());
    }

    /**
     * Results arrive either synchronously (owned non-periodical) or later from a Spice listener,
     * so the caller must handle both timings.
     */
    public void requestPurchaseOptions(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<List<PurchaseItem>> jobFinishListener) {
        this.jobFinishListener = jobFinishListener;

        if (ableToOpen) {
            // Added first so the already-bought entry heads the list.
            mListPriceItemInfo.add(getAlreadyBuyPriceItem());

            // Owned magazines and newspapers skip single-issue options but still fetch
            // subscription options.
            if (isMagazine() || isNewsPaper()) {
                requestSubscriptionIssues();
            } else {
                // Nothing else is requested for owned items that are not periodicals, so the list
                // holds only the already-bought entry.
                jobFinishListener.onResult(mListPriceItemInfo);
            }
        } else {
            // For items the user does not have, the single-issue options come first; for
            // periodicals, the listener chains the subscription request afterwards.
            requestSingleIssues(mSingleIssueRequestListener);
        }
    }

    /**
     * Periodicals pass the head code as magazine id and the issue code as issue id. Every other
     * type passes the issue code as the content id. Audio and SkillLane use their own endpoints,
     * and SkillLane sends the account's SkillLane access token instead of the user token.
     */
    private void requestSingleIssues(RequestListener<PurchaseOptionsCore> singleIssueRequestListener) {
        SpringAndroidSpiceRequest purchaseOptionRequest;

        if (isNewsPaper() || isMagazine()) {
            purchaseOptionRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazinePurchaseOptions(priceDialogInfo.getHeadCode(), //Magazine Id.
                    priceDialogInfo.getIssueCode(),  //Issue id
                    AppConfig.appId, ServiceLocator.getInstance().getAccountService().getAccount().getUser().getAccessToken());
        } else {
            if (isAudio()) {
                purchaseOptionRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetAudioBookPurchaseOptions(priceDialogInfo.getIssueCode(),  //bookId
                        AppConfig.appId, ServiceLocator.getInstance().getAccountService().getAccount().getUser().getAccessToken());
            } else if (isSkillLane()) {
                purchaseOptionRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetSkillanePurchaseOptions(priceDialogInfo.getIssueCode(),  //bookId
                        AppConfig.appId, ServiceLocator.getInstance().getAccountService().getAccount().getSkillLaneAccessToken());
            } else {
                purchaseOptionRequest = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetBookPurchaseOptions(priceDialogInfo.getIssueCode(),  //bookId
                        AppConfig.appId, ServiceLocator.getInstance().getAccountService().getAccount().getUser().getAccessToken());
            }
        }

        // Runs asynchronously, and the outcome goes to the given listener.
        spiceManager.execute(purchaseOptionRequest, singleIssueRequestListener);
    }

    /**
     * Keyed only by the head code, so all issues of one magazine share the same subscription
     * options.
     */
    private void requestSubscriptionIssues() {
        SpringAndroidSpiceRequest subscriptionRequestService = AlacarteClientService.INSTANCE.getPurchaseApi().requestGetMagazineSubscriptionOptions(
                priceDialogInfo.getHeadCode(),
                AppConfig.appId, ServiceLocator.getInstance().getAccountService().getAccount().getUser().getAccessToken());
        spiceManager.execute(subscriptionRequestService, mSubscriptionRequestListener);
    }

    /**
     * A failure or empty reply does not end the chain: periodicals still go on to subscriptions,
     * and others get whatever the list already holds.
     */
    private final RequestListener<PurchaseOptionsCore> mSingleIssueRequestListener = new RequestListener<PurchaseOptionsCore>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The toast needs an Activity, so with any other Context the failure is silent but the
            // flow continues.
            if (context instanceof Activity) {
                ToastHelper.show((Activity) context, spiceException.getMessage(), 1);
            }

            if (isMagazine() || isNewsPaper()) {
                requestSubscriptionIssues();
            } else if (jobFinishListener != null) {
                jobFinishListener.onResult(mListPriceItemInfo);
            }
        }

        @Override
        public void onRequestSuccess(PurchaseOptionsCore purchaseOptionsCore) {
            // A null core or null data skips classification but still continues the flow below.
            if (purchaseOptionsCore != null && purchaseOptionsCore.getData() != null) {
                PurchaseOptionsInfo purchaseOptionsInfo = purchaseOptionsCore.getData();
                classifySingleIssuePriceItem(purchaseOptionsInfo);

                if (isMagazine() || isNewsPaper()) {
                    requestSubscriptionIssues();
                } else if (jobFinishListener != null) {
                    jobFinishListener.onResult(mListPriceItemInfo);
                }
            } else {
                if (isMagazine() || isNewsPaper()) {
                    requestSubscriptionIssues();
                    if (jobFinishListener != null) {
                        jobFinishListener.onResult(mListPriceItemInfo);
                    }
                } else if (jobFinishListener != null) {
                    jobFinishListener.onResult(mListPriceItemInfo);
                }
            }
        }
    };

    /**
     * Last step for periodicals: success and failure both end by calling jobFinishListener with
     * the list.
     */
    private final RequestListener<PurchaseSubscriptionOptionsCore> mSubscriptionRequestListener = new RequestListener<PurchaseSubscriptionOptionsCore>() {
        @Override
        public void onRequestFailure(SpiceException singleIssueSpiceException) {
            if (context instanceof Activity) {
                ToastHelper.show((Activity) context, singleIssueSpiceException.getMessage(), 1);
            }

            if (jobFinishListener != null) {
                jobFinishListener.onResult(mListPriceItemInfo);
            }
        }

        @Override
        public void onRequestSuccess(PurchaseSubscriptionOptionsCore purchaseSubscriptionOptionsCore) {
            // Null core or data adds nothing, and the list collected so far is still delivered.
            if (purchaseSubscriptionOptionsCore != null && purchaseSubscriptionOptionsCore.getData() != null) {
                PurchaseSubscriptionOptionsInfo subscriptionOptionsInfo = purchaseSubscriptionOptionsCore.getData();
                classifySubscriptionPriceItem(subscriptionOptionsInfo);
            }

            if (jobFinishListener != null) {
                jobFinishListener.onResult(mListPriceItemInfo);
            }
        }
    };

    /**
     * Appends single-issue choices in a fixed order: every other-channel item, then a free item
     * or, only if there is none, a sandbox item for sandbox accounts or testers, then Google
     * items. The fourth constructor argument false marks these entries as single-issue.
     */
    private void classifySingleIssuePriceItem(PurchaseOptionsInfo info) {
        //Others Channel
        if (info.getListOthersPurchaseInfos() != null && !info.getListOthersPurchaseInfos().isEmpty()) {
            for (OthersPurchaseInfo othersPurchaseInfo : info.getListOthersPurchaseInfos()) {
                OthersPurchaseItem purchaseItem = new OthersPurchaseItem(priceDialogInfo.getAuthor(), othersPurchaseInfo, priceDialogInfo.getIssueCode(), false, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(purchaseItem);
            }
        }
        // Others Channel: finish

        //Add free purchase, or sandbox purchase when available.
        if (info.getFreePurchaseInfo() != null) {
            mListPriceItemInfo.add(new FreePurchaseItem(priceDialogInfo.getAuthor(), info.getFreePurchaseInfo(), priceDialogInfo.getIssueCode(), false, priceDialogInfo.getContentType()));
        } else if (ServiceLocator.getInstance().getAccountService().getAccount().isSandbox() || ServiceLocator.getInstance().getAccountService().getAccount().getUser().isTester()) {
            if (info.getSandboxPurchaseInfo() != null) {
                mListPriceItemInfo.add(new SandboxPurchaseItem(priceDialogInfo.getAuthor(), info.getSandboxPurchaseInfo(), priceDialogInfo.getIssueCode(), false, priceDialogInfo.getContentType()));
            }
        }

        // One-price and regular Google prices are separate optional entries in the reply.
        final boolean hasGoogleOnePrice = (info.getGoogleOnePrice() != null);
        final boolean hasGooglePurchase = (info.getGooglePurchaseInfo() != null);

        // Regular users get at most one Google entry, and the one-price entry is preferred. For
        // example, with both present, only the one-price item is added. Staff and testers get both
        // entries.
        if (!ServiceLocator.getInstance().getAccountService().getAccount().getUser().isStaff() && !ServiceLocator.getInstance().getAccountService().getAccount().getUser().isTester()) {
            if (hasGoogleOnePrice) {
                GooglePurchaseInfo googlePurchaseInfo = info.getGoogleOnePrice();
                // The fifth argument is true here for the one-price entry and false below for the
                // regular entry.
                GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), false, true, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(purchaseItem);
            } else if (hasGooglePurchase) {
                GooglePurchaseInfo googlePurchaseInfo = info.getGooglePurchaseInfo();
                GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), false, false, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(purchaseItem);
            }
        } else {
            if (hasGoogleOnePrice) {
                GooglePurchaseInfo googlePurchaseInfo = info.getGoogleOnePrice();
                GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), false, true, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(purchaseItem);
            }

            if (hasGooglePurchase) {
                GooglePurchaseInfo googlePurchaseInfo = info.getGooglePurchaseInfo();
                GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), false, false, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(purchaseItem);
            }
        }
    }

    /**
     * Appends subscription choices with the fourth argument true. The order is other channels,
     * each followed by its matching sandbox item when allowed, then every free item, then Google
     * items under the same user rules as single issues.
     */
    private void classifySubscriptionPriceItem(PurchaseSubscriptionOptionsInfo info) {
        // Others Channel:
        if (info.getListOthersPurchaseInfos() != null && !info.getListOthersPurchaseInfos().isEmpty()) {
            for (OthersPurchaseInfo othersPurchaseInfo : info.getListOthersPurchaseInfos()) {
                OthersPurchaseItem purchaseItem = new OthersPurchaseItem(priceDialogInfo.getAuthor(), othersPurchaseInfo, priceDialogInfo.getIssueCode(), true, priceDialogInfo.getContentType());
                mListPriceItemInfo.add(purchaseItem);

                // Sandbox item with the same issue amount follows its channel item.
                if ((ServiceLocator.getInstance().getAccountService().getAccount().isSandbox() || ServiceLocator.getInstance().getAccountService().getAccount().getUser().isTester()) && ((info.getListSandboxPurchaseInfos() != null) && !info.getListSandboxPurchaseInfos().isEmpty())) {
                    for (SandboxPurchaseInfo sandboxPurchaseInfo : info.getListSandboxPurchaseInfos()) {
                        if (othersPurchaseInfo.getIssueAmount() == sandboxPurchaseInfo.getIssueAmount()) {
                            mListPriceItemInfo.add(new SandboxPurchaseItem(priceDialogInfo.getAuthor(), sandboxPurchaseInfo, priceDialogInfo.getIssueCode(), true, priceDialogInfo.getContentType()));
                            // Only the first sandbox entry with a matching amount is used for each
                            // channel.
                            break;
                        }
                    }
                }
            }
        }

        // Free Purchase
        if ((info.getListFreePurchaseInfos() != null) && !info.getListFreePurchaseInfos().isEmpty()) {
            for (FreePurchaseInfo freePurchaseInfo : info.getListFreePurchaseInfos()) {
                mListPriceItemInfo.add(new FreePurchaseItem(priceDialogInfo.getAuthor(), freePurchaseInfo, priceDialogInfo.getIssueCode(), true, priceDialogInfo.getContentType()));
            }
        }
        //Free Purchase: finish.

        // Google One Price
        final boolean hasGoogleOnePrice = !org.springframework.util.CollectionUtils.isEmpty(info.getListGoogleOnePrice());
        final boolean hasGooglePurchase = !org.springframework.util.CollectionUtils.isEmpty(info.getListGooglePurchaseInfos());

        // Same rule as single issues, but whole lists are added. Regular users get all one-price
        // items or, if there are none, all regular Google items.
        if (!ServiceLocator.getInstance().getAccountService().getAccount().getUser().isStaff() && !ServiceLocator.getInstance().getAccountService().getAccount().getUser().isTester()) {
            if (hasGoogleOnePrice) {
                List<GooglePurchaseInfo> googlePurchaseInfos = info.getListGoogleOnePrice();
                for (GooglePurchaseInfo googlePurchaseInfo : googlePurchaseInfos) {
                    GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(purchaseItem);
                }
            } else if (hasGooglePurchase) {
                List<GooglePurchaseInfo> googlePurchaseInfos = info.getListGooglePurchaseInfos();
                for (GooglePurchaseInfo googlePurchaseInfo : googlePurchaseInfos) {
                    GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(purchaseItem);
                }
            }
        } else {
            if (hasGoogleOnePrice) {
                List<GooglePurchaseInfo> googlePurchaseInfos = info.getListGoogleOnePrice();
                for (GooglePurchaseInfo googlePurchaseInfo : googlePurchaseInfos) {
                    GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(purchaseItem);
                }
            }

            if (hasGooglePurchase) {
                List<GooglePurchaseInfo> googlePurchaseInfos = info.getListGooglePurchaseInfos();
                for (GooglePurchaseInfo googlePurchaseInfo : googlePurchaseInfos) {
                    GooglePurchaseItem purchaseItem = new GooglePurchaseItem(priceDialogInfo.getAuthor(), googlePurchaseInfo, priceDialogInfo.getIssueCode(), true, false, priceDialogInfo.getContentType());
                    mListPriceItemInfo.add(purchaseItem);
                }
            }
        }
        //Google One Price: finish.
    }

    /**
     * Builds a local placeholder entry that is never sent to the server. It has zero price, one
     * issue, empty purchase code and method, no images, and type CUSTOM_ALREADYBUY, so the UI can
     * tell it apart.
     */
    private PurchaseItem getAlreadyBuyPriceItem() {
        return new PurchaseItem() {
            @Override
            public String getTextPromotion() {
                // Read on each call, so it reflects the content item's current issue name.
                return "Single Issue(" + priceDialogInfo.getIssueName() + ")";
            }

            @Override
            public String getTitle() {
                return "";
            }

            @Override
            public List<Integer> getImageResources() {
                return Collections.emptyList();
            }

            @Override
            public String getImageUrl() {
                return null;
            }

            @Override
            public String getPriceText() {
                // Resolved through the global AppConfigHolder context rather than this manager's
                // context, so it works even when that context is not an Activity.
                return AppConfigHolder.getInstance().getContext().getString(ResourceIds.StringIds.alreadyBought);
            }

            @Override
            public String getPurchaseCode() {
                return "";
            }

            @Override
            public PurchaseItem.PriceItemType getPriceItemType() {
                return PurchaseItem.PriceItemType.CUSTOM_ALREADYBUY;
            }

            @Override
            public boolean isSubscriptionIssues() {
                return false;
            }

            @Override
            public String getPurchaseMethod() {
                return "";
            }

            @Override
            public float getPrice() {
                return 0f;
            }

            @Override
            public int getIssueCount() {
                return 1;
            }

            @Override
            public String getCurrencyString() {
                return "";
            }

            @Override
            public List<OthersLocalPaymentChannelInfo> getLocalPaymentInfos() {
                // Returns a new empty list on each call rather than a shared one.
                return new ArrayList<>();
            }

            @Override
            public String getIssueCode() {
                return priceDialogInfo.getIssueCode();
            }

            @Override
            public String getAuthor() {
                return priceDialogInfo.getAuthor();
            }

            @Override
            public ContentType getContentType() {
                return priceDialogInfo.getContentType();
            }
        };
    }

    /**
     * Content types are compared by enum identity, so a null content type matches none of these
     * checks and falls through to the book path.
     */
    private boolean isNewsPaper() {
        return priceDialogInfo.getContentType() == ContentType.NEWSPAPER;
    }

    private boolean isMagazine() {
        return priceDialogInfo.getContentType() == ContentType.MAGAZINE;
    }

    private boolean isAudio() {
        return priceDialogInfo.getContentType() == ContentType.AUDIO;
    }

    private boolean isSkillLane() {
        return priceDialogInfo.getContentType() == ContentType.SKILLLANE;
    }

    /**
     * Collects the three required values; each build() creates an independent manager that
     * re-checks ownership.
     */
    public static class Builder {

        private final Context context;
        private final SpiceManager spiceManager;
        private final ContentItem priceDialogInfo;

        public Builder(Context context, SpiceManager spiceManager, ContentItem priceDialogInfo) {
            this.context = context;
            this.spiceManager = spiceManager;
            this.priceDialogInfo = priceDialogInfo;
        }

        public PurchaseOptionsServiceManager build() {
            // The content item is passed separately, while the context and SpiceManager are read
            // from the builder's fields.
            return new PurchaseOptionsServiceManager(this, priceDialogInfo);
        }
    }
}
