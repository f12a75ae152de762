package melnevex.libv3.utilities;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Follows the touch gestures handed to it and tells the listener when a drag starts
 * (STATE_DRAGGING) and when a drag ends with the finger lifted (STATE_SETTLED). A cooldown keeps
 * the next reports back for a while; tracking can be switched off.
 */
public class TouchHelper {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLED = 2;

    public interface TouchListener {
        void onScrollStateChanged(int state);
    }

    private final TouchListener listener;
    private final int touchSlop;
    private boolean trackingEnabled = true;
    private long cooldownUntil;
    private float downY;
    private boolean dragging;

    public TouchHelper(Context context, TouchListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    /**
     * No state is reported for the next milliseconds.
     */
    public void setCooldown(int milliseconds) {
        cooldownUntil = SystemClock.uptimeMillis() + milliseconds;
    }

    public void handleTouchEvent(MotionEvent event) {
        if (!trackingEnabled) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    report(STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    report(STATE_SETTLED);
                }
                break;
            default:
                break;
        }
    }

    private void report(int state) {
        if (SystemClock.uptimeMillis() >= cooldownUntil) {
            listener.onScrollStateChanged(state);
        }
    }
}
