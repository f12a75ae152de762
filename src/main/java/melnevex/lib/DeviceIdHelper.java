package melnevex.lib;

import android.content.Context;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import melnevex.lib.config.AppConfig;

/**
 * Time stamps, the device id and screen sizes.
 */
public class DeviceIdHelper {

    /** The current time as a UTC time stamp. */
    public static String currentTimeStamp() {
        return DateParser.format(new Date());
    }

    /** The time offsetMillis from now as a UTC time stamp. */
    public static String offsetTimeStamp(long offsetMillis) {
        return DateParser.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    public static String getTimestamp() {
        return currentTimeStamp();
    }

    public static String getCurrentTimeStamp() {
        return currentTimeStamp();
    }

    public static String newTimestamp() {
        return currentTimeStamp();
    }

    /** The local time in the form bookmarks are synced with. */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Null when the text does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDeviceId() {
        return AppConfig.deviceId;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A pixel size scaled from the screen's density to the baseline density. */
    public static int normalizeSize(int px, Context context) {
        return Math.round(px * DisplayMetrics.DENSITY_DEFAULT / (float) context.getResources().getDisplayMetrics().densityDpi);
    }
}
