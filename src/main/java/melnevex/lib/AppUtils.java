package melnevex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import melnevex.lib.config.AppConfig;

/**
 * Small helpers: the device id, stream reading, phone numbers, the network type, restarting the
 * app and labelling the tabs of a tab strip.
 */
public class AppUtils {

    /** A mobile number: a leading 0, then 9 digits. */
    private static final Pattern MOBILE_NUMBER = Pattern.compile("0\\d{9}");

    public static String getDeviceId() {
        return AppConfig.deviceId;
    }

    public static String getMachineId() {
        return AppConfig.machineId;
    }

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        return readBytes(in);
    }

    /** Decodes Base64 data, URL-safe when urlSafe is set. */
    public static byte[] decodeBytes(byte[] data, boolean urlSafe) {
        return Base64.decode(data, urlSafe ? Base64.URL_SAFE : Base64.DEFAULT);
    }

    public static boolean isValidMobileNumber(String number) {
        return number != null && MOBILE_NUMBER.matcher(number).matches();
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Starts the app's launcher activity afresh and closes this one. */
    public static void restartApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /** Tags each tab with the entry of the same index. */
    public static void setupTabTags(ViewPager pager, List<String> tags, PagerSlidingTabStrip tabStrip) {
        ViewGroup tabs = (ViewGroup) tabStrip.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount() && i < tags.size(); i++) {
            tabs.getChildAt(i).setTag(tags.get(i));
        }
    }

    /** Adds the entry of the same index as a second line under each tab's title. */
    public static void setupTabSubtitles(ViewPager pager, List<String> subtitles, PagerSlidingTabStrip tabStrip) {
        ViewGroup tabs = (ViewGroup) tabStrip.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount() && i < subtitles.size(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setText(pager.getAdapter().getPageTitle(i) + "\n" + subtitles.get(i));
            }
        }
    }

    public static void setupPageHeaders(ViewPager pager, List<String> headers, PagerSlidingTabStrip tabStrip) {
        setupTabSubtitles(pager, headers, tabStrip);
    }

    public static void setTabMenu(ViewPager pager, List<String> subtitles, PagerSlidingTabStrip tabStrip) {
        setupTabSubtitles(pager, subtitles, tabStrip);
    }
}
