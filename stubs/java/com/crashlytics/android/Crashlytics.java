// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry serves and whose crash
// reporting service can't be reached here. Only setString: the key/value is written to the log instead of being
// attached to crash reports.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
