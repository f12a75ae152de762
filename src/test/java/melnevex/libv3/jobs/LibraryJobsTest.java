/*
 * Drives a signed-in user's library in Robolectric from the shelf to the reader. The two tap
 * methods sign in and sync through LibraryShelfJobsTest's helpers, then click a title's grid cell.
 * The reader method polls the application for the activity the click started, checks that it is
 * ReaderActivity and builds it to collect the texts on its screen. Tests assert on those texts
 * after driving the format picker dialog, calling the library manager with the detail-page flag,
 * or revising a book through BackendServer and accepting the new-version dialog.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.download.DownloadCallback;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.reader.ReaderActivity;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.utilities.LibraryManager;

/**
 * Library jobs: a tap on a book of one's library downloads it and opens it in the reader,
 * as a signed-in user gets there from FragmentTabs: the drawer's profile block, then "Library".
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /** Signs in, opens the library from the drawer and taps the book's cell on the shelf. */
    private static LibraryShelfFragment tap(String title) {
        // Each call signs in and syncs afresh on a new FragmentTabs from Shop.start, so a test
        // starts from a shelf already filled from the server.
        LibraryShelfFragment shelf = LibraryShelfJobsTest.openSyncedShelf(Shop.start(), "books@mail.example", "secret8");
        tap(shelf, title);
        return shelf;
    }

    private static void tap(LibraryShelfFragment shelf, String title) {
        // cell looks the title up among the laid-out grid children. For an absent title that index
        // is -1, getChildAt gives null, and the click fails the test.
        LibraryShelfJobsTest.cell(shelf, title).performClick();
        // Lets the click's follow-up work, such as a picker dialog or a started activity, run
        // before the caller looks for it.
        Shop.settle(500);
    }

    /** Waits for the download to start the reader and opens it: the texts it shows. */
    static List<String> reader() {
        Intent intent = null;
        // Polls at most 60 times with settle(250) between tries and stops at the first intent.
        // getNextStartedActivity hands each started intent out once, so a second call to reader
        // waits for a new start.
        for (int i = 0; i < 60 && intent == null; i++) {
            Shop.settle(250);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("reader not started", intent);
        // Shop.downloadsEnd runs only once the start is seen and before the reader is built from
        // the intent.
        Shop.downloadsEnd();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume so its views exist before
        // their texts are read.
        Activity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        return Shop.texts(reader.getWindow().getDecorView(), new ArrayList<String>());
    }

    @Test
    public void aTapOnANeverOpenedPdfBookDownloadsItAndTheReaderShowsItsPages() {
        tap("Counting the Rain");
        List<String> texts = reader();
        // The whole text list is the failure message, so a miss shows what the reader did show.
        assertTrue(texts.toString(), texts.contains("8 pages") && texts.contains("Page 1 (1/8)"));
    }

    @Test
    public void aTapOnANeverOpenedEpubBookDownloadsItAndTheReaderShowsItsChapters() {
        tap("Letters to June");
        List<String> texts = reader();
        assertTrue(texts.toString(), texts.contains("Letters to June") && texts.contains("1 chapter"));
    }

    @Test
    public void aTitleInBothFormatsOpensInTheFormatChosen() {
        tap("Maps of Nowhere");
        // A title held in two formats answers the tap with a list dialog rather than a started
        // activity.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Shop.tapText(Shop.find(picker.getWindow().getDecorView(), ListView.class), "ePub");
        List<String> texts = reader();
        assertTrue(texts.toString(), texts.contains("Maps of Nowhere") && texts.contains("1 chapter"));

        // from its detail page the choice is not stored: PDF, never downloaded, is told as such
        UserLibraryInfo info = OrmUserLibraryDatabaseManager.getInstance(RuntimeEnvironment.getApplication(),
                ApiFactory.getInstance().getUserApi().getUserId()).getUserLibraryInfoByIssueCode("bk-1008");
        // The flag is set on the loaded row before the manager is called, so the choice made below
        // goes through the detail-page path.
        info.setIsViewFromDetailPage(true);
        final List<String> told = new ArrayList<String>();
        // Only onFormatNotDownloaded records anything. isDownloadRequested is true and
        // prepareDownload is false, so any other outcome leaves the list empty.
        LibraryManager.getLibraryManager().downloadWithFormatChoice(new DownloadCallback() {
            public boolean isDownloadRequested() { return true; }
            public boolean prepareDownload() { return false; }
            public void onDownloadUpdated() { }
            public void onFormatNotDownloaded() { told.add("not downloaded"); }
            public void setFormat(ActiveFormat format) { }
        }, info, null);
        Shop.settle(500);
        // The manager's call shows a new picker, which is read again rather than reusing the first
        // one.
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Shop.tapText(Shop.find(picker.getWindow().getDecorView(), ListView.class), "PDF");
        // Exactly one "not downloaded" notice must be recorded: none means the PDF was treated as
        // present, and two means it was reported twice.
        assertEquals(Arrays.asList("not downloaded"), told);
    }

    @Test
    public void aBookWhoseContentChangedAsksAndOpensTheNewVersion() {
        // The shelf is kept so the same fragment can be refreshed and tapped again after the
        // revision.
        LibraryShelfFragment shelf = tap("Free Guide to Saving");
        assertTrue(reader().contains("6 pages"));

        // Revises the book that opened with 6 pages; after the refresh and the accepted dialog,
        // the reader must show 9 pages.
        BackendServer.revise("bk-1006", 9);
        shelf.onRefreshRequested(true);
        Shop.settle(3000);
        tap(shelf, "Free Guide to Saving");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Shop.texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("New Version Available"));
        // The positive button accepts the new version, and the download it starts opens the reader
        // that reader() waits for.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> texts = reader();
        assertTrue(texts.toString(), texts.contains("9 pages"));
    }
}
