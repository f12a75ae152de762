/*
 * Holds configuration in static fields that init fills by looking up string and bool resources by
 * name, plus the device's Android id. Several fields are second names that init copies in the same
 * pass. The helpers read the default shared preferences or the connectivity service. The
 * directory, setLoggedIn and isOffline helpers use the context saved by init, so init must run
 * first. getInstance lazily creates one AppConfig whose instance getters only return static
 * values.
 */
package melnevex.lib.config;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.octo.android.robospice.persistence.DurationInMillis;

import java.util.Comparator;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;

/**
 * The app's configuration. Every value is read once from the app's resources by init(Context),
 * which AppConfigHolder.init calls when the application starts; nothing here holds a value of its
 * own before that.
 */
public class AppConfig {

    /**
     * These are keys in the default shared preferences; logged_in is only written here and
     * free_mode is only read.
     */
    private static final String PREF_LOGGED_IN = "logged_in";
    private static final String PREF_FREE_MODE = "free_mode";

    public static String appCode;
    /**
     * Paired names such as appCode and APP_CODE are assigned together only in init and are
     * separate fields afterwards, so writing one later does not change the other.
     */
    public static String APP_CODE;
    public static String appId;
    public static String appMode;
    public static String appToken;
    public static String scheme;
    public static String urlScheme;
    public static String paymentMethod;
    public static String clientId;
    public static String merchantId;
    public static String flurryApiKey;
    public static String analyticsKey;
    public static String LANGUAGE;
    public static String LANGUAGE_CODE;
    public static String APP_TYPE;
    public static String APP_KEY;
    public static String SKILL_LANE;
    public static String SKILL_LANE_CHANNEL;
    public static String ALL_LIBRARY_TYPE;
    public static String audioWidgetId;
    public static String audioWidgetLink;
    public static String environment;

    /** The id this device registers with; the same value under both names. */
    public static String deviceId;
    public static String machineId;

    /**
     * isTablet, IS_TABLET, isTwoPane and twoColumns all take the single is_tablet flag in init.
     */
    public static boolean isTablet;
    public static boolean IS_TABLET;
    public static boolean isTwoPane;
    public static boolean twoColumns;
    public static boolean viewTrackingEnabled;
    public static boolean useInAppSupport;
    public static boolean useDefaultDialogStyle;
    public static boolean useFeatureLayout;
    public static boolean FEATURE_LAYOUT;
    public static boolean USE_SHOP_TAB;
    public static boolean centeredLoginLayout;
    public static boolean reviewEnabled;
    public static boolean cartSyncEnabled;

    /** Name of the signed-in user, as last loaded. */
    public static String firstName;
    public static String lastName;

    /**
     * init never touches these flags or the name fields, so they keep Java defaults (false, null)
     * until other code writes them.
     */
    public static boolean promotionRedeemed;
    public static boolean hasRedeemed;
    public static boolean purchasesChanged;
    public static boolean purchaseUpdated;

    /**
     * Saved by init; the directory, setLoggedIn and isOffline helpers dereference it, so they need
     * init to have run.
     */
    private static Context appContext;
    private static String priceSuffix;
    private static AppConfig instance;

    public static class CacheMode {
        public static final long DEFAULT = DurationInMillis.ONE_HOUR;
    }

    public static class CacheDuration {
        /** Always asked again (a posted chat line is seen at once); the answer is kept under its key. */
        public static final long DEFAULT = DurationInMillis.ALWAYS_EXPIRED;
        /** A cached result is used whatever its age. */
        public static final long CACHE_FIRST = DurationInMillis.ALWAYS_RETURNED;
        /** How often download progress is polled. */
        public static final long PROGRESS_INTERVAL = DurationInMillis.ONE_SECOND;
    }

    public static class ItemComparator {
        /**
         * Orders names without regard to case. String.valueOf turns a null name into the text
         * null, which then sorts among names starting with n.
         */
        public static final Comparator<AudioBookInfo> DEFAULT = new Comparator<AudioBookInfo>() {
            @Override
            public int compare(AudioBookInfo lhs, AudioBookInfo rhs) {
                return String.valueOf(lhs.getName()).compareToIgnoreCase(String.valueOf(rhs.getName()));
            }
        };
    }

