/*
 * Shows the purchase choices for one content item as a dialog fragment: a header with cover, title
 * and issue name or author, above a list where each PurchaseItem becomes a PurchaseOptionView.
 * setPurchaseRequest must be called before the fragment is created, because onCreate, the header
 * and the free-status request all read that content item. On start it runs the spice manager,
 * connects billing and asks for the free status. When billing setup finishes, in-app items get
 * their store price and the list is redrawn. Tapping an option either opens owned content or
 * starts a PurchaseFlow, whose outcomes close the dialog or reach the subclass hook.
 */
package melnevex.libv3.ui.purchase;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.play.billing.BillingHelper;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.item.purchase.GooglePurchaseItem;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.item.source.ContentItem;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ShareDialogHelper;

import org.json.JSONObject;

public abstract class PurchaseOptionsDialog extends BaseFragment {

    private View rootView;
    private FragmentActivity activity;

    private ImageView coverImage;
    private TextView titleText;
    private TextView priceText;
    private ListView optionListView;
    private ImageView freeImage;
    private ImageView closeButton;
    /**
     * The adapter is backed directly by purchaseItems, so price text written onto those items
     * shows after notifyDataSetChanged.
     */
    private ArrayAdapter<PurchaseItem> adapter;
    /**
     * Integer value of a ContentType, compared with getIntValue() to choose the free request, the
     * badge name and the header text.
     */
    private int contentType;

    private List<PurchaseItem> purchaseItems = new ArrayList<>();
    private ContentItem purchaseRequest;
    /**
     * Computed once in onCreate. When true, tapping a non-subscription option opens the content
     * instead of buying it.
     */
    private boolean hasLibraryAccess;

    /**
     * Started in onStart and stopped in onStop. It runs the free-status request and is passed to
     * each PurchaseFlow.
     */
    private SpiceRequestManager spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Rebuilt in onStart whenever it is missing or not ready, and disposed in onStop only if it is
     * ready.
     */
    private BillingHelper billingService;

    public PurchaseOptionsDialog(FragmentActivity activity, int contentType, List<PurchaseItem> purchaseItems) {
        this.activity = activity;
        this.contentType = contentType;
        // The caller's elements are copied into this dialog's own list, so the adapter never holds
        // the caller's list object.
        this.purchaseItems.clear();
        this.purchaseItems.addAll(purchaseItems);
    }

    //region Override Lifecycle
    @Override
    public void onStart() {
        super.onStart();
        // Started only when not already running, so repeated onStart calls reuse the running
        // manager.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        // A helper that is still ready is kept. Otherwise a new one is built, given this listener
        // and set up, and that setup ends in onSetupFinished.
        if (billingService == null || !billingService.isReady()) {
            billingService = new BillingHelper(getActivity(), 0);
            billingService.setServiceListener(new BillingHelper.ServiceListener() {
                @Override
                public void onSetupFailed(int responseCode) {
                }

                @Override
                public void onServiceConnected() {

                }

                @Override
                public void onSetupFinished(int responseCode) {
                    // Runs whatever the response code is, so the in-app price queries follow every
                    // finished setup.
                    purchaseInAppItems();

                }

                @Override
                public void onServiceDisconnected() {
                }
            });
            billingService.startSetup();
        }
        // Sent on every start. Its result arrives later and updates freeImage, which onCreateView
        // has already bound.
        requestFreeStatus();
    }

