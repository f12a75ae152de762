/*
 * Lets the signed-in user change their password. It reads three password fields and checks them
 * locally. Only when every check passes does it send a change-password request through a RoboSpice
 * request manager, with a loading dialog shown until a toast reports the outcome. The manager is
 * either handed in by the caller, who then starts and stops it, or created by the no-argument
 * constructor, in which case this fragment starts it in onStart and stops it in onStop. Views are
 * looked up again and listeners rebound in each onStart, so onCreateView must already have
 * inflated the cached root view.
 */
package melnevex.libv3.ui.base.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.RequestListener;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.request.AccountData;
import melnevex.lib.task.ApiFactory;
import melnevex.libv3.R;
import melnevex.libv3.utilities.ResourceUtils;

public class ChangePasswordFragment extends Fragment {
    private View rootView;
    private SpiceRequestManager spiceManager;

    private String tag = " UserProfileSettingPasswordFragment :";
    private ImageView backButton;
    private TextView submitButton;
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private AccountData profileData;
    private boolean ownsManager;
    private LoadingDialog progressDialog;
    /**
     * Both error texts are HTML so that Html.fromHtml can render them in red inside the EditText
     * error popup.
     */
    private String requiredMessage = "<font color='red'>This field is required</font>";
    private String mismatchMessage = "<font color='red'>New password don't match. Please try again</font>";

    /**
     * The caller owns this manager: ownsManager stays false, so onStart and onStop never start or
     * stop it.
     */
    public ChangePasswordFragment(SpiceRequestManager spiceRequestManager) {
        this.spiceManager = spiceRequestManager;
    }

    /**
     * Needed by the system to re-create the fragment, which then starts and stops its own manager.
     */
    public ChangePasswordFragment() {
        this(new SpiceRequestManager(JacksonSpringAndroidSpiceService.class));
        // Set after this(...) because the delegating call must come first; it marks the manager
        // created here as one this fragment starts and stops itself.
        ownsManager = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates only once; later calls return the same view, so the lookups in initViews keep
        // pointing at the widgets on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ownsManager) {
            // The owned manager is started here, before any submit can call execute on it.
            spiceManager.start(getActivity());
        }
        // Runs on every start, so the views are looked up again and the current user's session
        // data is reread each time the fragment starts.
        initViews();
        bindClickListeners();
    }

    @Override
    public void onStop() {
        // Stops only a manager this fragment created and that is running; a caller-supplied one is
        // left to its owner.
        if (ownsManager && spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_profile_setting_changepass_back_button);
        submitButton = (TextView) rootView.findViewById(R.id.btn_profile_setting_changepass_submit);
        currentPassword = (EditText) rootView.findViewById(R.id.et_current_password);
        newPassword = (EditText) rootView.findViewById(R.id.et_new_password);
        confirmPassword = (EditText) rootView.findViewById(R.id.et_new_password_confirm);
        profileData = ServiceLocator.getInstance().getAccountManager().getCurrentUser().getSessionData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share one listener, so the clicked view's id picks the action; any
            // other id does nothing.
            int component_id = v.getId();
            if (component_id == backButton.getId()) {
                goBack();
            } else if (component_id == submitButton.getId()) {
                validateAndSubmit();
            }
        }
    };

    private void goBack() {
        // Pops every back-stack entry above the one recorded under this name, and that entry too.
        this.getFragmentManager().popBackStack("USER_PROFILE_DIALOG_FRAGMENT_TAG", android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Takes the window token from this fragment's own view to close the soft keyboard.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    public void validateAndSubmit() {
        View focusView = null;
        String current_password = currentPassword.getText().toString();
        String new_password = newPassword.getText().toString();
        String confirm_password = confirmPassword.getText().toString();

        boolean cancel = false;
        // Errors from a previous attempt are cleared first, so only the problems of this attempt
        // are shown.
        currentPassword.setError(null);
        newPassword.setError(null);
        confirmPassword.setError(null);

        // Each check runs on its own, so every empty field is flagged at once; focusView ends on
        // the last failing field in check order.
        if (TextUtils.isEmpty(current_password)) {
            currentPassword.setError(Html.fromHtml(requiredMessage));
            focusView = currentPassword;
            cancel = true;
        }

        if (TextUtils.isEmpty(new_password)) {
            newPassword.setError(Html.fromHtml(requiredMessage));
            focusView = newPassword;
            cancel = true;
        }

        if (TextUtils.isEmpty(confirm_password)) {
            confirmPassword.setError(Html.fromHtml(requiredMessage));
            focusView = confirmPassword;
            cancel = true;
        }

        // Runs even after the required checks. With new "" and confirm "x", both fields get the
        // mismatch text, which on the new field replaces its required error. Two empty fields are
        // equal, so they keep only their required errors.
        if (!confirm_password.equals(new_password)) {
            confirmPassword.setError(Html.fromHtml(mismatchMessage));
            newPassword.setError(Html.fromHtml(mismatchMessage));
            focusView = confirmPassword;
            cancel = true;
        }

        // On any failure nothing is sent; for example, new "abc" and confirm "abd" flag both
        // fields and focus the confirm field.
        if (cancel) {
            focusView.requestFocus();
        } else {
            changePassword(current_password, new_password);
        }
    }

    private void changePassword(String current_password, String new_password) {

        // A new loading dialog is made for each request; both listener callbacks dismiss it.
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.showLoading(false, ResourceUtils.getString(getActivity(), R.string.progress_message));
        // The request carries the current user's id and the app id along with the old and new
        // passwords.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest reqwest =
                ServiceLocator.getInstance().getApi().getUserApi()
                        .changePassword(ServiceLocator.getInstance().getAccountManager().getCurrentUser().getUserId(),
                                ApiFactory.getInstance().getAppId(),
                                current_password, new_password);
        spiceManager.execute(reqwest, new RequestListener<ApiResult>() {
            @Override
            public void onRequestFailure(ServiceError e) {
                progressDialog.dismissLoading();
                // A null error shows no message; otherwise the service's message is preferred and
                // toString is the fallback.
                if (e != null) {
                    if (e.getErrorMessage() != null)
                        Toast.makeText(getActivity(), e.getErrorMessage(), Toast
                                .LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), e.toString(), Toast
                                .LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestSuccess(ApiResult apiResults) {
                progressDialog.dismissLoading();
                // A reply that did not fail can still report success false in its data, so that
                // flag decides which toast appears; the fields are left as they are either way.
                if (apiResults.getData().getSuccess()) {
                    Toast.makeText(getActivity(), "Successfully change password.", Toast
                            .LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Fail to change password. Please try again.", Toast
                            .LENGTH_LONG).show();
                }
            }
        });
    }
}
