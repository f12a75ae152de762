/*
 * Debug settings screen. An activity with a back-arrow toolbar hosts SettingsFragment, which loads
 * its preferences from debug_preferences. Clicks on several preference keys open debug dialogs,
 * show a summary of the app configuration, or start SkillLaneActivityV2. One key ends the screen
 * through ResultCallback with RESULT_SETTINGS_CHANGED. SettingsHolder reports preference changes,
 * which switch HTTPS use in ApiUrls and can send the auto-download check again. onResume shows a
 * snackbar naming the build flavor.
 */
package melnevex.libv3.utilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import melnevex.lib.config.AppConfig;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.debug.dialog.ServiceUrlDialog;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.preferences.SettingsHolder;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.libv3.R;
import melnevex.libv3.dialog.CachePurchaseLogDialog;
import melnevex.libv3.dialog.ConsumableProductDialog;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.FragmentTabs;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set as the result only when the "pref_test_greelane" preference is clicked, through
     * ResultCallback.
     */
    public static final int RESULT_SETTINGS_CHANGED = 1244;

    /*
    Toolbar
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Toolbar
        Toolbar t = getToolbar();
        // getToolbar looks up R.id.toolbar, so the layout must contain it or t is null here.
        t.setTitle("Debug");
        t.setNavigationIcon(R.drawable.ic_navigation_back);
        t.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
        // Display the fragment as the main content.
        final ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSettingsDone() {
                SettingsActivity.this.setResult(RESULT_SETTINGS_CHANGED);
                SettingsActivity.this.finish();
            }
        };
        // The fragment is added only on first creation. After a recreation the restored fragment
        // never gets setCallback, so its callback is null and the greelane click does nothing.
        if (savedInstanceState == null) {
            SettingsFragment f = new SettingsFragment();
            f.setCallback(resultCallback);
            getFragmentManager().beginTransaction()
                .add(R.id.settings_container, f)
                .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Snackbar snackbar;
        // Flavor 0 shows the debug message; any other value shows the tester message.
        if (DebugSettings.BuildFlavor.getFlavor(this) == 0) {
            snackbar = Snackbar.make(findViewById(android.R.id.content), "This is DEBUG build (non-crashlytics)", Snackbar.LENGTH_LONG);
        } else {
            snackbar = Snackbar.make(findViewById(android.R.id.content), "This is Tester build (with-crashlytics)", Snackbar.LENGTH_LONG);
        }
        snackbar.show();
    }

    /**
     * Lets the fragment ask the activity to finish with a result without holding the activity
     * itself.
     */
    private interface ResultCallback {

        void onSettingsDone();
    }

    /**
     * Looks the toolbar up once, keeps it, and installs it as the support action bar when it is
     * found.
     */
    private Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        return toolbar;
    }

    /**
     * Static nested class, so the system can recreate the fragment through its no-argument
     * constructor.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        private ResultCallback callback;

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Preferences must be loaded before registerPreferenceClicks, because findPreference
            // finds nothing until then.
            addPreferences();
            registerPreferenceClicks();

            // Set the listener to watch for value changes.
            SettingsHolder.registerListener(getActivity(), this);
        }

        /**
         * Each key must exist in debug_preferences, since the result of findPreference is used
         * without a check. Only the app-info handler returns true; the others return false.
         */
        private void registerPreferenceClicks() {
            Preference preference = findPreference("pref_verify_appsettings");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showAppInfo();
                    return true;
                }
            });

            Preference inAppPreference = findPreference("pref_set_inapp_product_to_consumable");
            inAppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each debug dialog is shown on the activity's fragment manager with an empty
                    // tag.
                    new ConsumableProductDialog().show(SettingsFragment.this.getActivity().getFragmentManager(), "");
                    return false;
                }
            });

            Preference logPreference = findPreference("pref_show_cache_purchase_log");
            logPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new CachePurchaseLogDialog().show(SettingsFragment.this.getActivity().getFragmentManager(), "");
                    return false;
                }
            });
            findPreference("pref_switch_service_url").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new ServiceUrlDialog().show(SettingsFragment.this.getActivity().getFragmentManager(), "");
                    return false;
                }
            });

            findPreference("pref_test_greelane")
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Finishes the activity with RESULT_SETTINGS_CHANGED when a callback is
                        // set.
                        if (callback != null) {
                            callback.onSettingsDone();
                        }
                        return false;
                    }
                });
            findPreference("pref_test_skilllane")
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent i = new Intent(getActivity(), SkillLaneActivityV2.class);
                            startActivity(i);
                            return false;
                        }
                    });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes the listener registered in onCreate, so SettingsHolder stops notifying this
            // fragment once it is destroyed.
            SettingsHolder.unregisterListener(getActivity(), this);
        }

        private void addPreferences() {
            addPreferencesFromResource(R.xml.debug_preferences);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("pref_disable_https".equals(key)) {
                // The flag is inverted: a checked "disable https" sets useSecure to false. A
                // missing value reads as false, so useSecure stays true.
                ApiUrls.useSecure = !sharedPreferences.getBoolean("pref_disable_https", false);
            } else if ("pref_new_issue_frequency_checking".equals(key)) {
                // The checker action is sent only while auto-download is enabled, with
                // FragmentTabs.instance as the context.
                if (FragmentTabs.autoDownloadEnabled) {
                    AutoDownloadHelper.sendServiceAction(FragmentTabs.instance, AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER);
                }
            }
        }

        /**
         * Builds "NAME: value" lines separated by blank lines and shows them in a dialog with only
         * an OK label; the second button label is empty.
         */
        private void showAppInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("APPCODE: ")
                .append(AppConfig.appCode).append("\n\n");
            sb.append("BOOKSERVICE: ")
                .append(ApiUrls.getBookServiceUrl()).append("\n\n");
            sb.append("PAYMENTSERVICE: ")
                .append(ApiUrls.getCloudServiceUrl()).append("\n\n");
            sb.append("SHOPSERVICE: ")
                .append(ApiUrls.getStoreUrl()).append("\n\n");
            sb.append("SCHEME: ")
                .append(AppConfig.scheme).append("\n\n");
            sb.append("FLURRY_API_KEY: ")
                .append(AppConfig.flurryApiKey);
            // Appends a label when the analytics key equals one of five known values; any other
            // key gets none. The key must not be null, since equals is called on it.
            if (AppConfig.flurryApiKey.equals("FLURRY_API_KEY_PLACEHOLDER_1"))
                sb.append(" (ACME DEV)");
            else if (AppConfig.flurryApiKey.equals("FLURRY_API_KEY_PLACEHOLDER_2"))
                sb.append(" (GLOBEX DEV)");
            else if (AppConfig.flurryApiKey.equals("FLURRY_API_KEY_PLACEHOLDER_3"))
                sb.append(" (ACME PRODUCT)");
            else if (AppConfig.flurryApiKey.equals("FLURRY_API_KEY_PLACEHOLDER_4"))
                sb.append(" (GLOBEX PRODUCT)");
            else if (AppConfig.flurryApiKey.equals("FLURRY_API_KEY_PLACEHOLDER_5"))
                sb.append(" (INITECH PRODUCT)");
            sb.append("\n\n");
            // The Facebook app id comes from the string resource, not from AppConfig.
            sb.append("FACEBOOK_APPID: ")
                .append(getActivity().getResources().getString(R.string.facebook_app_id)).append("\n\n");
            ConfirmDialogs.show(
                getActivity(),
                false,
                getActivity().getResources().getString(R.string.app_settings_title),
                sb.toString(),
                getActivity().getResources().getString(R.string.ok),
                "",
                true,
                true,
                null,
                null
            );
        }

    }


}
