package melnevex.libv3.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import backend.BackendServer;
import melnevex.lib.DownloadManager;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.R;
import melnevex.libv3.launch.AppStarter;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.MenuItem2;
import melnevex.libv3.ui.base.dialogs.SignInDialog;

/** Starting the program and walking its screens, for the shop-browsing job tests. */
public final class Shop {

    private Shop() {
    }

    static FragmentTabs start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robo-phone");
        return AppStarter.start().get();
    }

    /** Idles the main looper while the RoboSpice threads answer. */
    static void settle(long millis) {
        AppStarter.settle(millis);
    }

    /** The drawer's way to a tab: the host's ShopCallback. */
    static void openTab(FragmentTabs tabs, int tabName) {
        tabs.getShopCallback().openShopTab(tabs.getString(tabName));
        settle(1500);
    }

    static Fragment current(FragmentTabs tabs) {
        return tabs.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    /** Every fragment under a manager, depth first. */
    static List<Fragment> fragments(FragmentManager manager, List<Fragment> out) {
        if (manager.getFragments() == null) {
            return out;
        }
        for (Fragment f : manager.getFragments()) {
            if (f != null) {
                out.add(f);
                if (f.getHost() != null) {
                    fragments(f.getChildFragmentManager(), out);
                }
            }
        }
        return out;
    }

    static <T extends Fragment> T fragment(FragmentTabs tabs, Class<T> type) {
        for (Fragment f : fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static <T extends View> T find(View view, Class<T> type) {
        List<T> all = findAll(view, type, new ArrayList<T>());
        return all.isEmpty() ? null : all.get(0);
    }

    static <T extends View> List<T> findAll(View view, Class<T> type, List<T> out) {
        if (view == null) {
            return out;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** The number of rows of the fullest list (adapter view or recycler) under a view. */
    static int rows(View view) {
        int most = 0;
        for (AdapterView<?> list : findAll(view, AdapterView.class, new ArrayList<AdapterView>())) {
            if (list.getAdapter() != null) {
                most = Math.max(most, list.getAdapter().getCount());
            }
        }
        for (RecyclerView list : findAll(view, RecyclerView.class, new ArrayList<RecyclerView>())) {
            if (list.getAdapter() != null) {
                most = Math.max(most, list.getAdapter().getItemCount());
            }
        }
        return most;
    }

    /**
     * Taps the first row of the fullest list under the fragment and tells what opened: a new
     * fragment or dialog, or a started activity.
     */
    static String tapFirst(FragmentTabs tabs, Fragment fragment) {
        View view = fragment.getView();
        View best = null;
        int most = 0;
        for (AdapterView<?> list : findAll(view, AdapterView.class, new ArrayList<AdapterView>())) {
            if (list.getAdapter() != null && list.getAdapter().getCount() > most) {
                most = list.getAdapter().getCount();
                best = list;
            }
        }
        for (RecyclerView list : findAll(view, RecyclerView.class, new ArrayList<RecyclerView>())) {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() >= most) {
                most = list.getAdapter().getItemCount();
                best = list;
            }
        }
        List<Fragment> before = fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (best instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) best;
            View row = list.getAdapter().getView(0, null, list);
            list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        } else if (best != null) {
            RecyclerView list = (RecyclerView) best;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).performClick();
        }
        settle(2500);
        for (Fragment f : fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (!before.contains(f) && !f.getClass().getName().startsWith("com.bumptech")) {
                return f.getClass().getSimpleName();
            }
        }
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != dialog) {
            return org.robolectric.shadows.ShadowDialog.getLatestDialog().getClass().getSimpleName();
        }
        Intent started = shadowOf(tabs).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName();
    }

    static int rows(Fragment fragment) {
        return rows(fragment.getView());
    }

    /**
     * The drawer acts on a tap after its menu delay (350 ms of the looper's clock). The clock is
     * moved at once and no further, and the looper runs capped: a banner's gallery that starts its
     * scroll never ends it on a clock that stands still while the looper idles.
     */
    static void afterMenuDelay() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(350));
        settle(300);
    }

    /** Whether the drawer shows the entry with this menu id (a hidden entry's row is disabled). */
    static boolean drawerShows(FragmentTabs tabs, int menuId) {
        ListView list = (ListView) tabs.findViewById(R.id.tabs_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).getId() == menuId) {
                return list.getAdapter().getView(i, null, list).isEnabled();
            }
        }
        return false;
    }

    /** Taps the drawer entry with this menu id; it must be one the drawer shows. */
    static void tapDrawer(FragmentTabs tabs, int menuId) {
        ListView list = (ListView) tabs.findViewById(R.id.tabs_drawer_list);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).getId() == menuId) {
                assertTrue("drawer entry " + menuId + " is hidden", adapter.getView(i, null, list).isEnabled());
                list.performItemClick(null, i, i);
                afterMenuDelay();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + menuId);
    }

    /** Taps the profile block at the top of the drawer. */
    static void tapProfile(FragmentTabs tabs) {
        tabs.findViewById(R.id.oE).performClick();
        afterMenuDelay();
    }

    /** Fills and sends the sign-in dialog that is showing. */
    static SignInDialog fillSignIn(String email, String password) {
        SignInDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof SignInDialog && shown.isShowing()) {
                dialog = (SignInDialog) shown;
            }
        }
        assertNotNull("no sign-in dialog showing", dialog);
        ((EditText) dialog.findViewById(R.id.emailInput)).setText(email);
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText(password);
        dialog.findViewById(R.id.submitButton).performClick();
        // a sent sign-in shows its progress dialog until the chain of requests ends
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 80 && progress != dialog && progress.isShowing(); i++) {
            settle(250);
        }
        settle(500);
        return dialog;
    }

    /**
     * The tests of a class share one process, so the session of an earlier test is still on in
     * ServiceLocator: the host's sign-out returns it to the guest a fresh start has.
     */
    static void asGuest(FragmentTabs tabs) {
        if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
            tabs.onSignOut();
            settle(300);
        }
    }

    /** Signs in as a user does: the drawer's profile block, then the sign-in dialog. */
    static void signIn(FragmentTabs tabs, String email, String password) {
        asGuest(tabs);
        tapProfile(tabs);
        fillSignIn(email, password);
        assertTrue(ShadowToast.getTextOfLatestToast(), ServiceLocator.getInstance().getSession().isLoggedIn());
    }

    /** The texts of the visible text views under a view, in order. */
    static List<String> texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the list row or clickable view that shows this text under a view (as a finger on the text would). */
    static void tapText(View root, String text) {
        for (android.widget.TextView label : findAll(root, android.widget.TextView.class, new ArrayList<android.widget.TextView>())) {
            if (!text.contentEquals(label.getText()) || !label.isShown()) {
                continue;
            }
            View child = label;
            while (child.getParent() instanceof View) {
                View parent = (View) child.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(child);
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (child.hasOnClickListeners()) {
                    child.performClick();
                    return;
                }
                child = parent;
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    /** The backend replacement and the app's configuration, for tests that send requests without FragmentTabs. */
    public static void backend() {
        BackendServer.ensureStarted();
        AppConfigHolder.init(RuntimeEnvironment.getApplication());
    }

    /** Sends a request of the program with Jackson's converter; its answer. */
    @SuppressWarnings("unchecked")
    public static <T> T load(Object request) throws Exception {
        SpringAndroidSpiceRequest<T> rest = (SpringAndroidSpiceRequest<T>) request;
        RestTemplate template = new RestTemplate();
        template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        rest.setRestTemplate(template);
        return rest.loadDataFromNetwork();
    }

    /** A book of the data to download. */
    public static MetaMagazineIssueInfo book(String code) {
        MetaMagazineIssueInfo issue = new MetaMagazineIssueInfo();
        issue.setCode(code);
        issue.setMagazineType(ContentType.BOOK.getIntValue());
        return issue;
    }

    /** Runs the main thread until the download queue has taken off its running download. */
    public static void downloadsEnd() {
        for (int i = 0; i < 100 && DownloadManager.getInstance().getCurrentItem() != null; i++) {
            settle(100);
        }
    }

    /** A download listener that counts down when the download ends, done or failed. */
    public static DownloadStyle listener(final CountDownLatch done) {
        return new DownloadStyle() {
            @Override
            public void onCompleted(DownloadState state, ActiveFormat format) {
                done.countDown();
            }

            @Override
            public void onFailed() {
                done.countDown();
            }
        };
    }
}
