package melnevex.libv3.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import melnevex.libv3.ui.base.FragmentTabs;

/** Starting the program and walking its screens, for the shop-browsing job tests. */
final class Shop {

    private Shop() {
    }

    static FragmentTabs start() {
        BackendServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robo-phone");
        JacksonSpringAndroidSpiceService service = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        IBinder binder = service.onBind(new Intent(app, JacksonSpringAndroidSpiceService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JacksonSpringAndroidSpiceService.class), binder);
        // a screen that stops its SpiceManager unbinds; Android doesn't report that as a disconnect
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        settle(1500);
        return tabs;
    }

    /** Idles the main looper while the RoboSpice threads answer. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
}
