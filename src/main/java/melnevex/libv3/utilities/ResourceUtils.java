package melnevex.libv3.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import melnevex.lib.config.AppConfig;
import melnevex.libv3.ui.base.FragmentTabs;

/**
 * Resource lookups that fall back to the running main activity when the given context is null
 * (for example after a fragment was detached).
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static Resources getResources(Context context) {
        if (context == null) {
            context = FragmentTabs.instance;
        }
        return context.getResources();
    }

    public static String getString(Context context, int resId) {
        return getResources(context).getString(resId);
    }

    /**
     * The activity's resources in the app's language (AppConfig.LANGUAGE_CODE), whatever the
     * device locale is.
     */
    public static Resources getLocalizedResources(Activity activity) {
        Resources resources = getResources(activity);
        if (TextUtils.isEmpty(AppConfig.LANGUAGE_CODE)) {
            return resources;
        }
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(AppConfig.LANGUAGE_CODE));
        return activity.createConfigurationContext(configuration).getResources();
    }
}
