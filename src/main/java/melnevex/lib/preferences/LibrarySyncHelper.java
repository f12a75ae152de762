/*
 * Reads and writes library and content flags in the app's default shared preferences. When the
 * caller passes a null context, it falls back to the configured app context. Global flags use
 * fixed keys, while per-user choices append the user's key or id to a key prefix, so each user on
 * the device keeps separate values. The mature-content check combines the global under-age flag
 * with the user's own setting. The sort index goes through the generic save/load pair, which joins
 * key and user with an underscore.
 */
package melnevex.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The library and content settings, stored in the default preferences; the user's own choices
 * are kept per user.
 */
public class LibrarySyncHelper {

    private static final String KEY_LOGIN_REQUIRED = "login_required";
    /**
     * This is a prefix; the user's key is appended to make one key per user.
     */
    private static final String KEY_SYNC_ENABLED = "sync_enabled_";
    private static final String KEY_MATURE_CONTENT = "mature_content_";
    private static final String KEY_MATURE_WARNING = "mature_warning";
    private static final String KEY_UNDER_AGE = "under_age";
    private static final String KEY_INCLUDE_UNRELEASED = "include_unreleased";
    private static final String KEY_PROMPT = "prompt_enabled";
    private static final String KEY_PROMPT_SYNC = "prompt_sync_enabled";
    private static final String KEY_SYNC_REQUESTED = "sync_requested";
    private static final String KEY_LIBRARY_FLAGS = "library_flags";
    private static final String KEY_SORT_INDEX = "sort_index_";

    /**
     * A null context is allowed, and the user-keyed getters below pass null on purpose; the app
     * context from AppConfigHolder is then used instead.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : AppConfigHolder.getInstance().getContext());
    }

    private static UserSession currentUser() {
        return ServiceLocator.getInstance().getSession().getCurrentUser();
    }

    /**
     * The context is ignored; the answer comes from the session held by ServiceLocator.
     */
    public static boolean isLoggedIn(Context context) {
        return ServiceLocator.getInstance().getSession().isLoggedIn();
    }

    public static void setLoginRequired(Context context, boolean required) {
        getPreferences(context).edit().putBoolean(KEY_LOGIN_REQUIRED, required).apply();
    }

    public static String getCurrentUserId(Context context) {
        return currentUser().getUserId();
    }

    /** Whether the user syncs the library with other devices; on unless turned off, off for a guest (null). */
    public static boolean isSyncEnabled(UserSession user) {
        return user != null && getPreferences(null).getBoolean(KEY_SYNC_ENABLED + user.getUserKey(), true);
    }

    /**
     * Whether mature items are hidden from the user (the shop requests send it as hideMature): once
     * the age consent was declined, or when the user's own setting says so.
     */
    public static boolean getMatureContentSetting(UserSession user) {
        // The under-age flag wins over the user's setting: when it is set, mature items are hidden
        // even for a guest (null) or a user who stored false.
        return isUnderAge(null) || (user != null && getPreferences(null).getBoolean(KEY_MATURE_CONTENT + user.getUserKey(), false));
    }

    /** Whether mature items are hidden from the current user, in the library and the shop. */
    public static boolean isFilterEnabled(Context context) {
        return getMatureContentSetting(currentUser());
    }

    public static boolean isMatureWarningEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_MATURE_WARNING, true);
    }

    public static void setMatureWarningEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_MATURE_WARNING, enabled).apply();
    }

    public static boolean isUnderAge(Context context) {
        return getPreferences(context).getBoolean(KEY_UNDER_AGE, false);
    }

    public static void setUnderAge(Context context, boolean underAge) {
        getPreferences(context).edit().putBoolean(KEY_UNDER_AGE, underAge).apply();
    }

    public static boolean shouldIncludeUnreleased(Context context) {
        return getPreferences(context).getBoolean(KEY_INCLUDE_UNRELEASED, false);
    }

    public static void setPromptEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_PROMPT, enabled).apply();
    }

    public static boolean isPromptSyncEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PROMPT_SYNC, true);
    }

    public static void setPromptSyncEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_PROMPT_SYNC, enabled).apply();
    }

    public static void setSyncRequested(Context context, boolean requested) {
        getPreferences(context).edit().putBoolean(KEY_SYNC_REQUESTED, requested).apply();
    }

    /** The stored library flags masked with flag; 0 when that flag is not set. */
    public static int checkLibraryFlag(Context context, int flag) {
        // For example, stored flags 6 and flag 2 give 2, and flag 1 gives 0; with nothing stored
        // the flags read as 0, so every check gives 0.
        return getPreferences(context).getInt(KEY_LIBRARY_FLAGS, 0) & flag;
    }

    /**
     * Stores under key + "_" + userKey; through saveSortIndex, app code "X" and user "7" give
     * "sort_index_X_7".
     */
    public static void save(Context context, String key, String userKey, int value) {
        getPreferences(context).edit().putInt(key + "_" + userKey, value).apply();
    }

    public static int load(Context context, String key, String userKey) {
        // Returns 0 when nothing was saved for that key and user.
        return getPreferences(context).getInt(key + "_" + userKey, 0);
    }

    /**
     * The app code goes into the key prefix and save appends the user id, so each app and user
     * pair keeps its own sort index.
     */
    public static void saveSortIndex(Context context, String appCode, String userId, int sortIndex) {
        save(context, KEY_SORT_INDEX + appCode, userId, sortIndex);
    }

    public static int getSortIndex(Context context, String appCode, String userId) {
        return load(context, KEY_SORT_INDEX + appCode, userId);
    }
}
