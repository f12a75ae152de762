/*
 * Keeps one process-wide holder: init stores the application context, loads AppConfig from it and
 * hooks the activity lifecycle callbacks once, so the holder can follow the activity in front.
 * Most getters either read static AppConfig values, ask the ServiceLocator session for user data,
 * or return the holder itself or its shared request manager under other names. The request manager
 * and the image options are built on first request and then kept in the static holder.
 */
package melnevex.lib.v3.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.UserSession;

/**
 * The running app's configuration: the application context, the activity in front, the values of
 * AppConfig and the app-wide request manager. init(Context) must run when the application starts,
 * before any class that reads a value once when it loads (RequestFactory, CatalogRequestFactory,
 * ApiEndpoints, PurchaseManager).
 */
public class AppConfigHolder {

    private static AppConfigHolder instance;

    private Context context;
    private Activity currentActivity;
    private SpiceRequestManager spiceManager;
    private DisplayImageOptions displayImageOptions;
    /**
     * Set once the lifecycle callbacks are registered, so repeated init calls do not register them
     * twice.
     */
    private boolean tracking;

    public static synchronized void init(Context context) {
        AppConfigHolder holder = getInstance();
        // Falls back to the given context when it returns no application context.
        holder.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppConfig.init(holder.context);
        // Callbacks can only be registered on an Application; with any other context the front
        // activity is never tracked and getCurrentContext returns the stored context.
        if (holder.context instanceof Application && !holder.tracking) {
            holder.tracking = true;
            ((Application) holder.context).registerActivityLifecycleCallbacks(holder.activityTracker);
        }
    }

    public static synchronized AppConfigHolder getInstance() {
        // Created under the class lock, so concurrent first calls still share one holder.
        if (instance == null) instance = new AppConfigHolder();
        return instance;
    }

    public static AppConfigHolder get() {
        return getInstance();
    }

    public static AppConfigHolder getConfig() {
        return getInstance();
    }

    public static AppConfigHolder getAppConfig() {
        return getInstance();
    }

    public Context getContext() {
        return context;
    }

    /** The activity in front, or the application context when none is. */
    public Context getCurrentContext() {
        return currentActivity != null ? currentActivity : context;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getAppCode() {
        return AppConfig.appCode;
    }

    public String getAppId() {
        return AppConfig.appId;
    }

    /** The project is this app: its code is the app code. */
    public AppConfigHolder getProject() {
        return this;
    }

    public String getCode() {
        return getAppCode();
    }

    public String getAppName() {
        return AppConfig.appCode;
    }

    public String getScheme() {
        return AppConfig.scheme;
    }

    public String getUrlScheme() {
        return AppConfig.scheme;
    }

    public String getRestApiKey() {
        return AppConfig.APP_KEY;
    }

    public String getEnvironment() {
        return AppConfig.environment;
    }

    /** Name of the current user's preference file. */
    public String getPreferenceName() {
        // Reads the user ID from the current session on every call, so the name follows whichever
        // user is signed in.
        return ServiceLocator.getInstance().getSession().getUserId();
    }

    public String getAppVersion() {
        try {
            // versionName of this app's own package; null when the package manager cannot find it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The signed-in account, or null for a guest. */
    public UserSession getCurrentUser() {
        ServiceLocator locator = ServiceLocator.getInstance();
        // Only a logged-in session is asked for its account; a guest gets null.
        return locator.getSession().isLoggedIn() ? locator.getSession().getAccount() : null;
    }

    public UserSession getUserInfo() {
        return getCurrentUser();
    }

    public UserSession getAccount() {
        return getCurrentUser();
    }

    public UserSession getUserProfile() {
        return getCurrentUser();
    }

    /**
     * These accessors return this same holder, so code that calls any of them reaches the same
     * getters.
     */
    public AppConfigHolder getServices() {
        return this;
    }

    public AppConfigHolder getServiceManager() {
        return this;
    }

    public AppConfigHolder getSpiceHolder() {
        return this;
    }

    public AppConfigHolder getManager() {
        return this;
    }

    public AppConfigHolder getSession() {
        return this;
    }

    public AppConfigHolder getPurchaseConfig() {
        return this;
    }

    /** The Greelane reader takes its settings from this holder. */
    public AppConfigHolder getGreelaneConfig() {
        return this;
    }

    public AppConfigHolder getImageSettings() {
        return this;
    }

    /** The app-wide request manager, started on first use. */
    public synchronized SpiceRequestManager getSpiceManager() {
        // Built once with the RoboSpice service class and started with the stored application
        // context whenever it is found not running, so callers always get a started manager; init
        // must have run first so that context is set.
        if (spiceManager == null) {
            spiceManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
        }
        if (!spiceManager.isStarted()) {
            spiceManager.start(context);
        }
        return spiceManager;
    }

    public SpiceRequestManager getRequestManager() {
        return getSpiceManager();
    }

    public SpiceRequestManager getStoreCode() {
        return getSpiceManager();
    }

    public SpiceRequestManager getPartnerCode() {
        return getSpiceManager();
    }

    public SpiceRequestManager getStoreInfo() {
        return getSpiceManager();
    }

    public DisplayImageOptions getDisplayImageOptions() {
        if (displayImageOptions == null) {
            // Images are cached in memory and on disk; the options are built once and shared.
            displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        }
        return displayImageOptions;
    }

    /**
     * Follows the front activity: it is set on create and on resume, so the latest resumed one
     * wins, and it is not cleared on pause or stop.
     */
    private final Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the tracked activity itself is destroyed, so destroying an
            // activity in the background keeps the one in front.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    };
}
