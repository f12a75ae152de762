package melnevex.libv3.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.topseller.EbookDetailFragment;

/**
 * J10, J42-J45: a shop item's detail page opened from the program's start through its link.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    private static final String BOOK = "melnevex://shop/book/detail?id=bk-1001";

    private FragmentTabs tabs;

    private void start() {
        BackendServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robo-phone");
        JacksonSpringAndroidSpiceService service = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        IBinder binder = service.onBind(new Intent(app, JacksonSpringAndroidSpiceService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JacksonSpringAndroidSpiceService.class), binder);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
        settle(1000);
    }

    private void signIn() {
        tabs.findViewById(R.id.oE).performClick();
        settle(800);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emailInput)).setText("reader@mail.example");
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText("secret1");
        dialog.findViewById(R.id.submitButton).performClick();
        settle(2500);
        assertTrue(ShadowToast.getTextOfLatestToast(), ServiceLocator.getInstance().getSession().isLoggedIn());
    }

    private static void settle(long millis) {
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

    /** Opens the item's link as a tapped shop cell does, and waits until the page shows the text. */
    private EbookDetailFragment open(String link, String waitFor) {
        tabs.getShopCallback().openContent(ContentType.BOOK.getIntValue(), link, "Books", null);
        EbookDetailFragment detail = null;
        for (int i = 0; i < 60; i++) {
            settle(250);
            detail = find(tabs.getSupportFragmentManager(), EbookDetailFragment.class);
            if (detail != null && detail.getView() != null && texts(detail.getView()).contains(waitFor)) {
                break;
            }
        }
        assertNotNull(detail);
        return detail;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f != null && f.getHost() != null) {
                T found = find(f.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void j10_bookDetailShowsTheItemFromTheShop() {
        start();
        EbookDetailFragment detail = open(BOOK, "A harbor town keeps a secret for forty years.");
        List<String> shown = texts(detail.getView());
        assertTrue(shown.toString(), shown.contains("Mara Quill"));
        assertTrue(shown.toString(), shown.contains("A harbor town keeps a secret for forty years."));
        assertTrue(shown.toString(), shown.contains(": Northgate Press"));
    }
}
