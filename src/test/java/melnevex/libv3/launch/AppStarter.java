package melnevex.libv3.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.List;

import backend.BackendServer;
import melnevex.libv3.ui.base.FragmentTabs;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program the way a phone does: the backend replacement, the RoboSpice service the
 * screens bind to, then FragmentTabs; and lets the main thread run while the screens load.
 */
public final class AppStarter {

    private AppStarter() {
    }

    public static ActivityController<FragmentTabs> start() {
        BackendServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        JacksonSpringAndroidSpiceService service = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        IBinder binder = service.onBind(new Intent(app, JacksonSpringAndroidSpiceService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JacksonSpringAndroidSpiceService.class), binder);
        // As on a device: unbinding does not report a disconnection (RoboSpice's connection
        // does not expect one).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ActivityController<FragmentTabs> controller = Robolectric.buildActivity(FragmentTabs.class).setup();
        settle(2000);
        return controller;
    }

    /** Runs the main looper for up to the given time, so answers from the background threads land. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }

    /** Runs the main looper's due tasks, at most 1000: a gallery's fling posts itself again while the clock stands. */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    /** Lets the main thread run until the view shows the text, for up to the given time; returns its texts. */
    public static List<String> waitForText(View root, String text, long millis) {
        long end = System.currentTimeMillis() + millis;
        List<String> texts = new java.util.ArrayList<String>();
        while (System.currentTimeMillis() < end) {
            settle(200);
            texts.clear();
            collectTexts(root, texts);
            if (texts.contains(text)) break;
        }
        return texts;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
