/*
 * Lets a logged-in user restore Google Play in-app purchases. It lists the SKUs that the billing
 * helper reports as owned and sends each purchase's data and signature to a server verification
 * request. On success it marks the row complete and consumes the SKU. The restore button calls
 * restorePurchases, which on first use creates and connects a BillingHelper and loads purchases
 * once its onPurchaseResult callback fires; on later use it loads them directly. The adapter, the
 * long-press consume path and the asynchronous verification callbacks all share the items list and
 * address rows by index. onStop disposes the helper.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Observable;

import melnevex.lib.analytic.BaseFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.PurchaseListResponse;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.libv3.ResourceIds.IdRes;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.ResourceIds.StyleIds;
import melnevex.libv3.service.play.billing.BillingHelper;
import melnevex.libv3.ui.base.FragmentTabs;

public class RestorePurchaseFragment extends BaseFragment {

    private FrameLayout container;
    private View rootView;
    private BillingHelper billingHelper;
    private ProgressDialog progressDialog;
    /**
     * Backing list for the adapter: it starts empty, is rebuilt by loadOwnedPurchases and shrinks
     * in confirmConsumable.
     */
    private ArrayList<ConsumableItem> items = new ArrayList<>();
    private ArrayAdapter<ConsumableItem> adapter;
    private com.octo.android.robospice.SpiceManager spiceManager;


    public RestorePurchaseFragment(com.octo.android.robospice.SpiceManager spiceManager) {
        super();
        this.spiceManager = spiceManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isFirstLaunch also records the launch, so the intro dialog appears only while this
        // activity's preferences lack the flag. The progress dialog is prepared on every create.
        if (isFirstLaunch()) {
            showIntroDialog();
        }
        initProgressDialog();
    }


    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle) {
        // The view tree and adapter are built once per instance. Later calls return the cached
        // wrapper, so setupViews and its listeners run only once.
        if (this.container == null) {
            this.rootView = paramLayoutInflater.inflate(LayoutIds.fragment_restore_purchase, paramViewGroup, false);
            // -1 is MATCH_PARENT for both dimensions.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            this.container = new FrameLayout(getActivity());
            this.container.setLayoutParams(layoutParams);
            this.rootView.setClickable(true);
            setupViews(rootView);
            this.container.addView(this.rootView);
            return this.container;
        }
        return this.container;
    }

    private void showIntroDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window animation is applied only when FragmentTabs.isTablet2 reports false.
        if (!FragmentTabs.isTablet2(getActivity()))
            dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        dialog.setContentView(LayoutIds.dialog_restore_purchase_intro);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // -2 is WRAP_CONTENT, so the dialog window sizes to its content. These params take effect
        // only when setAttributes is called below.
        layoutParams.height = -2;
        layoutParams.width = -2;
        // findViewById on the dialog works only after setContentView above has supplied the
        // layout.
        Button button = (Button) dialog.findViewById(IdRes.btn_dismiss);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }


    private boolean isFirstLaunch() {
        // Mode 0 is MODE_PRIVATE. getPreferences uses a file tied to the hosting activity's class,
        // so the flag is shared by all code that uses that activity's preferences.
        SharedPreferences pref = getActivity().getPreferences(0);
        // The flag defaults to false when absent, so the first call writes true and returns true,
        // and every later call returns false. apply writes to disk in the background, but the
        // in-memory value updates at once.
        boolean firstTime = pref.getBoolean("AlreadyRun", false);
        if (!firstTime) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("AlreadyRun", true);
            editor.apply();
        }
        return !firstTime;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.trackScreenView();
    }

    @Override
    protected void onLoad() {

    }

    @Override
    protected String getScreenName() {
        return "restore-purchase";
    }

    @Override
    public void update(Observable observable, Object o) {
    }


    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks from any other view are ignored, and a logged-out user gets no action and no
            // message.
            if (view.getId() == IdRes.btn_restore_purchase) {
                if (ServiceLocator.getInstance().getAccount().isLoggedIn()) {
                    restorePurchases();
                }
            }
        }
    };

    private void setupViews(View view) {
        final ListView listView = (ListView) view.findViewById(IdRes.list_purchases);
        // The adapter is given items, and getView and getCount read that same list, so any change
        // to it must be followed by notifyDataSetChanged.
        adapter = new ArrayAdapter<ConsumableItem>(getActivity(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ConsumableItem item = items.get(position);
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Rows are inflated only when no recycled view is given. Visibility is set in
                    // both branches, so a reused row doesn't keep an earlier state.
                    convertView = inflater.inflate(LayoutIds.item_restore_purchase, null, true);
                }
                TextView title = (TextView) convertView.findViewById(IdRes.txt_sku);
                title.setText(item.sku);
                TextView tvComplete = (TextView) convertView.findViewById(IdRes.txt_complete);
                ProgressBar pbLoading = (ProgressBar) convertView.findViewById(IdRes.progress_loading);
                // INVISIBLE rather than GONE keeps both views' space, so a row doesn't change size
                // when it switches from spinner to complete text.
                if (item.consumed) {
                    tvComplete.setVisibility(View.VISIBLE);
                    pbLoading.setVisibility(View.INVISIBLE);
                } else {
                    tvComplete.setVisibility(View.INVISIBLE);
                    pbLoading.setVisibility(View.VISIBLE);
                }
                return convertView;
            }

            @Override
            public int getCount() {
                return items.size();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                confirmConsumable(position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        Button btnRestorePurchase = (Button) view.findViewById(IdRes.btn_restore_purchase);
        btnRestorePurchase.setOnClickListener(buyClickListener);

        LinearLayout button_instructions = (LinearLayout) rootView.findViewById(IdRes.layout_instructions);
        button_instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntroDialog();
            }
        });
    }

    private void confirmConsumable(final int position) {
        ConsumableItem item = items.get(position);
        // Rows already marked consumed are ignored, so no dialog appears for them.
        if (!item.consumed) {
            Resources resources = getActivity().getResources();
            ConfirmDialogs.show(getActivity(), true, "", "Make this item to consumable purchases ?", resources.getString(StringIds.dialog_positive), resources.getString(StringIds.dialog_negative), true, true, new ConfirmDialogs.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Rows only exist after loadOwnedPurchases, which runs once billingHelper is
                    // set, so the helper is present here. A result of 0 counts as success and
                    // removes the row; any other value keeps the row and shows a failure toast.
                    int result = billingHelper.consume(items.get(position).sku);
                    if (result == 0) {
                        Toast.makeText(getActivity(), "Consumable success.", Toast.LENGTH_SHORT).show();
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "Consumable not success.", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new ConfirmDialogs.CancelCallback() {
                @Override
                public void onCancel() {
                }
            });
        }
    }


    /**
     * One list row: the SKU string, and whether server verification has succeeded for it.
     */
    private class ConsumableItem {
        private String sku;
        private boolean consumed;

        private ConsumableItem(String sku, boolean consumed) {
            this.sku = sku;
            this.consumed = consumed;
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        // Created once in onCreate and shown only while the first BillingHelper connects.
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setIndeterminate(true);
    }

    private void restorePurchases() {
        // After the first restore a helper already exists, so purchases load at once. Otherwise
        // loading waits for the helper's onPurchaseResult callback, which also dismisses the
        // progress dialog.
        if (billingHelper != null) {
            loadOwnedPurchases();
        } else {
            progressDialog.show();
            billingHelper = new BillingHelper(getActivity(), 0);
            billingHelper.setListener(new BillingHelper.BillingListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onDisconnected() {
                }

                @Override
                public void onPurchaseResult(int result) {
                    progressDialog.dismiss();
                    loadOwnedPurchases();
                }

                @Override
                public void onConsumeResult(int result) {
                }
            });
            billingHelper.connect();

        }
    }

    @Override
    public void onStop() {
        // Releases the helper each time the fragment stops, before the superclass stop runs.
        if (billingHelper != null)
            billingHelper.dispose();
        super.onStop();
    }

    private void loadOwnedPurchases() {
        // Without a network, nothing is read or cleared: only a toast is shown and the list keeps
        // its previous rows.
        if (!NetworkUtils.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        TextView tvEmptyList = (TextView) rootView.findViewById(IdRes.txt_empty_list);
        tvEmptyList.setVisibility(View.INVISIBLE);
        Bundle ownedItems = billingHelper.getPurchases();
        // The three lists come from the same Bundle and are read as parallel, so index i in each
        // refers to the same purchase.
        ArrayList<String> mIdentifiers = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> mReceipts = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> mSignature = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The list is rebuilt from scratch, with every owned SKU starting as not yet verified.
        items.clear();
        if (mIdentifiers != null)
            for (String sku : mIdentifiers) {
                ConsumableItem ci = new ConsumableItem(sku, false);
                items.add(ci);
            }
        adapter.notifyDataSetChanged();
        // Spring's CollectionUtils.isEmpty is true for null or empty, so the empty label shows
        // when the Bundle lists no SKUs.
        if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
            for (int i = 0; i < ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size(); i++) {
                int typeId = ContentType.BOOK.getIntValue();
                if (mIdentifiers != null) {
                    // Type defaults to BOOK. A SKU containing audio, such as one named
                    // sample_audio_1, is sent as AUDIO.
                    if (mIdentifiers.get(i).contains("audio")) {
                        typeId = ContentType.AUDIO.getIntValue();
                    } else {
                        typeId = ContentType.BOOK.getIntValue();
                    }
                }
                // Verification is sent only when all three lists are present. i is passed along so
                // the response can mark the matching row.
                if (mReceipts != null && mSignature != null && mIdentifiers != null)
                    sendPurchaseVerification(i, typeId, mIdentifiers.get(i), mReceipts.get(i), mSignature.get(i));
            }
        } else {
            tvEmptyList.setVisibility(View.VISIBLE);
        }
    }

    private void sendPurchaseVerification(final int position, int typeId, final String sku, String data, String signature) {
        String type = "";
        // BOOK maps to ob and AUDIO to au; any other typeId leaves type empty.
        if (typeId == ContentType.BOOK.getIntValue()) {
            type = "ob";
        } else if (typeId == ContentType.AUDIO.getIntValue()) {
            type = "au";
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getApi().getPurchases().createVerification(data, signature, type);
        AppConfigHolder.getInstance().getSpiceHolder().getManager().getSpiceManager().execute(request, new RequestListener<PurchaseListResponse>() {
            @Override
            public void onRequestSuccess(PurchaseListResponse response) {
                handlePurchaseResponse(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                String exMessage = "";
                String messageCause = "";
                // Message and cause are shown only when both are non-null; otherwise the toast
                // prints empty strings in their place.
                if (spiceException.getMessage() != null && spiceException.getCause() != null) {
                    exMessage = spiceException.getMessage();
                    messageCause = spiceException.getCause().toString();
                }
                ToastHelper.show(getActivity(), "RequestFailure" + exMessage + " \n cause by : " + messageCause, Toast.LENGTH_LONG);
            }

            public void handlePurchaseResponse(PurchaseListResponse response) {
                if (response.isSuccess()) {
                    // position is the index captured when the request was sent. The row is marked
                    // complete from server success, before the consume result is known and
                    // whatever it turns out to be.
                    if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
                        items.get(position).consumed = true;
                        adapter.notifyDataSetChanged();
                    }
                    // consume
                    int result = billingHelper.consume(sku);
                    if (result == 0) {
                        ToastHelper.show(getActivity(), "Success", Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.show(getActivity(), "Fail", Toast.LENGTH_SHORT);
                    }
                    // ShopStateHolder's callback must already be set. The tabs refresh and
                    // AppConfig.purchasesChanged is set to true even when consume failed.
                    ShopStateHolder.getInstance().getCallback().refreshTabFragments(false,false);
                    AppConfig.purchasesChanged = true;
                } else {
                    Toast.makeText(getActivity(), response.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
