package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The way in from the first screen by touch on a phone of 360 by 740 dp: each screen's controls have a size, lie on
 * the screen (or in a list or pager that scrolls them in) and take the touch at their centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkJobsTest {

    private FragmentTabs tabs;

    @Test
    public void theScreensWithinThreeTouchesOfTheStartAreReachedByTouch() {
        tabs = Shop.start();
        View screen = tabs.getWindow().getDecorView();
        frames(screen);
        checkControls(screen, screen);

        touch(screen, label(screen, "TOP CHARTS"));
        checkControls(screen, screen);

        touch(screen, openDrawer(screen).findViewById(R.id.oE));
        View dialog = topWindow();
        checkControls(dialog, dialog);
        ((EditText) dialog.findViewById(R.id.emailInput)).setText("books@mail.example");
        ((EditText) dialog.findViewById(R.id.passwordInput)).setText("secret8");
        touch(dialog, dialog.findViewById(R.id.submitButton));
        Shop.settle(3000);
        assertTrue(ServiceLocator.getInstance().getSession().isLoggedIn());

        touch(screen, label(screen, "The Night Courier"));
        View detail = Shop.fragment(tabs, ShopLinkHandler.DetailDialog.class).getView().getRootView();
        checkControls(detail, detail);
        touch(detail, label(detail, "Buy"));
        View asked = topWindow();
        assertNotSame("buying opens its options", detail, asked);
        checkControls(asked, asked);
        ShadowDialog.getLatestDialog().dismiss();
        touch(detail, detail.findViewById(R.id.host_close));

        touch(screen, label(openDrawer(screen), tabs.getString(R.string.aA)));
        assertEquals(tabs.getString(R.string.tab_library), tabs.getCurrentTabTag());
        checkControls(screen, screen);
    }

    /** Opens the drawer by its button in the toolbar; the drawer. */
    private View openDrawer(View screen) {
        touch(screen, Shop.find((Toolbar) screen.findViewById(R.id.tabs_toolbar), ImageButton.class));
        View drawer = screen.findViewById(R.id.tabs_drawer_list);
        assertEquals("the drawer is open", 0, drawer.getLeft());
        checkControls(screen, drawer);
        return drawer;
    }

    private View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : tabs.getWindow().getDecorView();
    }

    /** The view on the screen with this text (a tab's label is upper case). */
    private static View label(View root, String text) {
        for (TextView view : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && text.equalsIgnoreCase(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + text + " in " + Shop.texts(root, new ArrayList<String>()));
    }

    /** A finger down and up at the centre of the view's shown part, sent to its window as a phone sends it. */
    private static void touch(View window, View view) {
        assertNotNull(view);
        Rect shown = new Rect();
        assertTrue(name(view) + " is on the screen", view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        frames(window);
        Shop.settle(2500);
        frames(window);
    }

    /** The frames of a second: the looper's clock moves on as the screen lays out and draws (a drawer slides). */
    private static void frames(View window) {
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Shop.settle(0);
            window.draw(new Canvas(frame));
        }
    }

    /**
     * Each shown control under the scope has a size; one that no list, pager or scroll view holds lies on the
     * screen; and a touch at the centre of its shown part reaches it.
     */
    private static void checkControls(View window, View view) {
        // a page that its pager holds but does not lay out (not one of its pages now) is not on the screen
        if (view.getVisibility() != View.VISIBLE || view.isLayoutRequested() && view.getWidth() == 0) {
            return;
        }
        if (view.isClickable() && view.isEnabled()) {
            assertTrue(name(view) + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            Rect shown = new Rect();
            if (view.getGlobalVisibleRect(shown)) {
                View taker = taker(window, shown.centerX(), shown.centerY());
                for (View v = taker; v != view; v = (View) v.getParent()) {
                    assertTrue(name(view) + " is covered by " + name(taker), v != null && v.getParent() instanceof View);
                }
            } else {
                assertTrue(name(view) + " is off the screen", scrolled(view));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkControls(window, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The view that takes a touch at this point: the topmost clickable one under it, as a window hands it on. */
    private static View taker(View view, int x, int y) {
        Rect rect = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = taker(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        return view.isClickable() || view instanceof AdapterView || view instanceof RecyclerView ? view : null;
    }

    private static boolean scrolled(View view) {
        for (Object v = view.getParent(); v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof AdapterView || v instanceof RecyclerView || v instanceof ViewPager
                    || v instanceof ScrollView || v instanceof HorizontalScrollView) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + id + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "");
    }
}