    @Override
    public void onStop() {

        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        if (billingService.isReady()) {
            billingService.dispose();
        }
        super.onStop();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog gets its content view, which
        // happens after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.dialog_animation;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads purchaseRequest, so setPurchaseRequest must come before this. The check passes the
        // current account's subscription plan id.
        hasLibraryAccess = LibraryManager.getInstance().isContentAvailable(
                getActivity(),
                contentType,
                purchaseRequest.getIssueCode(),
                ServiceLocator
                        .getInstance()
                        .getAccountManager()
                        .getCurrentAccount()
                        .getSubscription()
                        .getPlanId()
        );
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in rootView, so binding, adapter setup and the first refresh
        // happen once per fragment instance even if the view is asked for again.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds.LayoutIds.dialog_purchase_options, container, false);

            closeButton = (ImageView) rootView.findViewById(ResourceIds.ViewIds.image_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                    dismiss();
                }
            });

            bindViews(rootView);
            setupAdapter();
            refreshList();
        }
        return rootView;
    }
    //endregion

    public void setPurchaseRequest(ContentItem purchaseRequest) {
        this.purchaseRequest = purchaseRequest;
    }

    protected void requestFreeStatus() {
        requestMelnevexMeFree(purchaseRequest.getIssueCode(), contentType, new RequestListener<ObMeFreeRequestResult>() {
            @Override
            public void onRequestSuccess(ObMeFreeRequestResult result) {
                handleFreeResult(result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            public void handleFreeResult(ObMeFreeRequestResult result) {

                // The result object is not read here. The badge shows whenever the issue code is
                // non-null and non-empty, and is hidden otherwise.
                if (purchaseRequest.getIssueCode() != null && !purchaseRequest.getIssueCode().isEmpty()) {
                    freeImage.setVisibility(View.VISIBLE);
                    int drawableId;
                    int textId;
                    // Audio content uses its own badge name string, and every other type uses the
                    // default one.
                    if (contentType == ContentType.AUDIO.getIntValue()) {
                        textId = ResourceIds.StringIds.free_image_audio;
                    } else {
                        textId = ResourceIds.StringIds.free_image_default;
                    }
                    // The badge drawable is looked up by the name held in a string resource.
                    String freeText = getResources().getString(textId);
                    drawableId = freeImage.getContext().getResources()
                            .getIdentifier(freeText, "drawable", freeImage.getContext().getPackageName());
                    Glide.with(freeImage.getContext()).load(drawableId).into(freeImage);
                } else {
                    freeImage.setVisibility(View.GONE);
                }
                // The click listener is set in both branches. Tapping the badge opens the share
                // dialog with the issue code as its text.
                final String url = purchaseRequest.getIssueCode();
                freeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(url);
                    }
                });
            }
        });
    }

    /**
     * A request is made only when the app_code resource equals AppConfig.appCode; otherwise the
     * listener is never called. Books, audio and all other types each use their own request. The
     * cache key includes the issue code, so each issue gets its own cached result.
     */
    public void requestMelnevexMeFree(String issueCode, int cType, RequestListener<ObMeFreeRequestResult> task) {
        String o = AppConfigHolder.getInstance().getContext().getResources().getString(ResourceIds.StringIds.app_code);
        if (o.equals(AppConfig.appCode)) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
            if (cType == ContentType.BOOK.getIntValue()) {
                request = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(issueCode, AppConfig.appCode);
            } else if (cType == ContentType.AUDIO.getIntValue()) {
                // Audio passes the audio_app_code resource as its app code, while books and the
                // fallback pass AppConfig.appCode.
                request = ObServiceContext
                        .getInstance()
                        .requestMelnevexMeFreeForAudio(
                                issueCode,
                                activity.getResources().getString(ResourceIds.StringIds.audio_app_code));
            } else {
                request = ObServiceContext.getInstance().requestGetMelnevexMeFree(issueCode, AppConfig.appCode);
            }

            spiceManager.execute(request, "key_is_can_jump_to_melnevex_me" + issueCode, AppConfig.CacheMode.DEFAULT, task);
        }
    }

    private void bindViews(View rootView) {
        coverImage = (ImageView) rootView.findViewById(ResourceIds.ViewIds.image_cover);
        titleText = (TextView) rootView.findViewById(ResourceIds.ViewIds.text_title);
        priceText = (TextView) rootView.findViewById(ResourceIds.ViewIds.text_price);
        optionListView = (ListView) rootView.findViewById(ResourceIds.ViewIds.list_options);
        freeImage = (ImageView) rootView.findViewById(ResourceIds.ViewIds.image_free);
    }

    private void purchaseInAppItems() {
        // Only Google items priced as INAPP or INAPP_ONEPRICE need a store price, and each gets
        // its own asynchronous query.
        for (PurchaseItem item : purchaseItems) {
            if (item instanceof GooglePurchaseItem) {
                if (item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE) {
                    final GooglePurchaseItem googleItem = (GooglePurchaseItem) item;
                    fetchInAppDetails(googleItem);
                }
            }
        }
    }

    private void fetchInAppDetails(final GooglePurchaseItem googleItem) {
        billingService.querySkuDetails(googleItem.getPurchaseCode(), new BillingHelper.SkuDetailsListener() {
            @Override
            public void onSkuDetails(Bundle skuDetails) {
                // Only the first DETAILS_LIST entry is used, parsed as JSON and read for its price
                // field.
                final ArrayList<String> skuList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (skuList != null && skuList.size() > 0) {
                    String skuItem = skuList.get(0);
                    try {
                        JSONObject priceInfo = new JSONObject(skuItem);
                        String price = priceInfo.getString("price");

                        // Example with owned SKUs [x, y] and purchase code y: the first pass sets
                        // the price, then the second sets Consume and breaks. With code x, Consume
                        // is set at once. If no owned SKU matches, the store price stays.
                        if (getOwnedItems(billingService).size() > 0) {
                            for (String skuCode : getOwnedItems(billingService)) {
                                if (skuCode.equalsIgnoreCase(googleItem.getPurchaseCode())) {
                                    googleItem.setPriceText("Consume");
                                    break;
                                } else {
                                    googleItem.setPriceText(price);
                                }
                            }
                        } else {
                            googleItem.setPriceText(price);
                        }

                        // The success path and both failure paths set the same price value before
                        // the list is refreshed.
                        googleItem.setPrice(-404);

                        // runOnUiThread posts the adapter refresh to the UI thread. The refresh is
                        // skipped when the fragment has no activity or the activity is finishing.
                        if (getActivity() != null) {
                            if (!getActivity().isFinishing()) {
                                getActivity().runOnUiThread(refreshRunnable);
                            }
                        }

                    } catch (Exception e) {
                        // A failure while parsing or reading owned items marks the item N/A, so it
                        // no longer counts as pending.
                        e.printStackTrace();
                        googleItem.setPrice(-404);
                        googleItem.setPriceText("N/A");

                        if (getActivity() != null) {
                            if (!getActivity().isFinishing()) {
                                getActivity().runOnUiThread(refreshRunnable);
                            }
                        }
                    }
                } else {
                    // An empty or missing details list is handled the same way as a failed parse.
                    googleItem.setPrice(-404);
                    googleItem.setPriceText("N/A");

                    if (getActivity() != null) {
                        if (!getActivity().isFinishing()) {
                            getActivity().runOnUiThread(refreshRunnable);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by every price callback, and each run redraws all rows.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    /**
     * Returns a new list that is empty when billing gives no bundle or the owned item list is
     * missing or empty, so it is never null.
     */
    private List<String> getOwnedItems(BillingHelper billingService) {
        ArrayList<String> purchasedList = new ArrayList<>();

        Bundle ownedItems = billingService.getPurchases();
        if (ownedItems != null) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            if (ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null) {
                if (ownedSkus.size() > 0) {
                    purchasedList.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                }
            }
        }

        return purchasedList;
    }

    protected void refreshList() {
        // Needs the adapter from setupAdapter. onCreateView builds the adapter before onStart
        // starts billing, so the price callbacks find it in place.
        adapter.notifyDataSetChanged();
    }

    private void setupAdapter() {
        // A layout resource of 0 is enough because getView builds each row itself instead of
        // inflating from a resource.
        adapter = new ArrayAdapter<PurchaseItem>(activity, 0, purchaseItems) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final PurchaseOptionView purchaseOptionView;
                // Rows are reused: a null convertView gets a new PurchaseOptionView, and otherwise
                // the old row is rebound to this position.
                if (convertView == null) {
                    convertView = new PurchaseOptionView(getContext());
                }

                if (getItem(position) != null) {
                    purchaseOptionView = (PurchaseOptionView) convertView;
                    purchaseOptionView.bindItem(getItem(position), isPendingPrice(getItem(position)));
                    // Each bind sets a new listener in place of the old one, so a reused row
                    // always acts on its current position.
                    purchaseOptionView.getIconView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with library access and an INAPP item, a tap opens the
                            // owned content found in the local library database by issue code. A
                            // subscription item still goes to purchase.
                            if (hasLibraryAccess && !getItem(position).isSubscriptionIssues()) {
                                UserLibraryInfo item = OrmUserLibraryDatabaseManager.getInstance(getActivity(), ServiceLocator.getInstance().getAccountManager().getCurrentAccount().getUserId())
                                        .getUserLibraryInfoByIssueCode(purchaseRequest.getIssueCode());

                                ActivityPlaybackListener listener = new ActivityPlaybackListener(getActivity());
                                listener.setCanceledOnTouchOutside(false);
                                listener.open(getActivity(), item, item.isMatureContent());
                            } else {
                                if (getItem(position).getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE ||
                                        getItem(position).getPriceItemType() == PurchaseItem.PriceItemType.INAPP) {
                                    // Only in-app taps are logged to the server, and the log is
                                    // sent before the purchase starts.
                                    UserPurchaseLogInfo
                                            .with(purchaseRequest, getItem(position).getPurchaseCode(), UserPurchaseLogInfo.ActionCode.USER_CLICK_BUY_BUTTON)
                                            .logToServer();
                                }
                                // A new PurchaseFlow is made for each tap and is tied to this
                                // dialog's callbacks.
                                PurchaseFlow purchaseFlow = createPurchaseFlow();
                                purchaseFlow.purchase(getItem(position));
                            }
                        }
                    });
                }

                return convertView;
            }

            private boolean isPendingPrice(PurchaseItem item) {
                // A row counts as pending only for in-app items whose price text is still the
                // PENDINGPRICE placeholder. fetchInAppDetails overwrites that text with the store
                // price, Consume or N/A.
                boolean isInAppType = item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP || item.getPriceItemType() == PurchaseItem.PriceItemType.INAPP_ONEPRICE;
                boolean isPendingPrice = item.getPriceText().equals("PENDINGPRICE");
                return isInAppType && isPendingPrice;
            }
        };
        optionListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Glide.with(activity).load(purchaseRequest.getCoverUrl()).into(coverImage);
        titleText.setText(purchaseRequest.getTitle());

        // Magazines and newspapers show the issue name under the title, and other types show the
        // author.
        if (contentType == ContentType.MAGAZINE.getIntValue() ||
                contentType == ContentType.NEWSPAPER.getIntValue()) {
            priceText.setText(purchaseRequest.getIssueName());
        } else {
            priceText.setText(purchaseRequest.getAuthor());
        }

    }

    private void showMessage(String freeCode) {
        ShareDialogHelper shareDialogHelper = new ShareDialogHelper(activity);
        String title = activity.getResources().getString(ResourceIds.StringIds.free_dialog_title);
        shareDialogHelper.show(title, freeCode, contentType);
    }

    private PurchaseFlow createPurchaseFlow() {
        return new PurchaseFlow(activity, spiceManager, contentType, purchaseRequest) {
            @Override
            public void onAlreadyPurchased() {
                // The qualifier is needed because an unqualified call would reach this flow's own
                // onPurchaseFinished, which only dismisses, instead of the dialog's abstract hook.
                PurchaseOptionsDialog.this.onPurchaseFinished();
            }

            @Override
            public void onPurchaseFinished() {
                ToastHelper.dismissDialog(PurchaseOptionsDialog.this, true);
            }

            @Override
            public void onPurchaseFailed() {
                // A failed purchase is handled as a lost login: a toast asks the user to log in,
                // the shop state is marked logged out and the dialog closes.
                ToastHelper.showToast(PurchaseOptionsDialog.this.getActivity(), "Please Login", Toast.LENGTH_SHORT);
                ShopStateHolder.getInstance().getCallback().setLoggedIn(false);
                ToastHelper.dismissDialog(PurchaseOptionsDialog.this, true);
            }
        };
    }

    /**
     * Subclass hook, reached when the flow reports the item as already purchased.
     */
    public abstract void onPurchaseFinished();

    //region Abstract Method(s)
    @Override
    protected void onDataRefresh() {

    }

    @Override
    protected String getScreenName() {
        return null;
    }
    //endregion

    //region Override Observable
    @Override
    public void update(Observable o, Object data) {

    }
    //endregion

    //region Dialog Style
    @Override
    public void show(FragmentManager manager, String tag) {
        // setStyle only takes effect before the dialog is created, so it is applied here ahead of
        // super.show. When the default style flag is set, the fragment's style is left as it is.
        if (!AppConfig.useDefaultDialogStyle) {
            setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, ResourceIds.StyleIds.dialog_theme);
        }
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // The transaction-based overload follows the same style rule.
        if (!AppConfig.useDefaultDialogStyle) {
            setStyle(android.support.v4.app.DialogFragment.STYLE_NO_FRAME, ResourceIds.StyleIds.dialog_theme);
        }
        return super.show(transaction, tag);
    }
    //endregion
}
