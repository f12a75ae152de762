/*
 * Shows a full-screen sign-in dialog that logs a user in with email and password or with a
 * Facebook access token, then chains service requests that end in a new user session. Each request
 * runs through one SpiceRequestManager, which is started in onStart and stopped in onStop. Both
 * paths follow a login request with the same account, token and user-status chain before the
 * session is started and its token saved to a file. A 403 from either login request can lead to a
 * device-management flow that resends the sign-in once the user frees a device, and
 * maxDeviceReached records which sign-in to resend. Results go to the SignInCallback. Successful
 * email sign-ins add the name to a remembered set in SharedPreferences, which feeds the email
 * field's suggestions.
 */
package melnevex.libv3.ui.base.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.config.AppConfig;
import melnevex.lib.config.LoginProvider;
import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.ookbeeme.service.RequestListener;
import melnevex.lib.ookbeeme.service.ServiceClient;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.ServiceSession;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.request.AccountLoginResponse;
import melnevex.lib.ookbeeme.service.request.LoginResponse;
import melnevex.lib.ookbeeme.service.request.LoginTarget;
import melnevex.lib.ookbeeme.service.request.TestUserResponse;
import melnevex.lib.ookbeeme.service.request.TokenResponse;
import melnevex.lib.ookbeeme.service.response.CheckUserTestResponse;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.ApiCall;
import melnevex.lib.task.ApiCallback;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.preferences.FileUtils;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.SignInCallback;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.RegisteredDevicesFragment;
import melnevex.libv3.utilities.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity reference does several jobs: it hosts the Facebook login and the device fragment,
 * supplies resources, and its isFinishing state decides whether the progress dialogs and this
 * dialog may be shown or dismissed.
 */
public class SignInDialog extends Dialog {

    /**
     * Kept from the last validated submission so that the device-limit dialog and the
     * device-management retry can resend the same credentials without reading the fields again.
     */
    private String email;
    private String password;
    /**
     * Assigned at the start of signInWithFacebookToken and read again by the device-limit dialog
     * and by the retry after device management, so it must hold the token of the latest Facebook
     * attempt.
     */
    private String facebookToken;
    private LoginResult facebookLoginResult;
    /**
     * Set only through setLoginTarget. When the flag is true, every successful sign-in path also
     * calls onSignInWithAccount with the source and the target.
     */
    private boolean hasLoginTarget;
    private LoginTarget loginTarget;
    private String loginSource;
    private TextView manageDevicesText;

    /**
     * Every request in this dialog goes through this one manager. onStart starts it and onStop
     * stops it, so requests are meant to be issued while the dialog is started.
     */
    private SpiceRequestManager requestManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Gates the Facebook button. loginWithFacebook sets it to false before launching the login, so
     * later taps are ignored until setFacebookEnabled(true) is called from outside.
     */
    private boolean facebookEnabled = true;
    /**
     * Shared progress dialog for the email and Facebook paths. Each new sign-in replaces the
     * reference, and the later steps of a request chain dismiss whichever dialog it points to at
     * that time.
     */
    private Dialog loadingDialog;
    /**
     * Email read from the Graph profile response, and passed to onRegister when the Facebook login
     * reports a new user.
     */
    private String facebookEmail;
    private FragmentActivity activity;

    /**
     * Child 0 is the sign-in page. The create-account text moves forward, and the back key moves
     * back. Both animations are reloaded on every switch.
     */
    private ViewSwitcher viewSwitcher;
    private Animation inAnimation;
    private Animation outAnimation;

    private TextView facebookButton;
    private TextView termsLink;
    private TextView privacyLink;
    private TextView closeButton;
    private TextView helpLink;
    private TextView websiteLink;
    private TextView createAccountText;

    private ViewPager imagePager;

    private EditText passwordField;
    private AutoCompleteTextView emailField;

    /**
     * Opened in initViews under prefsName and read by the username helpers at the end of the
     * class.
     */
    public SharedPreferences preferences;

    final String prefsName = "SamplePreferences";
    final String userNameKey = "UserName";
    /**
     * Written as true on every save of the username set. No code here reads it back.
     */
    final String rememberKey = "RememberUsername";
    /**
     * Name to add to the remembered set. The submit click sets it from the field, and a successful
     * email login overwrites it with the email that was sent.
     */
    private String username = "";

    /**
     * Passed through unchanged as the second argument of every onSignInResult call.
     */
    private boolean rememberLogin;

    private ApiCall<AuthenUserInfo> authRequest;

    private Dialog manageDialog;

    private SignInCallback loginCallback;

    /**
     * False when the device limit was hit by email sign-in and true when it was hit by Facebook
     * sign-in. The device-limit dialog and the device-management result read it to choose which
     * request to send.
     */
    private boolean maxDeviceReached;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;

    private LinearLayout socialLoginLayout;

    /**
     * Window animation and the no-title feature are set before initViews, because
     * requestWindowFeature must be called before setContentView, which initViews does. The screen
     * view is tracked once here, at construction, not on each show.
     */
    public SignInDialog(FragmentActivity activity, SignInCallback signInCallback, boolean rememberLogin) {
        super(activity, ResourceIds.StyleIds.dialogTheme);
        this.rememberLogin = rememberLogin;
        this.activity = activity;
        this.loginCallback = signInCallback;
        this.getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.dialogAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        trackScreen(getScreenName());
    }

