/*
 * Dialog that takes an account and a promotion code and submits them to the promotion API for
 * redemption. The constructor sets the layout and size, then wires the cancel and submit buttons
 * to one listener that switches on the view id. Submit hides the keyboard and calls redeemCode,
 * which builds the payload and runs the call. The call's callback closes the dialog. On success it
 * refreshes the shop tabs, shows a confirmation that can open the redeem page, calls the abstract
 * onRedeemed and sets AppConfig.hasRedeemed; otherwise it shows the returned message in a toast.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.task.ApiCall;
import melnevex.lib.task.ApiCallback;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;

public abstract class RedeemDialog extends Dialog {

    private EditText promotionInput;
    private EditText accountInput;
    private TextView titleText;
    private ImageView logoImage;
    private Activity activity;

    public RedeemDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceIds.LayoutIds.redeem_dialog);
        // Phones fill the screen. Tablets use the redeem dialog width and height dimensions,
        // truncated to whole pixels.
        if (!AppConfig.isTablet) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            int dw = (int) getContext().getResources().getDimension(ResourceIds.DimenIds.redeem_dialog_width);
            int dh = (int) getContext().getResources().getDimension(ResourceIds.DimenIds.redeem_dialog_height);
            getWindow().setLayout(dw, dh);
        }
        // findViews must run after setContentView, because it looks up views in that layout.
        findViews();
    }

    private void findViews() {
        promotionInput = (EditText) findViewById(ResourceIds.IdRes.redeem_code);
        accountInput = (EditText) findViewById(ResourceIds.IdRes.redeem_account);
        titleText = (TextView) findViewById(ResourceIds.IdRes.redeem_title);
        // The title is hidden here and showTitle only sets its text, so it stays hidden unless
        // something later makes it visible.
        titleText.setVisibility(View.GONE);
        logoImage = (ImageView) findViewById(ResourceIds.IdRes.redeem_logo);
        showTitle();
        ((Button) findViewById(ResourceIds.IdRes.redeem_cancel)).setOnClickListener(clickListener);
        ((Button) findViewById(ResourceIds.IdRes.redeem_submit)).setOnClickListener(clickListener);
    }

    private void showTitle() {
        titleText.setText("Special Code");
    }

    /**
     * Called after a successful redemption with the account (an empty string if it was null) and
     * the code.
     */
    public abstract void onRedeemed(String account, String promotion);

    private void submitCode() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(promotionInput.getWindowToken(), 0);
        // The literal "Redeem" is passed as redeemCode's userId argument.
        redeemCode(accountInput.getText().toString(), promotionInput.getText().toString(), "Redeem");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            // Submit and cancel share this listener; any other view id does nothing.
            if (v.getId() == ResourceIds.IdRes.redeem_submit) {
                submitCode();
			} else if (v.getId() == ResourceIds.IdRes.redeem_cancel) {
                dismiss();
            }
        }
    };

    private void redeemCode (final String account, final String code, String userId) {
        // A null account becomes an empty string. A null or empty code stops here with the
        // invalid-code toast and no API call.
        final String savedAccount = account == null ? "" : account;
        if (code != null && !code.isEmpty()) {
            // The payload is "1.0;", then the account, then the code, separated by semicolons.
            // Account abc with code X1 gives "1.0;abc;X1", and an empty account gives "1.0;;X1".
            String payload = "1.0;" + savedAccount + ";" + code;
            ApiCall<RedeemInfo> redeemCall = ApiFactory.getInstance()
                    .getPromotionApi()
                    .redeem(payload, "", userId);

            redeemCall.setCallback(new ApiCallback<RedeemInfo>() {
                @Override
                public void onStarted () {

                }

                @Override
                public void onResult (Result<RedeemInfo> result) {
                    // Strings come from the static FragmentTabs.globalContext. The dialog is
                    // dismissed before any outcome is shown, so every result path closes it.
                    final Resources res = FragmentTabs.globalContext.getResources();
                    RedeemDialog.this.dismiss();
                    // Failure has two levels: result.isSuccess covers the call itself and
                    // redeemResult.isSuccess the redemption. Each failure shows its own message in
                    // a long toast.
                    if (result.isSuccess()) {
                        final RedeemInfo redeemResult = result.getData();
                        if (redeemResult.isSuccess()) {
                            ShopStateHolder.getInstance().getCallback().refreshTabFragments(false, true);
                            ConfirmDialogs.show(
                                    activity,
                                    true,
                                    res.getString(ResourceIds.StringIds.redeem_success_title),
                                    redeemResult.getMessage(),
                                    res.getString(ResourceIds.StringIds.redeem_success_positive),
                                    res.getString(ResourceIds.StringIds.redeem_success_negative),
                                    true,
                                    true,
                                    new ConfirmDialogs.CancelCallback() {
                                        @Override
                                        public void onButtonClicked () {
                                            // Only the CancelCallback is given and the
                                            // ConfirmCallback argument is null, so this is the
                                            // only button action that opens the redeem page.
                                            ShopStateHolder.getInstance().getCallback().openPage(res.getString(ResourceIds.StringIds.redeem_page_title), res.getString(ResourceIds.StringIds.redeem_page_name));
                                        }
                                    },
                                    null
                            );
                            // onRedeemed and the hasRedeemed flag run right after the confirmation
                            // is shown, without waiting for a button.
                            RedeemDialog.this.onRedeemed(savedAccount, code);
                            AppConfig.hasRedeemed = true;
                        } else {
                            Toast.makeText(RedeemDialog.this.getContext(), redeemResult.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(RedeemDialog.this.getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            redeemCall.execute(getContext());
            // This toast is shown right after the call is started.
            Toast.makeText(getContext(), "Sending...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Invalid promotionCode", Toast.LENGTH_SHORT).show();
        }
    }
}
