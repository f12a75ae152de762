/*
 * Covers the library sync, PDF downloads run through DownloadManager, the download-queue dialog
 * and the storage-usage screen, checking results in files on disk, the user database and the shown
 * views. startSignedIn and syncLibrary prepare each test. downloadPdf enqueues a PdfIssueTask and
 * polls until its listener latch reaches zero. The queue tests hold one download with heldDownload
 * so that it stays the running item while others wait. That latch must be released at the end; the
 * first queue test does this in its finally block, together with Shop.downloadsEnd.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arasthel.asyncjob.AsyncJob;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.DownloadManager;
import melnevex.lib.PdfIssueTask;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.download.DownloadQueueDialog;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.storage.StorageUsageFragment;
import melnevex.lib.v3.storage.UsageViewHolder;
import melnevex.libv3.R;
import melnevex.libv3.test.AutoDownloadHelper;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.QuickSettingDialog;
import melnevex.libv3.utilities.LibraryManager;

/**
 * Storage: the synced library and a download into it, the download queue, the
 * storage-usage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    /** The tests of a class share one process, so the session of an earlier test is still open. */
    static FragmentTabs startSignedIn() {
        // Each test gets its own started shop, but it signs in only when no session remains,
        // reusing an earlier test's sign-in otherwise.
        FragmentTabs tabs = Shop.start();
        if (!ServiceLocator.getInstance().getSession().isLoggedIn()) {
            Shop.signIn(tabs, "reader@mail.example", "secret1");
        }
        return tabs;
    }

    /** The shelf's sync: the account's library from the backend into the user's database. */
    static void syncLibrary(FragmentTabs tabs) {
        // A one-element array lets the callback store its answer. null means no answer yet, which
        // the poll below relies on.
        final Boolean[] synced = {null};
        AutoDownloadHelper.syncLibraryFromServer(tabs, new AsyncJob.AsyncResultAction<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                synced[0] = result;
            }
        });
        // Waits up to six seconds (60 × 100 ms) for the callback.
        for (int i = 0; i < 60 && synced[0] == null; i++) {
            Shop.settle(100);
        }
        // Comparing with Boolean.TRUE fails both on a false result and on a timeout that leaves
        // null.
        assertEquals(Boolean.TRUE, synced[0]);
    }

    /** Downloads a library item's PDF as the shelf does and waits for the queue to finish it. */
    static BaseIssueTask downloadPdf(FragmentTabs tabs, UserLibraryInfo info) {
        // The latch goes to the listener from Shop.listener, and the poll ends once the listener
        // has counted it down.
        final CountDownLatch done = new CountDownLatch(1);
        PdfIssueTask task = new PdfIssueTask(ApiFactory.getInstance().getConfig().getPdfReaderConfig(), tabs, info, Shop.listener(done), false);
        // The item is keyed by the library item's own code and content type, so it matches what
        // the shelf enqueues for that item.
        DownloadManager.getInstance().enqueue(new DownloadItem(info.getIssueCode(), info.getContentType(), task, ActiveFormat.PDF), false);
        // Waits up to 30 seconds (300 × 100 ms) and returns the task even if unfinished, so
        // callers check its state themselves.
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            Shop.settle(100);
        }
        return task;
    }

    /**
     * Walks the view tree depth-first and adds every TextView's text, empty or hidden ones
     * included. The same list is returned so calls can be chained.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void syncedLibraryItemIsDownloadedIntoStorageAndReadBackFromTheDatabase() {
        FragmentTabs tabs = startSignedIn();

        syncLibrary(tabs);
        // The user database opened under 100001 is the one syncLibrary filled.
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(tabs, "100001");
        UserLibraryInfo book = db.getUserLibraryInfo("bk-1003");
        assertNotNull(book);
        BaseIssueTask task = downloadPdf(tabs, book);

        assertEquals(BaseIssueTask.State.Completed, task.getState());
        // The download must leave a non-empty page_1.pdf in the book's PDF folder.
        assertTrue(new File(FormatFilePaths.getPdfPath("bk-1003", false), "page_1.pdf").length() > 0);
        UserLibraryInfo stored = db.getUserLibraryInfo("bk-1003");
        assertEquals("Counting the Rain", stored.getName());
        // After the sync and the download the library holds four items.
        assertEquals(4, db.getAllUserLibraryInfoItems(false, false).size());
    }

    @Test
    public void theStorageEntryShowsTheDownloadAndItsSize() {
        FragmentTabs tabs = startSignedIn();
        syncLibrary(tabs);
        downloadPdf(tabs, OrmUserLibraryDatabaseManager.getInstance(tabs, "100001").getUserLibraryInfo("bk-1003"));
        // The folder size is taken before the screen opens, so the screen must show the size of
        // the files on disk.
        long size = LibraryManager.getInstance().getFolderSize(FormatFilePaths.getPdfPath("bk-1003", false));

        Shop.tapDrawer(tabs, 99042);
        Shop.settle(1500);

        StorageUsageFragment storage = Shop.fragment(tabs, StorageUsageFragment.class);
        UsageViewHolder row = row(storage, "Counting the Rain");
        // The same formatted size must appear in the book's row and among the screen's texts.
        assertEquals(Formatter.formatFileSize(tabs, size), row.getSizeText().getText().toString());
        assertTrue(texts(storage.getView(), new ArrayList<String>()).contains(Formatter.formatFileSize(tabs, size)));
    }

    @Test
    public void clearingOverTheLimitWithoutAskingKeepsPinnedDownloadsAndARowDeletesItsOwn() {
        FragmentTabs tabs = startSignedIn();
        syncLibrary(tabs);
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(tabs, "100001");
        downloadPdf(tabs, db.getUserLibraryInfo("bk-1003"));
        downloadPdf(tabs, db.getUserLibraryInfo("mg-home-2611"));
        Shop.tapDrawer(tabs, 99042);
        Shop.settle(1500);
        StorageUsageFragment storage = Shop.fragment(tabs, StorageUsageFragment.class);

        // Pinning the book is meant to protect it from the over-limit clearing below.
        row(storage, "Counting the Rain").getPinButton().performClick();
        // The second SeekBar is taken as the limit. setProgress does not call onStopTrackingTouch,
        // so the listener is called by hand to apply the limit of zero.
        SeekBar limit = Shop.findAll(storage.getView(), SeekBar.class, new ArrayList<SeekBar>()).get(1);
        limit.setProgress(0);
        Shadows.shadowOf(limit).getOnSeekBarChangeListener().onStopTrackingTouch(limit);
        Button clear = null;
        // The last button whose text is not X is kept as the clear button.
        for (Button button : Shop.findAll(storage.getView(), Button.class, new ArrayList<Button>())) {
            if (!"X".equals(button.getText().toString())) {
                clear = button;
            }
        }
        List<SwitchCompat> switches = Shop.findAll(storage.getView(), SwitchCompat.class, new ArrayList<SwitchCompat>());
        // Turning off the second switch is the "without asking" case named by the test, so
        // clearing runs without a prompt.
        switches.get(1).setChecked(false);
        clear.performClick();
        Shop.settle(1500);

        // Clearing over a limit of zero removes the unpinned magazine and keeps the pinned book.
        assertFalse(FormatFilePaths.getPdfPath("mg-home-2611", false).exists());
        assertTrue(FormatFilePaths.getPdfPath("bk-1003", false).exists());
        View empty = storage.getView().findViewById(R.id.storage_empty_text);
        // The empty text stays hidden while a row is still listed.
        assertEquals(View.GONE, empty.getVisibility());
        // Deleting a row asks first, naming the item's title in the message.
        row(storage, "Counting the Rain").getDeleteButton().performClick();
        assertEquals("Delete the downloaded files of Counting the Rain", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();
        assertFalse(FormatFilePaths.getPdfPath("bk-1003", false).exists());
        // With the book deleted, no usage items remain, and the empty text is now shown.
        assertEquals(0, LibraryManager.getInstance().getUsageItems().size());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Turning off the first switch must hide the row that holds the second switch.
        switches.get(0).setChecked(false);
        assertEquals(View.GONE, ((View) switches.get(1).getParent()).getVisibility());
    }

    @Test
    public void theQueueFromTheSettingsShowsDownloadsAndPausesAndRemovesThemAll() {
        FragmentTabs tabs = startSignedIn();
        syncLibrary(tabs);
        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(tabs, "100001");
        CountDownLatch release = new CountDownLatch(1);
        DownloadManager manager = DownloadManager.getInstance();
        try {
            // The held download is enqueued first, so it becomes the running one and the two PDF
            // items queue behind it.
            manager.enqueue(new DownloadItem("bk-1008", ContentType.BOOK, heldDownload(tabs, release), ActiveFormat.Epub), false);
            for (String code : new String[]{"bk-1003", "mg-home-2611"}) {
                UserLibraryInfo info = db.getUserLibraryInfo(code);
                manager.enqueue(new DownloadItem(code, info.getContentType(), new PdfIssueTask(null, tabs, info, null, false), ActiveFormat.PDF), false);
            }
            DownloadQueueDialog queue = openQueue(tabs);
            // The texts of the whole dialog are the failure message.
            assertTrue(texts(queue.getView(), new ArrayList<String>()).toString(), groups(queue).contains("Downloading (1) Queueing (2) Pause (0)"));

            queue.getView().findViewById(melnevex.lib.R.id.ci).performClick();
            confirm();
            assertEquals("Downloading (1) Queueing (0) Pause (2)", groups(queue));
            queue.getView().findViewById(melnevex.lib.R.id.kJ).performClick();
            confirm();
            assertEquals("Downloading (1) Queueing (0) Pause (0)", groups(queue));
            assertTrue(manager.getPausedItems().isEmpty());
        } finally {
            // Releasing the latch lets the held task's requestFiles return, so its thread does not
            // stay blocked after the test.
            release.countDown();
            Shop.downloadsEnd();
        }
    }

    @Test
    public void theOpenQueueStaysThroughAFinishedDownloadAndStartsTheNext() {
        FragmentTabs tabs = startSignedIn();
        syncLibrary(tabs);
        UserLibraryInfo info = OrmUserLibraryDatabaseManager.getInstance(tabs, "100001").getUserLibraryInfo("bk-1003");
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        DownloadManager manager = DownloadManager.getInstance();
        manager.enqueue(new DownloadItem("bk-1008", ContentType.BOOK, heldDownload(tabs, release), ActiveFormat.Epub), false);
        PdfIssueTask next = new PdfIssueTask(ApiFactory.getInstance().getConfig().getPdfReaderConfig(), tabs, info, Shop.listener(done), false);
        manager.enqueue(new DownloadItem("bk-1003", info.getContentType(), next, ActiveFormat.PDF), false);
        DownloadQueueDialog queue = openQueue(tabs);
        // One download is running (the held one) and bk-1003 waits behind it.
        assertEquals("Downloading (1) Queueing (1) Pause (0)", groups(queue));

        // Releasing lets the held task return an empty file list, after which the queue should
        // start bk-1003.
        release.countDown();
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            Shop.settle(100);
        }
        // The extra half second after bk-1003 finishes lets the open dialog refresh its groups.
        Shop.settle(500);

        assertEquals(BaseIssueTask.State.Completed, next.getState());
        // The queue dialog must still be open and resumed after the downloads finish.
        assertTrue(queue.isResumed());
        assertEquals("Downloading (0) Queueing (0) Pause (0)", groups(queue));
    }

    /** Drawer Settings -> Download Settings. */
    private static DownloadQueueDialog openQueue(FragmentTabs tabs) {
        Shop.tapDrawer(tabs, 99037);
        QuickSettingDialog settings = (QuickSettingDialog) tabs.getSupportFragmentManager().findFragmentByTag(QuickSettingDialog.QUICK_SETTING_TAG);
        ExpandableListView menu = (ExpandableListView) settings.getView().findViewById(R.id.expandable_list);
        // Group 1 must be expanded before its children have flat positions. Child 3 of group 1 is
        // converted to a flat list position and clicked with it as both position and id.
        menu.expandGroup(1);
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 3));
        menu.performItemClick(null, flat, flat);
        Shop.settle(1000);
        return Shop.fragment(tabs, DownloadQueueDialog.class);
    }

    /** A download whose file list is held back until released, so it stays the running one. */
    private static BaseIssueTask heldDownload(FragmentTabs tabs, final CountDownLatch release) {
        // The issue carries only its code, which is all this task needs for its target folder.
        MetaMagazineIssueInfo issue = new MetaMagazineIssueInfo();
        issue.setCode("bk-1008");
        return new BaseIssueTask(tabs, issue, null) {
            @Override
            public ActiveFormat getFormat() {
                return ActiveFormat.Epub;
            }

            @Override
            protected File getTargetDir() {
                return FormatFilePaths.getEpubPath("bk-1008", true);
            }

            @Override
            protected List<DownloadInfo> requestFiles() throws Exception {
                // Blocks the download until the test releases it, keeping this task the running
                // one. The empty list it then returns leaves nothing to fetch.
                release.await();
                return new ArrayList<DownloadInfo>();
            }
        };
    }

    /**
     * Builds each group header from the adapter and joins their text1 labels with single spaces,
     * for example "Downloading (1) Queueing (2) Pause (0)".
     */
    private static String groups(DownloadQueueDialog queue) {
        ExpandableListView list = Shop.find(queue.getView(), ExpandableListView.class);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            text.append(i == 0 ? "" : " ").append(((TextView) group.findViewById(android.R.id.text1)).getText());
        }
        return text.toString();
    }

    private static UsageViewHolder row(StorageUsageFragment storage, String title) {
        ListView list = (ListView) storage.getView().findViewById(R.id.storage_usage_list);
        // Starts after the list's header views. Each row view's tag is its UsageViewHolder, which
        // gives the title and buttons.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            UsageViewHolder row = (UsageViewHolder) list.getAdapter().getView(i, null, list).getTag();
            if (row.getTitleText().getText().toString().equals(title)) {
                return row;
            }
        }
        // The failure message lists every text on the screen, to show which titles were there
        // instead.
        throw new AssertionError("no row " + title + " in " + texts(storage.getView(), new ArrayList<String>()));
    }

    /**
     * Clicks the positive button of the latest dialog, then gives the action 1.5 seconds to
     * finish.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shop.settle(1500);
    }
}
