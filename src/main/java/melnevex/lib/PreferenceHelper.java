/*
 * Hands out SharedPreferences files, all opened in private mode: the app's default file, one file
 * for issue data and one per user, plus two date helpers that pass straight through to other
 * classes.
 */
package melnevex.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * The preference files: the app's defaults, the issues' and one per user.
 */
public class PreferenceHelper {

    private static final String ISSUE_PREFERENCES = "issue_preferences";
    private static final String USER_PREFERENCES_PREFIX = "user_";

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getIssuePreferences(Context context) {
        return context.getSharedPreferences(ISSUE_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The preferences of one user. */
    public static SharedPreferences getPreferences(Context context, String userId) {
        // The file name is the prefix plus the id, so user "42" gets "user_42"; a null id gives
        // "user_null" by string concatenation.
        return context.getSharedPreferences(USER_PREFERENCES_PREFIX + userId, Context.MODE_PRIVATE);
    }

    /**
     * Opens the same file as getPreferences for the same id.
     */
    public static SharedPreferences getUserPreferences(Context context, String userId) {
        return getPreferences(context, userId);
    }

    public static String getCurrentDateString() {
        return DeviceIdHelper.currentTimeStamp();
    }

    public static Date parseDate(String text) {
        return DateParser.parse(text);
    }
}
