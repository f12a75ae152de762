package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import melnevex.lib.DownloadManager;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.libv3.test.AutoDownloadService;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.SettingsActivity;

/**
 * A tester's check frequency set in the debug settings schedules the new-issue check, which
 * syncs the library and gives notice of the one magazine group with an issue to download. The
 * download action the notice is meant to send fetches the group's newest issue only. (The notice's
 * own PendingIntent matches the alarm's, request code 0 without FLAG_UPDATE_CURRENT, so on a device
 * it keeps the checker's extra.)
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadJobsTest {

    @Test
    public void aCheckFrequencySchedulesTheNewIssueCheckWhoseDownloadFetchesTheNewestIssue() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "issues@mail.example", "secret5");
        Shop.tapDrawer(tabs, 99019);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, Shadows.shadowOf(tabs).getNextStartedActivity()).setup().get();
        PreferenceFragment preferences = (PreferenceFragment) settings.getFragmentManager().findFragmentById(melnevex.libv3.R.id.settings_container);
        ((ListPreference) preferences.findPreference("pref_new_issue_frequency_checking")).setValue("15");

        AlarmManager alarms = (AlarmManager) tabs.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        runService(Shadows.shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notices = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = Shadows.shadowOf(notices).getNotification(AutoDownloadService.NOTICE_ID);
        assertEquals("there is 1 issues to update", Shadows.shadowOf(notice).getContentText().toString());

        runService(new Intent(tabs, AutoDownloadService.class).putExtra(AutoDownloadService.ServiceAction.OPERATE_AUTO_DOWNLOAD.getActionName(), true));
        File issue = FormatFilePaths.getPdfPath("mg-home-2612", false);
        for (int i = 0; i < 150 && !(issue.exists() && DownloadManager.getInstance().getQueue().isEmpty()); i++) {
            Shop.settle(100);
        }
        assertTrue(Arrays.toString(issue.getParentFile().list()), issue.exists() && issue.list().length > 0);
        assertFalse(FormatFilePaths.getPdfPath("mg-home-2611", false).exists());
    }

    private static void runService(Intent intent) {
        Robolectric.buildService(AutoDownloadService.class, intent).create().startCommand(0, 1);
        Shop.settle(3000);
    }
}
