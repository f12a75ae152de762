/*
 * Starts FragmentTabs through the Shop helpers as a guest, then goes through the drawer, sign-in,
 * device limit, profile, password, settings, help and debug screens. Each test checks what a
 * screen shows or starts, and the ServiceLocator session it leaves. Most steps tap a view and then
 * call settle, or loop on settle for a bounded number of rounds until a toast, fragment, row count
 * or logged-in state changes, because backend replies arrive asynchronously. Small finders walk
 * fragment managers, list adapters and view trees to reach the widget a user would touch.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.FacebookActivity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melnevex.lib.AppResources;
import melnevex.lib.config.AppConfig;
import melnevex.lib.debug.dialog.ServiceUrlDialog;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.ui.common.ToggleSetting;
import melnevex.libv3.R;
import melnevex.libv3.callback.SignInCallback;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ChangePasswordFragment;
import melnevex.libv3.ui.base.dialogs.DeviceListDialog;
import melnevex.libv3.ui.base.dialogs.SettingsAdapter;
import melnevex.libv3.ui.base.dialogs.SignInDialog;
import melnevex.libv3.ui.base.fragments.AboutFragment;
import melnevex.libv3.ui.base.fragments.HelpFragment;
import melnevex.libv3.ui.base.fragments.ProductListDialog;
import melnevex.libv3.ui.base.fragments.QuickSettingDialog;
import melnevex.libv3.ui.base.fragments.RegisteredDevicesFragment;
import melnevex.libv3.utilities.SettingsActivity;

/**
 * The drawer, account and settings jobs, each reached from FragmentTabs as a user reaches it,
 * against the backend replacement's accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set by start, which every test calls first.
     */
    private FragmentTabs tabs;

    /**
     * Every test begins from the same place: a started FragmentTabs in guest state.
     */
    private void start() {
        tabs = Shop.start();
        Shop.asGuest(tabs);
    }

    private static void settle(long millis) {
        Shop.settle(millis);
    }

    /**
     * Each row is built from the adapter with no recycled view, so rows that are off screen are
     * read as well. Their texts are gathered through Shop.texts.
     */
    private List<String> drawerTexts() {
        ListView list = (ListView) tabs.findViewById(R.id.tabs_drawer_list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Shop.texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    /**
     * Only for a signed-out user: the profile tap must then show a SignInDialog as the latest
     * dialog, or the cast fails.
     */
    private SignInDialog signInDialog() {
        Shop.tapProfile(tabs);
        return (SignInDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * After sign-in the same tap is expected to add the profile fragment under its tag. If it does
     * not, the result is null.
     */
    private SettingsAdapter openProfile() {
        Shop.tapProfile(tabs);
        return (SettingsAdapter) tabs.getSupportFragmentManager().findFragmentByTag("USER_PROFILE_DIALOG_FRAGMENT_TAG");
    }

    /**
     * Returns the first fragment of the type among this manager's own fragments, or null. Child
     * managers are not searched, so callers pass the manager that holds the page.
     */
    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** What a drawer entry opened: a screen over the tabs, an activity, a dialog, or the tab and title it shows. */
    private String opened(int id) {
        // A copy taken before the tap, so a dialog fragment the entry adds can be told apart from
        // the ones already there.
        List<Fragment> before = new ArrayList<Fragment>(tabs.getSupportFragmentManager().getFragments());
        // The latest dialog before the tap, compared afterwards to spot a plain dialog the entry
        // showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Shop.tapDrawer(tabs, id);
        settle(300);
        // The checks run in order: a new fragment showing a dialog, then a started activity, then
        // a new plain dialog, then the current tab and title. The first match wins, and any dialog
        // is dismissed so the next entry starts from the tabs.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (!before.contains(f) && f instanceof DialogFragment && ((DialogFragment) f).getShowsDialog()) {
                ((DialogFragment) f).dismiss();
                settle(100);
                return f.getClass().getSimpleName();
            }
        }
        Intent started = shadowOf(tabs).getNextStartedActivity();
        if (started != null) {
            // An intent without a component, such as a chooser, is named by its action. Otherwise
            // it is named by its short class name plus its title extra.
            return started.getComponent() == null ? started.getAction() : started.getComponent().getShortClassName() + " " + started.getStringExtra("title");
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != dialog) {
            shown.dismiss();
            // An anonymous dialog subclass reports its superclass, so an anonymous AlertDialog
            // reads as AlertDialog.
            return (shown.getClass().isAnonymousClass() ? shown.getClass().getSuperclass() : shown.getClass()).getSimpleName();
        }
        // Reached only if the entry opened nothing new. The tab tag and the title that
        // FragmentTabs holds then name the page.
        return tabs.getCurrentTabTag() + "/" + FragmentTabs.getCurrentTitle();
    }

    @Test
    public void theDrawerShowsItsSectionsAndTheGuestsProfileBlockAsksToSignIn() {
        start();
        List<String> drawer = drawerTexts();
        // The guest name and the section headings must all appear among the texts; on failure the
        // message lists them.
        assertTrue(drawer.toString(), drawer.containsAll(java.util.Arrays.asList("Guest", "Explore", "Books", "Sites", "More", "Promotions")));

        // The tap must make the promotions tab current for a guest. The profile tap that follows
        // must still ask to sign in.
        Shop.tapDrawer(tabs, 99039);
        assertEquals(tabs.getString(R.string.tab_promotion), tabs.getCurrentTabTag());
        assertTrue(signInDialog().isShowing());
    }

    @Test
    public void eachDrawerEntryOpensWhatItNames() {
        start();
        // Signed in, so entries that need a login open their screens instead of the sign-in
        // dialog.
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        int[] ids = {99044, 99021, 99022, 99023, 99028, 99029, 99039, 99038, 99013, 99003, 99030,
                99040, 99032, 99033, 99045, 99046, 99042, 99035, 99036, 99037};
        List<String> out = new ArrayList<String>();
        for (int id : ids) {
            out.add(id + " " + opened(id));
        }
        // Each id is paired with what opened() found, in the order of ids. Any change in an
        // entry's target or in the order shows up as one string difference.
        assertEquals("[99044 Library/My Account, 99021 Library/Wish List, 99022 RedeemDialog, 99023 Book Store/Top Picks, "
                + "99028 Book Store/Categories, 99029 Book Store/New Releases, 99039 Promotions/Promotions, 99038 Books/Top Charts, "
                + "99013 PaymentFragment, 99003 AlertDialog, 99030 RedeemDialog, 99040 .utilities.OpenWebView Help Center, "
                + "99032 HelpFragment, 99033 .utilities.OpenWebView Website, 99045 android.intent.action.CHOOSER, "
                + "99046 .utilities.OpenWebView Terms of Use, "
                + "99042 StorageUsageFragment, 99035 .utilities.OpenWebView FAQ, 99036 .utilities.OpenWebView Support, "
                + "99037 QuickSettingDialog]", out.toString());
        // the debug and tester entries stay hidden from a user who is no tester
        assertFalse(Shop.drawerShows(tabs, 99019) || Shop.drawerShows(tabs, 99043));
    }

    @Test
    public void signingInShowsTheUserInTheDrawerAndRemembersTheSession() {
        start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");

        // The user id and the non-tester flag come from the backend's account for these
        // credentials.
        assertEquals("100001", ServiceLocator.getInstance().getSession().getUserId());
        assertFalse(ServiceLocator.getInstance().getSession().getApiClient().isTestUser());
        List<String> drawer = drawerTexts();
        assertTrue(drawer.toString(), drawer.contains("reader@mail.example"));
        assertTrue(drawer.toString(), drawer.contains("Ann"));
        // A client must have been stored that ApiClient.load can read back for this activity.
        assertNotNull(ApiClient.load(tabs));
        // The UserName set in SamplePreferences must include the email that was just used to sign
        // in.
        assertTrue(tabs.getSharedPreferences("SamplePreferences", 0).getStringSet("UserName", null).contains("reader@mail.example"));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordGetsItsMessage() {
        start();
        signInDialog();
        // An empty email and an empty password each get their own toast, checked right after the
        // fill.
        Shop.fillSignIn("", "secret1");
        assertEquals("Please fill out Email", ShadowToast.getTextOfLatestToast());
        Shop.fillSignIn("reader@mail.example", "");
        assertEquals("Please fill out Password", ShadowToast.getTextOfLatestToast());
        Shop.fillSignIn("reader@mail.example", "wrong");
        // the backend answers 401; the JDK's HttpURLConnection drops the body of a 401 to a
        // streamed POST, so ServiceError keeps the status text
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        // After the failed attempt the session must still be signed out.
        assertFalse(ServiceLocator.getInstance().getSession().isLoggedIn());
    }

    @Test
    public void atTheDeviceLimitTheUserRemovesADeviceAndTheSignInGoesThrough() {
        start();
        signInDialog();
        // This account is at its device limit, so sign-in stops and shows an alert titled with
        // deviceLimitTitle.
        Shop.fillSignIn("full@mail.example", "secret2");
        assertFalse(ServiceLocator.getInstance().getSession().isLoggedIn());
        AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(tabs.getString(R.string.deviceLimitTitle), shadowOf(limit).getTitle().toString());
        // The positive button leads to device management. The loop waits up to 40 × 250 ms for the
        // fragment tagged device_manage_from_signin.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && tabs.getSupportFragmentManager().findFragmentByTag("device_manage_from_signin") == null; i++) {
            settle(250);
        }

        RegisteredDevicesFragment devices = (RegisteredDevicesFragment) tabs.getSupportFragmentManager().findFragmentByTag("device_manage_from_signin");
        // Both registered devices are listed, and each row shows a remove button.
        assertEquals("[Tablet x, Old phone x]", deviceRows(devices).toString());
        // After one device is removed and the list is closed, the sign-in goes through. The loop
        // waits up to 60 × 250 ms for a logged-in session.
        removeDeviceRow(devices, 1);
        devices.getView().findViewById(R.id.close_button).performClick();
        for (int i = 0; i < 60 && !ServiceLocator.getInstance().getSession().isLoggedIn(); i++) {
            settle(250);
        }

        assertTrue(ServiceLocator.getInstance().getSession().isLoggedIn());
        assertEquals("100002", ServiceLocator.getInstance().getSession().getUserId());
        // Unlike the first account, this one is a test user.
        assertTrue(ServiceLocator.getInstance().getSession().getApiClient().isTestUser());
    }

    @Test
    public void theDialogsLinksShowTheirLabelsAndOpenTheirPagesAndNoButtonDoesNothing() {
        start();
        SignInDialog dialog = signInDialog();
        // Every TextView in the dialog except the input fields must have a click listener, so no
        // label is left without an action.
        for (TextView view : Shop.findAll(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            assertTrue(view.getText() + " does nothing", view instanceof EditText || view.hasOnClickListeners());
        }
        TextView create = (TextView) dialog.findViewById(R.id.createAccountText);
        TextView devices = (TextView) dialog.findViewById(R.id.manageDevicesText);
        assertEquals("Create an account", create.getText().toString());
        assertEquals("Manage devices", devices.getText().toString());

        ViewSwitcher pages = (ViewSwitcher) dialog.findViewById(R.id.viewSwitcher);
        // The create link flips the ViewSwitcher to page 1. Back press then returns it to page 0
        // instead of closing the dialog.
        create.performClick();
        assertEquals(1, pages.getDisplayedChild());
        dialog.onBackPressed();
        assertEquals(0, pages.getDisplayedChild());
        // The devices link closes the sign-in dialog and shows a DeviceListDialog in its place.
        devices.performClick();
        settle(300);
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceListDialog);
    }

    @Test
    public void leavingTheDeviceListByBackOrByItsCancelButtonCancelsTheSignInOnce() {
        start();
        final List<String> calls = new ArrayList<String>();
        // A dynamic proxy records the name of every callback method called. Any extra call, not
        // only onSignInCancelled, would appear in the list.
        SignInCallback callback = (SignInCallback) Proxy.newProxyInstance(SignInCallback.class.getClassLoader(),
                new Class<?>[]{SignInCallback.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName());
                        return null;
                    }
                });
        DeviceListDialog back = new DeviceListDialog(tabs, callback);
        back.show();
        // Back press must cancel exactly once. The second dialog's cancel button must add exactly
        // one more call.
        back.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onSignInCancelled]", calls.toString());
        DeviceListDialog cancel = new DeviceListDialog(tabs, callback);
        cancel.show();
        // The cancel button is found by its label, the remove_device_cancel string.
        Shop.tapText(cancel.getWindow().getDecorView(), tabs.getString(R.string.remove_device_cancel));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[onSignInCancelled, onSignInCancelled]", calls.toString());
    }

    @Test
    public void theFacebookButtonStartsTheSdkLoginOnceAndACancelLetsTheUserTryAgain() {
        start();
        View facebook = signInDialog().findViewById(R.id.facebookButton);
        // The first click starts FacebookActivity for a result. A second click while that result
        // is pending must start nothing.
        facebook.performClick();
        ShadowActivity.IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        facebook.performClick();
        assertNull(shadowOf(tabs).getNextStartedActivityForResult());

        // A cancelled result frees the button, so the next click starts the login again. The
        // session stays signed out.
        shadowOf(tabs).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        facebook.performClick();
        assertNotNull(shadowOf(tabs).getNextStartedActivityForResult());
        assertFalse(ServiceLocator.getInstance().getSession().isLoggedIn());
    }

    @Test
    public void signingOutFromTheProfileReturnsToGuestAndLoginOnlyEntriesAskAgain() {
        start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        // Sign-out is tapped inside the profile fragment. settle gives the change time to reach
        // the session and the drawer.
        openProfile().getView().findViewById(R.id.settings_account_sign_out).performClick();
        settle(500);

        assertFalse(ServiceLocator.getInstance().getSession().isLoggedIn());
        // After sign-out the session's account is named Guest, and the drawer shows that name
        // again.
        assertEquals("Guest", ServiceLocator.getInstance().getSession().getAccount().getUserName());
        assertTrue(drawerTexts().contains("Guest"));
        // An entry that needs a login must now toast and show the sign-in dialog.
        Shop.tapDrawer(tabs, 99044);
        assertEquals("Please Login first.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
    }

    @Test
    public void theProfileShowsTheAccountAndChangesThePasswordOnlyWithTheRightOldOne() {
        start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        SettingsAdapter profile = openProfile();
        assertEquals("reader@mail.example", ((TextView) profile.getView().findViewById(R.id.settings_account_email)).getText().toString());

        profile.getView().findViewById(R.id.settings_account_password).performClick();
        settle(300);
        // The change-password page lives in the profile's child fragment manager, not in the
        // activity's.
        ChangePasswordFragment page = find(profile.getChildFragmentManager(), ChangePasswordFragment.class);
        assertEquals("Change Password", ((TextView) page.getView().findViewById(R.id.btn_profile_setting_changepass_submit)).getText().toString());
        // A wrong old password gets the error toast. The right one succeeds, and changing back
        // leaves the account with its first password.
        changePassword(page, "not-mine", "secret9");
        assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
        changePassword(page, "secret1", "secret9");
        assertEquals("Successfully change password.", ShadowToast.getTextOfLatestToast());
        changePassword(page, "secret9", "secret1");
        assertEquals("Successfully change password.", ShadowToast.getTextOfLatestToast());

        // the page's back arrow returns to the account
        page.getView().findViewById(R.id.iv_profile_setting_changepass_back_button).performClick();
        settle(300);
        // The back arrow removes the page from the child manager. The account details are visible
        // again while the profile dialog stays open.
        assertNull(find(profile.getChildFragmentManager(), ChangePasswordFragment.class));
        assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.settings_account_details).getVisibility());
        assertTrue(profile.getDialog().isShowing());
    }

    @Test
    public void theProductListNamesTheSignedInUser() {
        start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        // Shown through the activity's fragment manager. The rows are built from the adapter, and
        // the signed-in user's display name must be among their texts.
        ProductListDialog products = new ProductListDialog(tabs, tabs);
        products.show(tabs.getSupportFragmentManager(), "products");
        settle(300);
        ListView list = (ListView) products.getView().findViewById(R.id.list_products);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Shop.texts(list.getAdapter().getView(i, null, list), rows);
        }
        assertTrue(rows.toString(), rows.contains("Reader One"));
    }

    /**
     * Fills the current, new and confirm fields, with confirm equal to new, and taps submit.
     */
    private static void changePassword(ChangePasswordFragment page, String old, String fresh) {
        View v = page.getView();
        ((EditText) v.findViewById(R.id.et_current_password)).setText(old);
        ((EditText) v.findViewById(R.id.et_new_password)).setText(fresh);
        ((EditText) v.findViewById(R.id.et_new_password_confirm)).setText(fresh);
        // Compares toast counts rather than texts, so a second identical success message still
        // counts as a new answer. The loop waits up to 40 × 250 ms.
        int toasts = ShadowToast.shownToastCount();
        v.findViewById(R.id.btn_profile_setting_changepass_submit).performClick();
        for (int i = 0; i < 40 && ShadowToast.shownToastCount() == toasts; i++) {
            settle(250);
        }
    }

    /** The rows of a registered-devices list once loaded: name, and " x" when its remove button shows. */
    private static List<String> deviceRows(RegisteredDevicesFragment devices) {
        // Waits up to 40 × 250 ms until the fragment has a view and its list has rows. If nothing
        // loads, the result is an empty list.
        for (int i = 0; i < 40 && (devices.getView() == null || rowCount(devices) == 0); i++) {
            settle(250);
        }
        ListView list = (ListView) devices.getView().findViewById(R.id.device_list);
        List<String> rows = new ArrayList<String>();
        // The adapter null check keeps a list that never loaded from failing here.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.device_title)).getText()
                    + (row.findViewById(R.id.remove_button).getVisibility() == View.VISIBLE ? " x" : ""));
        }
        return rows;
    }

    /**
     * A list with no adapter counts as 0 rows, which keeps the wait loops going instead of
     * throwing.
     */
    private static int rowCount(RegisteredDevicesFragment devices) {
        ListView list = (ListView) devices.getView().findViewById(R.id.device_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Clicks the remove button on a freshly built row view, confirms with the latest alert's
     * positive button, and waits up to 40 × 250 ms for the row count to change.
     */
    private static void removeDeviceRow(RegisteredDevicesFragment devices, int position) {
        int rows = rowCount(devices);
        ListView list = (ListView) devices.getView().findViewById(R.id.device_list);
        list.getAdapter().getView(position, null, list).findViewById(R.id.remove_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && rowCount(devices) == rows; i++) {
            settle(250);
        }
    }

    @Test
    public void theDevicesListShowsTheAccountsDevicesAndOnlyOthersCanBeRemoved() {
        start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        SettingsAdapter profile = openProfile();
        profile.getView().findViewById(R.id.settings_account_devices).performClick();
        settle(300);
        RegisteredDevicesFragment devices = find(profile.getChildFragmentManager(), RegisteredDevicesFragment.class);
        List<String> rows = deviceRows(devices);
        // The other device's row has a remove button. The current device is listed without one.
        assertTrue(rows.toString(), rows.contains("Ann's phone x"));
        assertTrue(rows.toString(), rows.contains("Android device"));

        // After the other device is removed, only the current device is left.
        removeDeviceRow(devices, rows.indexOf("Ann's phone x"));
        assertEquals("[Android device]", deviceRows(devices).toString());
    }

    /** Opens the drawer's settings and the page at this group and child of its list. */
    private QuickSettingDialog openSettingsPage(int group, int child) {
        // Reuses a settings dialog that is already open, and opens it from the drawer only if
        // there is none.
        QuickSettingDialog settings = (QuickSettingDialog) tabs.getSupportFragmentManager().findFragmentByTag(QuickSettingDialog.QUICK_SETTING_TAG);
        if (settings == null) {
            Shop.tapDrawer(tabs, 99037);
            settings = (QuickSettingDialog) tabs.getSupportFragmentManager().findFragmentByTag(QuickSettingDialog.QUICK_SETTING_TAG);
        }
        ExpandableListView list = (ExpandableListView) settings.getView().findViewById(R.id.expandable_list);
        list.expandGroup(group);
        // Group and child are packed into an expandable position and turned into the flat index
        // that performItemClick takes. The group is expanded first because the children of a
        // collapsed group have no flat position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // No row view is passed; the flat position is also used as the id.
        list.performItemClick(null, flat, flat);
        settle(500);
        return settings;
    }

    /** The settings' account page, rebuilt by the system (as after the process was ended), still closes the settings on sign-out. */
    @Test
    public void aRebuiltAccountPageOfTheSettingsClosesThemOnSignOut() {
        start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        QuickSettingDialog settings = openSettingsPage(0, 0);
        FragmentManager manager = settings.getChildFragmentManager();
        SettingsAdapter page = find(manager, SettingsAdapter.class);
        // Rebuilt the way the system rebuilds a page: from the class name, arguments and saved
        // state only. Anything the old page held beyond those is gone. commitNow makes its view
        // exist at once.
        Fragment rebuilt = Fragment.instantiate(tabs, SettingsAdapter.class.getName(), page.getArguments());
        rebuilt.setInitialSavedState(manager.saveFragmentInstanceState(page));
        manager.beginTransaction().replace(page.getId(), rebuilt).commitNow();
        rebuilt.getView().findViewById(R.id.settings_account_sign_out).performClick();
        settle(500);
        assertFalse(ServiceLocator.getInstance().getSession().isLoggedIn());
        // Signing out from the rebuilt page must end the session and remove the settings dialog
        // itself.
        assertFalse(settings.isAdded());
    }

    @Test
    public void theQuickSettingsSwitchIsKeptAndItsActionPageOpensTheSettings() {
        start();
        // Group 1, child 1 opens a toggle page whose Switch starts checked.
        QuickSettingDialog settings = openSettingsPage(1, 1);
        Switch toggle = Shop.find(settings.getView(), Switch.class);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        // The value is read with true as the default, so it must have been written as false at
        // once.
        assertFalse(tabs.getSharedPreferences("quick_settings", 0).getBoolean("notifications_enabled", true));
        // turning it off returns to the menu
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(380));
        // After 380 ms of looper time the toggle page is no longer in the settings' child manager.
        assertNull(find(settings.getChildFragmentManager(), ToggleSetting.class));

        openSettingsPage(1, 2);
        // Group 1, child 2 is a QuickAction page, and its button must start SettingsActivity.
        Shop.find(find(settings.getChildFragmentManager(), QuickSettingDialog.QuickAction.class).getView(), Button.class).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOffersMailAndACallAndAboutShowsTheVersionAndMachineId() {
        start();
        Shop.tapDrawer(tabs, 99032);
        HelpFragment help = find(tabs.getSupportFragmentManager(), HelpFragment.class);
        help.getView().findViewById(R.id.layout_email).performClick();
        // The mail row starts a chooser, and the mail intent is inside its EXTRA_INTENT.
        Intent mail = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@store.example", mail.getDataString());
        help.getView().findViewById(R.id.layout_call).performClick();
        Intent call = shadowOf(tabs).getNextStartedActivity();
        // The call row starts ACTION_CALL directly, with no chooser around it.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+10000000000", call.getDataString());
        help.dismiss();

        // Group 2, child 0 of the settings list is the About page, which must show
        // AppConfig.machineId.
        AboutFragment about = find(openSettingsPage(2, 0).getChildFragmentManager(), AboutFragment.class);
        assertEquals(AppConfig.machineId, ((TextView) about.getView().findViewById(R.id.device_id_text)).getText().toString());
        // The version text is any name followed by a number in parentheses.
        assertTrue(((TextView) about.getView().findViewById(R.id.version_text)).getText().toString().matches(".+ \\(\\d+\\)"));
        // the privacy row opens the privacy policy
        about.getView().findViewById(R.id.privacy_layout).performClick();
        assertEquals("https://store.example/privacy", shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTestersDebugEntryOpensTheSettingsWhereOneServiceSwitchesToStaging() {
        start();
        // The debug entry stays hidden until a tester signs in.
        assertFalse(Shop.drawerShows(tabs, 99019));
        Shop.signIn(tabs, "tester@mail.example", "secret4");
        Shop.tapDrawer(tabs, 99019);
        // The intent the drawer started is used to build a real SettingsActivity, so its
        // preference fragment exists.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
        Preference urls = preferences.findPreference("pref_switch_service_url");
        // The click listener is called directly, as a tap on the preference would call it.
        urls.getOnPreferenceClickListener().onPreferenceClick(urls);
        settle(300);

        ServiceUrlDialog dialog = find(settings.getFragmentManager(), ServiceUrlDialog.class);
        SwitchCompat userApi = serviceRow(dialog, "UserApi Service");
        // Turning UserApi off production changes only the user service URL. The catalog URL keeps
        // its production value, and switching back restores the production user URL.
        userApi.setChecked(false);
        assertEquals("http://user-dev.example/", ApiUrls.getUserServiceUrl());
        assertEquals(ApiUrls.getMeCatalogUrl(), ApiUrls.getCatalogServiceUrl());
        userApi.setChecked(true);
        assertEquals(ApiUrls.getMeUserUrl(), ApiUrls.getUserServiceUrl());
    }

    /**
     * An overload for platform fragments, used by SettingsActivity's fragment manager. It also
     * returns the first match or null.
     */
    private static <T> T find(android.app.FragmentManager manager, Class<T> type) {
        for (android.app.Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The production switch of the service URL dialog's row with this title. */
    private static SwitchCompat serviceRow(ServiceUrlDialog dialog, String title) {
        // Measures and lays out the RecyclerView at 1080 × 6000 px so that it binds its rows.
        // Before layout it has no children to search.
        RecyclerView rows = (RecyclerView) dialog.getDialog().findViewById(AppResources.Id.recycler_service_url);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 6000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(AppResources.Id.text_title)).getText().toString())) {
                return (SwitchCompat) row.findViewById(AppResources.Id.switch_production);
            }
        }
        // No bound row has this title, so the test fails and names the missing row.
        throw new AssertionError("no row " + title);
    }
}
