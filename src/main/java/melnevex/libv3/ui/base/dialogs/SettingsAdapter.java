/*
 * Shows the account layout and opens sub-pages through its child fragment manager. The session
 * account supplies the name and e-mail; the password and device buttons open pages, and a
 * back-stack listener hides the details while a stacked page is open. The request manager runs
 * from onStart to onStop and is handed to the password page. Sign-out tells the activity or the
 * shop callback, then closes the quick settings around it or this dialog, and activity results
 * from the host are passed on to each child page.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.libv3.R;
import melnevex.libv3.callback.SignInCallback;
import melnevex.libv3.ui.base.fragments.OnDoneListener;
import melnevex.libv3.ui.base.fragments.QuickSettingDialog;
import melnevex.libv3.ui.base.fragments.RegisteredDevicesFragment;
import melnevex.libv3.ui.base.tabs.ShopCallback;

/**
 * The signed-in user's account: name and e-mail, and the ways to change the password, see the
 * registered devices and sign out. It is a dialog of its own from the drawer, or a page of the
 * quick settings (embedded), where the done listener closes the whole settings dialog.
 */
public class SettingsAdapter extends DialogFragment {

    /**
     * Told of sign-out only when the activity is not a SignInCallback.
     */
    private final ShopCallback callback;
    /**
     * True when shown as a page inside the quick settings rather than as its own dialog.
     */
    private final boolean embedded;
    /**
     * Made with the fragment and shared with ChangePasswordFragment; started and stopped with this
     * fragment.
     */
    private final SpiceRequestManager requestManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    /**
     * The quick settings dialog this page sits in, if any; closed on sign-out when no done
     * listener is set.
     */
    private QuickSettingDialog host;
    private OnDoneListener onDoneListener;
    /**
     * Kept so onDestroyView can remove this exact listener; each new view adds one, and leftovers
     * would keep touching an old view.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public SettingsAdapter() {
        this(null, null, false);
    }

    public SettingsAdapter(Activity activity, ShopCallback callback, boolean embedded) {
        this.callback = callback;
        this.embedded = embedded;
    }

    public void setHost(QuickSettingDialog host) {
        this.host = host;
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only as a standalone dialog is the title bar removed.
        if (!embedded) {
            setStyle(STYLE_NO_TITLE, 0);
        }
        // A page the system rebuilt in the quick settings finds them again, to close them on sign-out.
        if (host == null && getParentFragment() instanceof QuickSettingDialog) {
            host = (QuickSettingDialog) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_account, container, false);
        final View accountView = view.findViewById(R.id.settings_account_details);
        // The account details hide while a page is open above them.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Visible only at a back-stack count of 0; one open page gives 1 and hides the
                // details.
                accountView.setVisibility(getChildFragmentManager().getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
            }
        };
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
        // The account is used without a null check, so this screen expects a signed-in session.
        UserSession account = ServiceLocator.getInstance().getSessionManager().getAccount();
        ((TextView) view.findViewById(R.id.settings_account_name)).setText(account.getUserName());
        TextView email = (TextView) view.findViewById(R.id.settings_account_email);
        // Without session data the e-mail line stays empty instead of failing.
        email.setText(account.getSessionData() != null ? account.getSessionData().getEmail() : "");

        view.findViewById(R.id.settings_account_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(new ChangePasswordFragment(requestManager));
            }
        });
        view.findViewById(R.id.settings_account_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(RegisteredDevicesFragment.newInstance(false));
            }
        });
        view.findViewById(R.id.settings_account_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed here because onCreateView adds a new listener for every view it builds.
        if (backStackListener != null) {
            getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop; each start here is matched by a stop there.
        requestManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // Stops only a manager that is running.
        if (requestManager.isStarted()) {
            requestManager.shouldStop();
        }
        super.onStop();
    }

    private void showPage(Fragment page) {
        // Dialog pages float above and do not touch the back stack, so the details stay visible;
        // other pages replace the page container and are stacked, so Back returns here and the
        // listener hides the details meanwhile.
        if (page instanceof DialogFragment) {
            ((DialogFragment) page).show(getChildFragmentManager(), null);
        } else {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.settings_account_page, page)
                    .addToBackStack("USER_PROFILE_DIALOG_FRAGMENT_TAG")
                    .commit();
        }
    }

    /**
     * The activity ends the session; the shop is told the user is a guest now, and this screen
     * (or the settings around it) closes.
     */
    private void signOut() {
        // An activity that is a SignInCallback ends the session itself and the shop callback is
        // then not called.
        if (getActivity() instanceof SignInCallback) {
            ((SignInCallback) getActivity()).onSignOut();
        } else {
            callback.setLoggedIn(false);
        }
        // The done listener wins over the host; at most one of them runs.
        if (onDoneListener != null) {
            onDoneListener.onDone();
        } else if (host != null) {
            host.dismiss();
        }
        // Embedded, there is no dialog to close; standalone, this fragment closes itself.
        if (!embedded && getDialog() != null) {
            dismiss();
        }
    }

    /**
     * Results forwarded by the quick settings go on to the pages shown here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detached fragment has no child pages to pass results to.
        if (isAdded()) {
            for (Fragment page : getChildFragmentManager().getFragments()) {
                // The support library's fragment list can hold null slots, which are skipped.
                if (page != null) {
                    page.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
