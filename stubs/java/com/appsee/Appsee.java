// Stand-in for Appsee (com.appsee:appsee-android), which no registry serves and whose analytics service can't
// be reached here. Only the members the app calls: events and screens are written to the log.
package com.appsee;

import android.util.Log;

import java.util.Map;

public class Appsee {

    private static final String TAG = "Appsee";

    public static void addEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public static void addEvent(String eventName, Map<String, Object> properties) {
        Log.d(TAG, "event " + eventName + " " + properties);
    }

    public static void startScreen(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }
}