    public static void init(Context context) {
        // The application context is kept when available, so the saved reference is not tied to an
        // activity; the passed context is used only if it has none.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Resources res = appContext.getResources();
        String pkg = appContext.getPackageName();

        appCode = string(res, pkg, "app_code");
        APP_CODE = appCode;
        appId = string(res, pkg, "app_id");
        appMode = string(res, pkg, "app_mode");
        appToken = string(res, pkg, "app_token");
        scheme = string(res, pkg, "app_scheme");
        urlScheme = scheme;
        paymentMethod = string(res, pkg, "payment_method");
        clientId = string(res, pkg, "client_id");
        merchantId = string(res, pkg, "merchant_id");
        flurryApiKey = string(res, pkg, "flurry_api_key");
        analyticsKey = string(res, pkg, "analytics_key");
        LANGUAGE = string(res, pkg, "app_language");
        LANGUAGE_CODE = string(res, pkg, "app_language_code");
        APP_TYPE = string(res, pkg, "app_type");
        APP_KEY = string(res, pkg, "app_key");
        SKILL_LANE = string(res, pkg, "skill_lane");
        SKILL_LANE_CHANNEL = string(res, pkg, "skill_lane_channel");
        ALL_LIBRARY_TYPE = string(res, pkg, "all_library_type");
        audioWidgetId = string(res, pkg, "audio_widget_id");
        audioWidgetLink = string(res, pkg, "audio_widget_link");
        environment = string(res, pkg, "app_environment");
        priceSuffix = string(res, pkg, "price_suffix");

        viewTrackingEnabled = bool(res, pkg, "view_tracking_enabled");
        useInAppSupport = bool(res, pkg, "use_in_app_support");
        useDefaultDialogStyle = bool(res, pkg, "use_default_dialog_style");
        useFeatureLayout = bool(res, pkg, "feature_layout");
        FEATURE_LAYOUT = useFeatureLayout;
        USE_SHOP_TAB = bool(res, pkg, "use_shop_tab");
        centeredLoginLayout = bool(res, pkg, "centered_login_layout");
        reviewEnabled = bool(res, pkg, "review_enabled");
        cartSyncEnabled = bool(res, pkg, "cart_sync_enabled");

        isTablet = bool(res, pkg, "is_tablet");
        IS_TABLET = isTablet;
        isTwoPane = isTablet;
        twoColumns = isTablet;

        deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        machineId = deviceId;
    }

    /** A value the resources don't define stays null. */
    private static String string(Resources res, String pkg, String name) {
        // getIdentifier returns 0 when the package has no resource of that name and type, which is
        // the case mapped to null; for example, a missing flurry_api_key leaves flurryApiKey null.
        int id = res.getIdentifier(name, "string", pkg);
        return id == 0 ? null : res.getString(id);
    }

    /** A flag the resources don't define is off. */
    private static boolean bool(Resources res, String pkg, String name) {
        int id = res.getIdentifier(name, "bool", pkg);
        // The id check short-circuits, so getBoolean is never called for an undefined flag.
        return id != 0 && res.getBoolean(id);
    }

    public static AppConfig getInstance() {
        // Created on the first call. Since the getters only read static fields, any instance
        // reports the same values.
        if (instance == null) instance = new AppConfig();
        return instance;
    }

    public String getApiKey() {
        return APP_KEY;
    }

    public String getAppCode() {
        return appCode;
    }

    /** Where the user and token files are kept. */
    public static String getStorageDir() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    /** Where downloaded library data is kept. */
    public static String getDataDirectory() {
        // getDir creates the app-private data directory if it is missing.
        return appContext.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static void setLoggedIn(boolean loggedIn) {
        // apply writes in the background; a read right after sees the new value in memory while
        // the disk write may still be pending.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean(PREF_LOGGED_IN, loggedIn).apply();
    }

    public static boolean isFreeMode(Context context, boolean defaultValue) {
        // Reads through the given context rather than the saved one, so it works before init.
        // defaultValue comes back when the flag was never stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_FREE_MODE, defaultValue);
    }

    public static String getPriceSuffix() {
        return priceSuffix;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * With allowConnecting, a network that is still connecting counts as online.
     */
    public static boolean isOnline(Context context, boolean allowConnecting) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // For example, a Wi-Fi link that is still getting an address counts as online with
        // allowConnecting true and as offline with it false.
        return info != null && (allowConnecting ? info.isConnectedOrConnecting() : info.isConnected());
    }

    public static boolean isOffline() {
        // Counts only a completed connection, never a connecting one.
        return !isOnline(appContext);
    }
}
