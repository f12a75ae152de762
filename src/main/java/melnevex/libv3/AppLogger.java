package melnevex.libv3;

import android.util.Log;

/**
 * Debug log of the background services.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
