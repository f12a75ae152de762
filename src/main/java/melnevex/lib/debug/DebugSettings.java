/*
 * Works out at runtime whether the app is in debug, build or release mode, and keeps the fixed set
 * of per-service URL override entries that the debug dialog shows and edits. The debug mode is a
 * static flag set through setDebugEnabled. The build mode comes from the installed version name.
 * UrlStore builds its entries once, when the class loads, and saveDefaults writes them to
 * preferences as a single JSON map.
 */
package melnevex.lib.debug;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.HashMap;

import melnevex.lib.debug.dialog.model.DebugOverride;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.preferences.SettingsHolder;

public class DebugSettings {

    /**
     * Static and not persisted here, so it is false in every new process until setDebugEnabled is
     * called.
     */
    private static boolean enabled = false;

    public static void setDebugEnabled(boolean enabled) {
        DebugSettings.enabled = enabled;
    }

    public static class BuildFlavor {
        public static final int DEBUG = 0;
        public static final int BUILD = 1;
        public static final int RELEASE = 2;

        /**
         * Source-only retention means the marker is dropped at compile time; it only tags int
         * values that should be one of DEBUG, BUILD or RELEASE.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface BuildFlavorMarker { }

        // Debug when enabled at runtime, build when the version name contains "build", release otherwise.
        public static int getFlavor(Context context){
            // Debug mode takes precedence, so a build-named version still reports DEBUG while the
            // flag is on.
            return isDebugEnabled() ? DEBUG : isBuildVersion(context) ? BUILD : RELEASE;
        }

        private static boolean isDebugEnabled(){
            return enabled;
        }

        private static boolean isBuildVersion(Context context){
            try {
                // Lower-casing first makes the check case-insensitive, so "Build" or "BUILD"
                // anywhere in the version name gives BUILD.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                        .versionName.toLowerCase().contains("build");
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the version counts as a non-build version, which
                // gives RELEASE unless debug is enabled.
                return false;
            }
        }

        public static boolean isRelease(Context context){
            return getFlavor(context) == RELEASE;
        }
    }

    public static class UrlStore {
        /**
         * Each map key is the same string passed as the entry's key to its builder.
         * ServiceUrlDialog.resolveUrl switches on these same strings, and the dialog writes
         * changed entries back under that key.
         */
        private static final HashMap<String, DebugOverride> services = new HashMap<>();

        static {
            services.put("key_debug_url_account_service", new DebugOverride.Builder("Account Service", "key_debug_url_account_service").build());
            services.put("key_debug_url_catalog_service", new DebugOverride.Builder("Catalog Service", "key_debug_url_catalog_service").build());
            services.put("key_debug_url_shopv4_service", new DebugOverride.Builder("ShopV4 Service", "key_debug_url_shopv4_service").build());
            services.put("key_debug_url_userapi_service", new DebugOverride.Builder("UserApi Service", "key_debug_url_userapi_service").build());
            services.put("key_debug_url_userlibrary_service", new DebugOverride.Builder("UserLibrary Service", "key_debug_url_userlibrary_service").build());
            services.put("key_debug_url_store_service", new DebugOverride.Builder("Store Service", "key_debug_url_store_service").build());
            services.put("key_debug_url_bookservice_service", new DebugOverride.Builder("Book.asmx Service", "key_debug_url_bookservice_service").build());
            services.put("key_debug_url_messageapi_service", new DebugOverride.Builder("Message api Service", "key_debug_url_messageapi_service").build());
            services.put("key_debug_url_audiocatalog_service", new DebugOverride.Builder("Audio catalog Service", "key_debug_url_audiocatalog_service").build());
            services.put("key_debug_url_useraccountdetail_service", new DebugOverride.Builder("User account detail Service", "key_debug_url_useraccountdetail_service").build());
            services.put("key_debug_url_payment_redeem_googleplay", new DebugOverride.Builder("Redeem Payment Googleplay Service", "key_debug_url_payment_redeem_googleplay").build());
        }

        /**
         * Saving default debug url overrides.
         */
        public static void saveDefaults() {
            // Needs AppConfigHolder to hold a context already, because persist reads it.
            persist(services);
        }

        public static HashMap<String, DebugOverride> getEntries(){
            // Returns the live static map, so callers that change its entries change the defaults
            // for the whole process.
            return services;
        }

        private static void persist(HashMap<String, DebugOverride> map){
            String json = toJson(map);
            SettingsHolder.DebugUrlPreferences.save(AppConfigHolder.get().getContext(), json);
        }

        private static String toJson(HashMap<String, DebugOverride> map) {
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic value type, so Gson writes each value as a
            // DebugOverride.
            Type type = new TypeToken<HashMap<String, DebugOverride>>() {}.getType();
            return gson.toJson(map, type);
        }

    }

}
