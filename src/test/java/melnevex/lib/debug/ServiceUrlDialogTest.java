/*
 * Opens ServiceUrlDialog in a Robolectric activity before each test. Each test then flips one of
 * the dialog's header switches and reads service URLs back through ApiUrls. Each override entry is
 * first set to production over HTTPS, so every test starts from the same switch state.
 */
package melnevex.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import melnevex.lib.AppResources;
import melnevex.lib.R;
import melnevex.lib.debug.dialog.ServiceUrlDialog;
import melnevex.lib.debug.dialog.model.DebugOverride;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The staging switch of the service URL dialog is saved in the settings and read back by ApiUrls
 * when it builds a service URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceUrlDialogTest {

    private Activity activity;
    private ServiceUrlDialog dialog;

    @Before
    public void showDialog() {
        AppConfigHolder.init(RuntimeEnvironment.getApplication());
        // The dialog starts from these shared default entries, which keep their switches
        // between tests of one run.
        for (DebugOverride entry : DebugSettings.UrlStore.getEntries().values()) {
            entry.setProduction(true);
            entry.setHttps(true);
        }
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // Set before setup() so the theme applies when the activity is created.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        dialog = new ServiceUrlDialog();
        dialog.show(activity.getFragmentManager(), "service_url");
        // Runs the fragment transaction that show() posted, so the dialog is showing and getDialog
        // returns it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SwitchCompat headerSwitch(int id) {
        return (SwitchCompat) dialog.getDialog().findViewById(id);
    }

    @Test
    public void stagingSwitchIsSavedAndUsedByApiUrls() {
        // With every entry on production, the user service URL equals the Me user URL.
        assertEquals(ApiUrls.getMeUserUrl(), ApiUrls.getUserServiceUrl());

        // setChecked calls the switch's change listener at once, so the URLs can be read without
        // idling the looper.
        headerSwitch(AppResources.Id.switch_all_production).setChecked(false);

        // Turning production off moves each service, here user and catalog, to its dev host over
        // http.
        assertEquals("http://user-dev.example/", ApiUrls.getUserServiceUrl());
        assertEquals("http://catalog-dev.example/", ApiUrls.getCatalogServiceUrl());
    }

    @Test
    public void httpsSwitchTurnsProductionUrlsToHttp() {
        headerSwitch(AppResources.Id.switch_all_https).setChecked(false);

        // Turning HTTPS off keeps the production host but changes the scheme to http.
        assertEquals("http://user.example/", ApiUrls.getUserServiceUrl());
    }
}
