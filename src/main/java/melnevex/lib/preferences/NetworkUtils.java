package melnevex.lib.preferences;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;

/**
 * Connectivity checks and the values requests identify the device and content with.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }

    public static String getDeviceId() {
        return AppConfig.deviceId;
    }

    /** The name of a content type code, e.g. "BOOK" for 1. */
    public static String getContentTypeName(int contentType) {
        return ContentType.getContentTypeFromMagazineIssueType(contentType).name();
    }
}