    /**
     * The values are only read when a sign-in succeeds, so they must be set before that success
     * arrives.
     */
    public void setLoginTarget(boolean hasLoginTarget, String loginSource, LoginTarget loginTarget) {
        this.hasLoginTarget = hasLoginTarget;
        this.loginSource = loginSource;
        this.loginTarget = loginTarget;
    }

    /**
     * Called from outside with the result of the Facebook login started by loginWithFacebook. It
     * keeps the result and starts the Graph profile request, which goes on to
     * signInWithFacebookToken.
     */
    public void onFacebookLoginResult(LoginResult loginResult) {
        facebookLoginResult = loginResult;
        fetchFacebookProfile(loginResult);
    }

    public void setFacebookEnabled(boolean enable) {
        facebookEnabled = enable;
    }

    private void initViews() {
        // The alternate layout is used only when the app identifier string resource equals
        // AppConfig.appId. Both layouts must contain every view id looked up below, or the casts
        // and listener calls that follow will fail.
        if (ResourceUtils.getString(activity, ResourceIds.StringIds.appIdentifier).equals(AppConfig.appId)) {
            this.setContentView(ResourceIds.LayoutIds.signInDialogAlt);
        } else {
            this.setContentView(ResourceIds.LayoutIds.signInDialog);
        }

        // Makes the dialog window fill the screen in both directions instead of wrapping its
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Restore preferences
        preferences = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Declared up here so the page-change listener can capture it. It is assigned exactly
        // once, below, which keeps it effectively final.
        int count;

        // populateUsernameSuggestions reads preferences, so the preferences assignment above must
        // stay before this call or it would read a null field.
        emailField = (AutoCompleteTextView) findViewById(ResourceIds.IdRes.emailInput);
        populateUsernameSuggestions(emailField);

        passwordField = (EditText) findViewById(ResourceIds.IdRes.passwordInput);
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only a key-down of Enter submits, and it returns true to consume that event.
                    // Every other key and action returns false and keeps the field's normal
                    // handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            validateAndSignIn();
                            return true;
                    }
                }
                return false;
            }
        });
        helpLink = (TextView) findViewById(ResourceIds.IdRes.helpLink);

        topLayout = (LinearLayout) findViewById(ResourceIds.IdRes.topLayout);
        bottomLayout = (LinearLayout) findViewById(ResourceIds.IdRes.bottomLayout);
        closeButton = (TextView) findViewById(ResourceIds.IdRes.closeButton);
        privacyLink = (TextView) findViewById(ResourceIds.IdRes.privacyLink);
        socialLoginLayout = (LinearLayout) findViewById(ResourceIds.IdRes.socialLoginLayout);

        // A boolean resource decides whether the social login row takes space in the layout at
        // all. GONE removes it from the layout, which INVISIBLE would not do.
        boolean showSocialLogin = getContext().getResources().getBoolean(ResourceIds.BoolRes.showSocialLogin);
        if (showSocialLogin) {
            socialLoginLayout.setVisibility(View.VISIBLE);
        } else {
            socialLoginLayout.setVisibility(View.GONE);
        }

        // The config flag only changes gravity. With the flag off, the gravity from the layout
        // file stays in place.
        if (AppConfig.centeredLoginLayout) {
            topLayout.setGravity(Gravity.CENTER);
            bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        }


        Button submitButton = (Button) findViewById(ResourceIds.IdRes.submitButton);
        viewSwitcher = (ViewSwitcher) findViewById(ResourceIds.IdRes.viewSwitcher);
        createAccountText = (TextView) findViewById(ResourceIds.IdRes.createAccountText);
        facebookButton = (TextView) findViewById(ResourceIds.IdRes.facebookButton);
        websiteLink = (TextView) findViewById(ResourceIds.IdRes.websiteLink);
        manageDevicesText = (TextView) findViewById(ResourceIds.IdRes.manageDevicesText);
        termsLink = (TextView) findViewById(ResourceIds.IdRes.termsLink);

        // All clickable views share clickListener, which tells them apart by view id.
        manageDevicesText.setOnClickListener(clickListener);
        facebookButton.setOnClickListener(clickListener);
        createAccountText.setOnClickListener(clickListener);
        websiteLink.setOnClickListener(clickListener);
        helpLink.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        termsLink.setOnClickListener(clickListener);
        privacyLink.setOnClickListener(clickListener);

        imagePager = (ViewPager) findViewById(ResourceIds.IdRes.imagePager);
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        imagePager.setAdapter(imagePagerAdapter);
        // Taken from the adapter, so with its three images the count is 3.
        count = imagePagerAdapter.getCount();

        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard skips positions at or beyond count. With count 3, pages 0, 1 and 2
                // each redraw the dots.
                if (position < count) {
                    updatePageIndicator(position, count);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Draws the dots once at start with the first page highlighted, since onPageSelected is
        // not called for the initial page.
        updatePageIndicator(0, count);
    }

    /**
     * Rebuilds the whole indicator on every call: it removes all children, adds count new dot
     * images with a 10 px margin on each side, and tints the current one white and the rest gray.
     * For example, currentPage 1 with count 3 gives gray, white, gray.
     */
    private void updatePageIndicator(int currentPage, int count) {
        LinearLayout pageIndicator = (LinearLayout) findViewById(ResourceIds.IdRes.pageIndicator);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);
        pageIndicator.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            point.setImageResource(ResourceIds.DrawableIds.pageDot);
            point.setLayoutParams(lp);
            pageIndicator.addView(point);
            if (currentPage == i) {
                point.setColorFilter(Color.WHITE);
            } else {
                point.setColorFilter(Color.GRAY);
            }
        }
        pageIndicator.invalidate();
    }

    @Override
    public void onBackPressed() {
        // On the create-account page, Back returns to the sign-in page with the reverse animations
        // instead of closing the dialog.
        if (viewSwitcher.getDisplayedChild() != 0) {
            inAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimRes.backIn);
            outAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimRes.backOut);
            viewSwitcher.setInAnimation(inAnimation);
            viewSwitcher.setOutAnimation(outAnimation);
            viewSwitcher.showPrevious();
        } else {
            try {
                // Cancellation is reported only when no session is logged in. Any exception from
                // the session lookup is swallowed, so the dialog still closes through
                // super.onBackPressed.
                if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    loginCallback.onSignInCancelled();
                }
            } catch (Exception ex) {
            }
            super.onBackPressed();
        }
    }

    /**
     * The dialog is only built here, and callers show it. Touching outside does not cancel it, but
     * cancelable is left unchanged, so the back key can still close it.
     */
    private ProgressDialog createProgressDialog(String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Skips a null dialog, one already showing, and any dialog whose activity is gone or
     * finishing, since showing a window for a finishing activity can fail with a bad window token.
     */
    private void showDialogSafely(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Same checks as showDialogSafely, and any exception from dismiss is also swallowed, so
     * callers in late callbacks never see a failure from it.
     */
    private void dismissDialogSafely(final Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                if (activity != null && !activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void validateAndSignIn() {
        // The email field is checked before the password field, so at most one toast appears per
        // attempt. Only non-empty text is checked; no format check is made.
        if (emailField.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Email", Toast.LENGTH_SHORT).show();
        } else if (passwordField.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), "Please fill out Password", Toast.LENGTH_SHORT).show();
        } else {
            email = emailField.getText().toString();
            password = passwordField.getText().toString();
            signInWithEmail(email, password, this);
        }
    }

    /**
     * Creates a new ImageView for each page and returns the view itself as the page key. That is
     * why isViewFromObject can compare by identity and destroyItem can cast the key back to a
     * View.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        int[] imageResIds = {
                ResourceIds.DrawableIds.introImage1,
                ResourceIds.DrawableIds.introImage2,
                ResourceIds.DrawableIds.introImage3
        };

        @Override
        public int getCount() {
            return imageResIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(imageResIds[position]);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * First step of the email chain. The login request carries the client id, the device id and
     * the current environment. On success, completeSignIn runs the account, token and status
     * requests. The loading dialog stays up until that chain ends.
     */
    private void signInWithEmail(String email, String password, Dialog dialog) {
        loadingDialog = createProgressDialog("Loading", "Please Wait");
        showDialogSafely(loadingDialog);
        final ServiceSession<ServiceClient> session = ServiceLocator.getInstance().getSession();
        ServiceClient client = session.getClient();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestLogin = client.getAuthApi().signIn(email, password, AppConfig.clientId, NetworkUtils.getDeviceId(), AppConfigHolder.getInstance().getEnvironment());
        requestManager.execute(requestLogin, new RequestListener<LoginResponse>() {
            @Override
            public void onFailure(ServiceError error) {
                dismissDialogSafely(loadingDialog);
                // 403 is split by error code. Only MaximumDeviceLimitReached, compared ignoring
                // case, opens the device-limit dialog. A 503 closes the loading dialog silently,
                // and every other status shows the server message.
                switch (error.getStatusCode()) {
                    case 403:
                        // Marks the limit as coming from email sign-in, so the device-limit dialog
                        // and the device-management result resend the email credentials.
                        maxDeviceReached = false;
                        if (error.getErrorCode().equalsIgnoreCase("MaximumDeviceLimitReached")) {
                            showDeviceLimitDialog(error.getMessage());
                        } else {
                            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 503:
                        break;
                    default:
                        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // The remembered name and the cleared password below are handled at once, before
                // the chained requests finish. A name is therefore kept even if a later step of
                // the chain fails.
                completeSignIn(loginResponse, session, email);
                // Saves the email argument through the username field, so signing in with the
                // Enter key stores the same name as the submit button.
                username = email;
                saveRememberedUsername();
                populateUsernameSuggestions(emailField);
                passwordField.setText("");
            }
        });
    }

    /**
     * Sends signInWithoutDevice, which unlike signIn passes no client id, and forwards both
     * outcomes unchanged to the given listener. It shows no progress dialog and changes no fields.
     */
    public void requestSignIn(String email, String password, final RequestListener<LoginResponse> listener) {
        ServiceLocator locator = ServiceLocator.getInstance();
        ServiceSession<ServiceClient> serviceSession = locator.getSession();
        ServiceClient client = serviceSession.getClient();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestLogin = client.getAuthApi().signInWithoutDevice(email, password, NetworkUtils.getDeviceId(), AppConfigHolder.getInstance().getEnvironment());
        requestManager.execute(requestLogin, new RequestListener<LoginResponse>() {
            @Override
            public void onFailure(ServiceError error) {
                listener.onFailure(error);
            }

            @Override
            public void onSuccess(LoginResponse loginResponse) {
                listener.onSuccess(loginResponse);
            }
        });
    }

    private void showDeviceManageDialog(final LoginResponse loginResponse) {
        // The fragment gets the login data from the device-limit lookup. Its dismiss result
        // decides whether a sign-in is tried again.
        RegisteredDevicesFragment dialog = RegisteredDevicesFragment.newInstance(true);
        dialog.setUser(loginResponse.getData());
        dialog.setDismissListener(new RegisteredDevicesFragment.DismissListener() {
            @Override
            public void onResult(boolean status) {
                // A false result does nothing and leaves the user on the sign-in dialog.
                if (status) {
                    // The email retry refills both fields from the stored credentials before
                    // resending, so the form matches what is sent. The Facebook retry resends the
                    // stored token instead.
                    if (!maxDeviceReached) {
                        emailField.setText(email);
                        passwordField.setText(password);
                        signInWithEmail(email, password, SignInDialog.this);
                    } else {
                        signInWithFacebookToken(facebookToken);
                    }
                }
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "device_manage_from_signin");
    }

    private RequestListener<LoginResponse> loginListener = new RequestListener<LoginResponse>() {
        @Override
        public void onFailure(ServiceError error) {
            dismissDialogSafely(loadingDialog);
            // Each listed status maps to a fixed text. 503 is silent, and any other status shows
            // the server message.
            if (error.getStatusCode() == 401) {
                Toast.makeText(getContext(), "UnAuthorize", Toast.LENGTH_LONG).show();
            } else if (error.getStatusCode() == 403) {
                Toast.makeText(getContext(), "Invalid User", Toast.LENGTH_LONG).show();
            } else if (error.getStatusCode() == 503) {
            } else {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(LoginResponse loginResponse) {
            // Final step of the email chain, reached from completeSignIn after the session has
            // started. It closes this dialog first, then the loading dialog, then reports the
            // result.
            dismissDialogSafely(SignInDialog.this);
            dismissDialogSafely(loadingDialog);

            // Reports the email provider constant, then, only when a target was set, the account
            // target.
            SignInDialog.this.loginCallback.onSignInResult(LoginProvider.Melnevex, rememberLogin);
            if (hasLoginTarget) {
                SignInDialog.this.loginCallback.onSignInWithAccount(loginSource, loginTarget);
            }
        }
    };

    private void showDeviceLimitDialog(String message) {
        // Strings come from the static FragmentTabs.instance, so that instance must be set before
        // a device-limit error arrives.
        Resources resources = FragmentTabs.instance.getResources();
        String ok = resources.getString(ResourceIds.StringIds.buttonOk);
        String cancel = resources.getString(ResourceIds.StringIds.buttonCancel);
        String title = resources.getString(ResourceIds.StringIds.deviceLimitTitle);
        ConfirmDialogs.show(activity, true, title, message, cancel, ok, true, false,
                new ConfirmDialogs.CancelCallback() {
                    @Override
                    public void onClick() {
                        // The email path looks up devices with requestSignIn. The Facebook path
                        // sends facebookSignInWithoutDevice with the stored token. Both report to
                        // deviceLimitListener.
                        if (!maxDeviceReached) {
                            requestSignIn(email, password, deviceLimitListener);
                        } else {
                            ServiceLocator locator = ServiceLocator.getInstance();
                            ServiceSession<ServiceClient> serviceSession = locator.getSession();
                            ServiceClient client = serviceSession.getClient();
                            // This call reads the Facebook app id through
                            // getContext().getResources(), while signInWithFacebookToken reads it
                            // through ResourceUtils with the activity.
                            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestLogin = client.getAuthApi().facebookSignInWithoutDevice(facebookToken,
                                    getContext().getResources().getString(ResourceIds.StringIds.facebookAppId),
                                    NetworkUtils.getDeviceId(),
                                    AppConfig.appId,
                                    true);
                            requestManager.execute(requestLogin, deviceLimitListener);
                        }
                    }
                }, null);
    }

    private RequestListener<LoginResponse> deviceLimitListener = new RequestListener<LoginResponse>() {
        @Override
        public void onFailure(ServiceError error) {
            // A failure shows a toast only when an error with a message is present. Otherwise it
            // passes silently.
            if (error != null && error.getMessage() != null) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess(LoginResponse loginResponse) {
            // The returned login data feeds the device-management fragment, whose result can retry
            // the sign-in.
            showDeviceManageDialog(loginResponse);
        }
    };

    private void signInWithUsername(String username, String password, Dialog dialog) {
        final Dialog progress = createProgressDialog("Loading", "Please Wait");
        showDialogSafely(progress);
        // A separate sign-in route through ApiFactory rather than the service locator. It keeps
        // the call in authRequest, sets the callback and then executes it, and does not touch the
        // request manager.
        authRequest = ApiFactory.getInstance().authenticate(username, password);

        authRequest.setCallback(new ApiCallback<AuthenUserInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result<AuthenUserInfo> result) {
                dismissDialogSafely(progress);
                if (result.isSuccess()) {
                    // The outer check is whether the call itself succeeded. This inner check is
                    // the success flag in the returned data, so a completed call can still carry a
                    // rejected login.
                    if (result.getData().IsSuccess()) {
                        dismissDialogSafely(SignInDialog.this);

                        // On success it sets the global logged-in flag and the current user before
                        // anything else reads them.
                        AppConfig.setLoggedIn(true);

                        boolean isUserTest = result.getData().isUserTest();
                        ApiFactory.getInstance().setCurrentUser(username, result.getData().isUserTest());
                        // The user file holds the name and the test flag joined by three pipes,
                        // for example reader1|||true.
                        String userInfo = username + "|||" + isUserTest;
                        writeUserFile(userInfo.getBytes());

                        // Account info loads in the background. The sign-in result below is
                        // reported without waiting for it, so the first and last name may arrive
                        // afterwards.
                        ApiFactory.getInstance().getAccountInfoLoader().load(getContext(), new AccountInfoLoader.AccountInfoCallback<AccountInfo>() {
                            @Override
                            public void onResult(Result<AccountInfo> result) {
                                if (result.isSuccess()) {
                                    ApiFactory.getInstance().getAccountInfoLoader().setAccountInfo(result.getData());

                                    AppConfig.firstName = result.getData().getFirstName();
                                    AppConfig.lastName = result.getData().getLastName();
                                } else {
                                    Toast.makeText(getContext(), "Can't get account info.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        loginCallback.onSignInResult(LoginProvider.Melnevex, rememberLogin);
                        if (hasLoginTarget) {
                            loginCallback.onSignInWithAccount(loginSource, loginTarget);
                        }
                    } else {
                        // Only this exact server message is replaced with the localized
                        // invalid-credentials text. Any other message is shown as it came.
                        if (result.getData().getMessage().equals("Invalid Username or Password")) {
                            String text = getContext().getString(ResourceIds.StringIds.invalidCredentials);
                            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A failed call may still carry data with a message. When it carries none, the
                    // result's own message is shown.
                    if (result.getData() != null) {
                        if (result.getData().getMessage().equals("Invalid Username or Password")) {
                            String text = getContext().getString(ResourceIds.StringIds.invalidCredentials);
                            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), result.getData().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        authRequest.execute(getContext());
    }

    private void writeTokenFile(byte[] data) {
        // Overwrites token.txt in the app storage directory. Errors are printed, not thrown, and
        // the stream is closed in finally only once it has opened.
        File tokenFile = new File(AppConfig.getStorageDir(), "token.txt");
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(tokenFile);
            try {
                fileOutputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The manager is started with the dialog's context each time the dialog starts.
        requestManager.start(getContext());
    }

    @Override
    protected void onStop() {
        // The manager is stopped before the base class handles the stop.
        requestManager.stop();
        super.onStop();
    }

    private Dialog createManageDevicesDialog() {
        // Builds a new device list dialog on each call and keeps the latest one in manageDialog.
        // Touching outside does not close it.
        manageDialog = new DeviceListDialog(activity, loginCallback);
        manageDialog.setCanceledOnTouchOutside(false);
        return manageDialog;
    }

    private void writeUserFile(byte[] data) {
        // Same write pattern as writeTokenFile, for user.txt in the same directory. Any earlier
        // content is replaced.
        File userFile = new File(AppConfig.getStorageDir(), "user.txt");
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(userFile);
            try {
                fileOutputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submit runs validation and the request first, then takes username from the field
            // whether or not validation passed, then rebuilds the suggestions.
            if (v.getId() == ResourceIds.IdRes.submitButton) {
                validateAndSignIn();
                username = emailField.getText().toString();
                populateUsernameSuggestions(emailField);
            } else if (v.getId() == ResourceIds.IdRes.dismissButton) {
                dismissDialogSafely(SignInDialog.this);

            } else if (v.getId() == ResourceIds.IdRes.helpLink) {
                // Help closes this dialog and shows the notice dialog directly, without the
                // activity checks of showDialogSafely.
                dismissDialogSafely(SignInDialog.this);
                Dialog dialog = new NoticeDialog(activity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            } else if (v.getId() == createAccountText.getId()) {
                // The account page gets its own analytics screen name and the forward animations,
                // the reverse of onBackPressed.
                trackScreen(getAccountScreenName());
                inAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimRes.forwardIn);
                outAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.AnimRes.forwardOut);
                viewSwitcher.setInAnimation(inAnimation);
                viewSwitcher.setOutAnimation(outAnimation);
                viewSwitcher.showNext();
            } else if (v.getId() == facebookButton.getId()) {
                // Ignored while a Facebook login is in progress, because loginWithFacebook clears
                // the flag.
                if (facebookEnabled) {
                    loginWithFacebook();
                }
            } else if (v.getId() == websiteLink.getId()) {
                // Opens the site in whichever app handles ACTION_VIEW for that address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.readwell.example"));
                getContext().startActivity(intent);
            } else if (v.getId() == manageDevicesText.getId()) {
                // This dialog closes before the device list dialog is shown, so the two never show
                // together.
                dismissDialogSafely(SignInDialog.this);
                createManageDevicesDialog().show();
            } else if (v.getId() == closeButton.getId()) {
                dismissDialogSafely(SignInDialog.this);
            } else if (v.getId() == termsLink.getId()) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.readwell.example/en/legal_notices.html"));
                getContext().startActivity(intent);
            } else if (v.getId() == privacyLink.getId()) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.readwell.example/en/legal_notices.html"));
                getContext().startActivity(intent);
            }
        }
    };

    private void loginWithFacebook() {
        // Checks the connection first. The toast is the only response when offline, and the flag
        // stays as it was.
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), "please check your internet connection",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Cleared before the login starts so repeated taps cannot start a second login. The
            // result comes back later through onFacebookLoginResult.
            facebookEnabled = false;
            // The email permission is needed here because fetchFacebookProfile reads the email
            // field and closes the dialog when it is missing.
            LoginManager.getInstance()
                    .logInWithReadPermissions(activity,
                            Arrays.asList("public_profile", "user_friends", "email"));
        }
    }

    private void requestFacebookPermissions() {
        if (!NetworkUtils.isConnected(getContext())) {
            Toast.makeText(getContext(), "please check your internet connection",
                    Toast.LENGTH_SHORT).show();
        } else {
            List<String> permissionNeeds = new ArrayList<>();
            permissionNeeds.add("email");
            permissionNeeds.add("user_friends");
            permissionNeeds.add("public_profile");
        }
    }

    private void fetchFacebookProfile(final LoginResult loginResult) {
        // Its own progress dialog, separate from loadingDialog, and it is dismissed as soon as the
        // Graph call returns.
        final ProgressDialog progressDialog = createProgressDialog("Loading", "Please Wait");
        showDialogSafely(progressDialog);
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        dismissDialogSafely(progressDialog);

                        // A null profile object ends the flow after the progress dialog closes,
                        // with no message.
                        if (object != null) {
                            String m_fbEmail;
                            try {
                                // A missing email field throws JSONException. That shows a toast
                                // and closes the whole sign-in dialog.
                                m_fbEmail = object.getString("email");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, "can't access email", Toast.LENGTH_SHORT)
                                        .show();
                                dismissDialogSafely(SignInDialog.this);
                                return;
                            }
                            facebookEmail = m_fbEmail;
                            // The token sign-in is sent only if this dialog is still showing, so a
                            // profile reply that arrives after the user closed it starts no
                            // request.
                            if (isShowing()) {
                                signInWithFacebookToken(loginResult.getAccessToken().getToken());
                            }
                        }
                    }
                });
        // The fields parameter limits the Graph response to the listed profile fields, including
        // the email read above.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void completeSignIn(final LoginResponse loginResponse, final ServiceSession<ServiceClient> currentSession, final String userName) {
        // Second step of the email chain, which runs account, then token, then status, then
        // session. Each listener starts the next request only on success, and each failure closes
        // the loading dialog.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest completeRequest = currentSession.getClient().getAuthApi().requestAccount(loginResponse.getData());
        requestManager.execute(completeRequest, new RequestListener<AccountLoginResponse>() {
            @Override
            public void onFailure(ServiceError error) {
                dismissDialogSafely(loadingDialog);
                // 503 closes the loading dialog silently, as in signInWithEmail.
                if (error.getStatusCode() != 503) {
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(AccountLoginResponse accountLoginResponse) {
                loadUserProfile(loginResponse, accountLoginResponse, new RequestListener<TokenResponse>() {
                    @Override
                    public void onFailure(ServiceError error) {
                        ToastHelper.show(activity, error.getMessage(), Toast.LENGTH_LONG);
                        dismissDialogSafely(loadingDialog);
                    }

                    @Override
                    public void onSuccess(TokenResponse tokenResponse) {
                        // The auth token in the login data is replaced before checkUserTestStatus,
                        // whose second request sends getAuthToken, so the new token is the one it
                        // uses.
                        loginResponse.getData().setAuthToken(tokenResponse.getData().getToken());

                        checkUserTestStatus(loginResponse, new RequestListener<TestUserResponse>() {
                            @Override
                            public void onFailure(ServiceError error) {
                                dismissDialogSafely(loadingDialog);
                            }

                            @Override
                            public void onSuccess(TestUserResponse testUserResponse) {
                                dismissDialogSafely(loadingDialog);
                                // The test-user mark is set on the login data before startSession
                                // receives that data.
                                if (testUserResponse.getData().isTestUser()) {
                                    loginResponse.getData().markTestUser();
                                }

                                // The email path names the session after the email typed by the
                                // user, unlike the Facebook path.
                                UserSession session = new UserSession(userName);
                                ServiceLocator locator = ServiceLocator.getInstance();
                                // Order matters here: saveSessionToken reads token data from the
                                // new session's user context, so the session must be started and
                                // its account data set first.
                                locator.startSession(session, loginResponse.getData(), true, false);
                                ServiceLocator.getInstance().getSession().getUserContext().getCache().reset();
                                ServiceLocator.getInstance().getSession().getUserContext().setAccountData(accountLoginResponse.getData());
                                saveSessionToken();
                                // Hands over to loginListener.onSuccess, which closes both dialogs
                                // and reports the result.
                                loginListener.onSuccess(loginResponse);
                            }
                        });
                    }
                });
            }
        });
    }

    private void processFacebookSignIn(final LoginResponse loginResponse) {
        ServiceLocator locator = ServiceLocator.getInstance();
        ServiceSession<ServiceClient> serviceSession = locator.getSession();
        ServiceClient client = serviceSession.getClient();
        // Same account request as completeSignIn, but with a plain RoboSpice listener. Its success
        // value is cast to AccountLoginResponse.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = client.getAuthApi().requestAccount(loginResponse.getData());
        requestManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener() {
            @Override
            public void onRequestSuccess(Object result) {
                onAccountLoaded((AccountLoginResponse) result);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // An account failure only closes the loading dialog, with no message.
                dismissDialogSafely(loadingDialog);
            }

            public void onAccountLoaded(final AccountLoginResponse accountLoginResponse) {
                loadUserProfile(loginResponse, accountLoginResponse, new RequestListener<TokenResponse>() {
                    @Override
                    public void onFailure(ServiceError error) {
                        // Status 991 shows the localized login error string. Any other status
                        // shows the generic Error text.
                        String errorText = (error.getStatusCode() == 991) ? activity.getResources().getString(ResourceIds.StringIds.loginErrorMessage) : "Error";
                        ToastHelper.show(activity, errorText, Toast.LENGTH_LONG);
                        dismissDialogSafely(loadingDialog);
                    }

                    @Override
                    public void onSuccess(TokenResponse tokenResponse) {
                        // The token replacement again comes before checkUserTestStatus for the
                        // same reason as in completeSignIn. The test-user flag is not applied on
                        // this path.
                        loginResponse.getData().setAuthToken(tokenResponse.getData().getToken());

                        checkUserTestStatus(loginResponse, new RequestListener<TestUserResponse>() {
                            @Override
                            public void onFailure(ServiceError error) {
                                dismissDialogSafely(loadingDialog);
                            }

                            @Override
                            public void onSuccess(TestUserResponse testUserResponse) {
                                dismissDialogSafely(loadingDialog);

                                // The loading dialog is already closed. When the account response
                                // reports failure, its error message is shown and this dialog
                                // stays open for another attempt.
                                if (accountLoginResponse.isSuccess()) {
                                    // The session is named after the account's user name. It is
                                    // started and its cache reset only when the account response
                                    // reports success.
                                    UserSession session = new UserSession(accountLoginResponse.getData().getUserName());
                                    ServiceLocator locator = ServiceLocator.getInstance();
                                    locator.startSession(session, loginResponse.getData(), true, false);
                                    ServiceLocator.getInstance().getSession().getUserContext().getCache().reset();
                                    ServiceLocator.getInstance().getSession().getUserContext().setAccountData(accountLoginResponse.getData());
                                    // Saved after the session and its account data are set,
                                    // because saveSessionToken reads from the new session.
                                    saveSessionToken();

                                    // Reports the Facebook provider constant, then the target if
                                    // one was set, and only then closes this dialog, the reverse
                                    // of loginListener's order.
                                    loginCallback.onSignInResult(LoginProvider.Facebook, rememberLogin);

                                    if (hasLoginTarget) {
                                        loginCallback.onSignInWithAccount(loginSource, loginTarget);
                                    }
                                    dismissDialogSafely(SignInDialog.this);
                                } else {
                                    Toast.makeText(getContext(), accountLoginResponse.getError().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void signInWithFacebookToken(String token) {
        // Stored first so that the device-limit flow started by a 403 below can resend the same
        // token.
        facebookToken = token;
        // Replaces the shared loadingDialog, which processFacebookSignIn later closes at each
        // failure and at the end.
        loadingDialog = createProgressDialog("Loading", "Signin....");
        showDialogSafely(loadingDialog);
        ServiceLocator locator = ServiceLocator.getInstance();
        ServiceSession<ServiceClient> serviceSession = locator.getSession();
        ServiceClient client = serviceSession.getClient();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestLogin = client.getAuthApi().facebookSignIn(facebookToken,
                ResourceUtils.getString(activity, ResourceIds.StringIds.facebookAppId),
                NetworkUtils.getDeviceId(), AppConfig.appId, true);
        requestManager.execute(requestLogin, new RequestListener<LoginResponse>() {
            @Override
            public void onFailure(ServiceError error) {
                dismissDialogSafely(loadingDialog);
                // 401 closes the loading dialog with no message.
                if (error.getStatusCode() == 401) {
                } else if (error.getStatusCode() == 403) {
                    // Unlike the email path, any 403 counts as the device limit, without checking
                    // the error code, and it marks the limit as coming from Facebook.
                    maxDeviceReached = true;
                    showDeviceLimitDialog(error.getMessage());
                } else {
                    String errorText = (error.getStatusCode() == 991) ?
                            activity.getResources().getString(ResourceIds.StringIds.loginErrorMessage) :
                            "Error";
                    ToastHelper.show(activity, errorText, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSuccess(LoginResponse loginResponse) {
                // A new user triggers onRegister with the profile email, and the sign-in still
                // continues into processFacebookSignIn in both cases.
                if (loginResponse.getData().isNewUser()) {
                    loginCallback.onRegister(facebookEmail, "Facebook");
                }
                processFacebookSignIn(loginResponse);
            }
        });
    }

    private void saveSessionToken() {
        // Writes the string form of the session's token data to token.ob in the app files
        // directory, replacing any earlier copy. It must run after startSession.
        File tokenFile = new File(getContext().getFilesDir(), "token.ob");
        FileUtils.write(tokenFile, ServiceLocator.getInstance().getSession().getUserContext().getTokenData().toString().getBytes());
    }

    private void loadUserProfile(final LoginResponse loginResponse, final AccountLoginResponse accountLoginResponse,
                                 final RequestListener<TokenResponse> listener) {
        ServiceLocator locator = ServiceLocator.getInstance();
        ServiceClient client = locator.getClient();
        // Requests a token from the token API using the auth token in the login data, and passes
        // the caller's listener directly to the manager.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = client.getTokenApi().requestToken(loginResponse.getData().getAuthToken());
        requestManager.execute(request, listener);
    }

    /**
     * Two requests run in sequence. The user-status request sets the enabled flag on the login
     * data, then the is-user-test request result goes to callback. If the first request fails,
     * its error goes to callback.
     */
    private void checkUserTestStatus(final LoginResponse loginResponse, final RequestListener<TestUserResponse> callback) {
        ServiceLocator locator = ServiceLocator.getInstance();
        ServiceClient client = locator.getClient();
        // The user id is turned into a string by appending an empty string, then sent with the
        // environment and the login data.
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = client.getAuthApi().requestUserStatus(loginResponse.getData().getUserId() + "",
                AppConfigHolder.getInstance().getEnvironment(), loginResponse.getData());
        requestManager.execute(request, new RequestListener<CheckUserTestResponse>() {
            @Override
            public void onFailure(ServiceError error) {
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(CheckUserTestResponse response) {
                // The enabled flag is only ever set to true here. A disabled status leaves the
                // current value as it was.
                if (response.getData().isEnabled()) {
                    loginResponse.getData().setEnabled(true);
                }
                ServiceLocator locator = ServiceLocator.getInstance();
                ServiceClient client = locator.getClient();
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest userTestRequest = client.getUserApi().requestCheckIsUserTest(
                        loginResponse.getData().getUserId() + "", AppConfigHolder.getInstance().getEnvironment(),
                        loginResponse.getData().getAuthToken());
                // The second request uses the auth token that the caller must already have set on
                // the login data.
                requestManager.execute(userTestRequest, callback);
            }
        });
    }

    private void trackScreen(String screenName) {
        // The application object must be an AnalyticsApplication, or this cast fails. Each call
        // sends one screen-view hit with the given name.
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        Tracker tracker = application.getTracker(
                AnalyticsApplication.TrackerType.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private String getScreenName() {
        return "sign-in";
    }

    private String getAccountScreenName() {
        return "sign-in-readwell";
    }

    public void saveRememberedUsername() {
        // getSavedUsernames returns a copy, so adding to it and storing it back writes a new set
        // rather than changing the one held by SharedPreferences. A name already present is not
        // added twice.
        Set<String> set = getSavedUsernames();
        set.add(username);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(userNameKey, set);
        // apply writes in the background. The suggestion refresh that follows reads the in-memory
        // preferences, which already hold the new set.
        editor.putBoolean(rememberKey, true);
        editor.apply();
    }

    public Set<String> getSavedUsernames() {
        Set<String> defValue = new HashSet<String>();
        // The stored set is copied because SharedPreferences does not allow changing the set that
        // getStringSet returns. When nothing is stored, the result is an empty set.
        return new HashSet<String>(preferences.getStringSet(userNameKey, defValue));
    }

    private void populateUsernameSuggestions(AutoCompleteTextView emailField) {
        // Suggestions follow HashSet order, not sorted or by recency, and a new adapter replaces
        // the old one on each call.
        Set<String> names = new HashSet<String>();
        names.addAll(getSavedUsernames());
        List<String> stringList = new ArrayList<>(names);
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(getContext(), ResourceIds.LayoutIds.usernameSuggestionItem, stringList);

        emailField.setAdapter(arrayAdapter);
    }
}
