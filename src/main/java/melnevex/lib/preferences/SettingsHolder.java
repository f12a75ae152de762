package melnevex.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import melnevex.lib.debug.dialog.model.DebugOverride;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The app's settings as the settings screens store them, in the default preferences.
 */
public class SettingsHolder {

    private static final String KEY_CHECK_FREQUENCY = "pref_new_issue_frequency_checking";
    private static final String KEY_DEBUG_URL_OVERRIDES = "pref_debug_url_overrides";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * How often new issues are checked for, in milliseconds; the setting holds minutes. Zero or
     * less means never.
     */
    public static long getAlarmInterval(Context context) {
        String minutes = getPreferences(context).getString(KEY_CHECK_FREQUENCY, "0");
        return Long.parseLong(minutes) * 60 * 1000;
    }

    public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The per-service URL overrides, kept as one JSON map.
     */
    public static class DebugUrlPreferences {

        /** The stored overrides by key; empty when none were stored. */
        public static HashMap<String, DebugOverride> load() {
            String json = getPreferences(AppConfigHolder.getInstance().getContext()).getString(KEY_DEBUG_URL_OVERRIDES, null);
            if (json == null) {
                return new HashMap<String, DebugOverride>();
            }
            return new Gson().fromJson(json, new TypeToken<HashMap<String, DebugOverride>>() {}.getType());
        }

        public static void save(Context context, String json) {
            getPreferences(context).edit().putString(KEY_DEBUG_URL_OVERRIDES, json).apply();
        }
    }

    /**
     * The overrides the service URLs are built with.
     */
    public static class DebugSettings {

        public static HashMap<String, DebugOverride> getUrlOverrides() {
            return DebugUrlPreferences.load();
        }
    }
}
