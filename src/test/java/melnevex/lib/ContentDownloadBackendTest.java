/*
 * Runs book downloads end to end under Robolectric. Before each test, setUp switches the Shop
 * helpers to their backend. Each test enqueues an EPUB or PDF task with the DownloadManager and
 * waits on a latch handed to Shop.listener. It then checks the task state and the files written.
 * tearDown calls Shop.downloadsEnd after every test.
 */
package melnevex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static melnevex.libv3.jobs.Shop.book;
import static melnevex.libv3.jobs.Shop.listener;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.libv3.jobs.Shop;

/**
 * An issue download asks the content service for the files of the format and fetches them from
 * the file host, both answered by the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadBackendTest {

    @Before
    public void setUp() {
        Shop.backend();
    }

    @After
    public void tearDown() {
        Shop.downloadsEnd();
    }

    @Test
    public void freeBookEpubIsDownloadedAsTheServiceNamesIt() throws Exception {
        // await returns false if 30 seconds pass without a count-down, which fails the assertTrue
        // below.
        CountDownLatch done = new CountDownLatch(1);
        EpubTask task = new EpubTask(RuntimeEnvironment.getApplication(), book("bk-1003"), listener(done));

        DownloadManager.getInstance().enqueue(new DownloadItem("bk-1003", ContentType.BOOK, task, ActiveFormat.Epub), false);

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(BaseIssueTask.State.Completed, task.getState());
        // The file named after the book code must be a zip whose first entry is mimetype, as EPUB
        // containers require.
        ZipInputStream epub = new ZipInputStream(new FileInputStream(new File(FormatFilePaths.getEpubPath("bk-1003", false), "bk-1003.epub")));
        try {
            ZipEntry first = epub.getNextEntry();
            assertEquals("mimetype", first.getName());
        } finally {
            epub.close();
        }
    }

    @Test
    public void freeBookPdfPagesAreDownloadedOneFileEach() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        PdfTask task = new PdfTask(0, RuntimeEnvironment.getApplication(), book("bk-1006"), listener(done), false);

        DownloadManager.getInstance().enqueue(new DownloadItem("bk-1006", ContentType.BOOK, task, ActiveFormat.PDF), false);

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(BaseIssueTask.State.Completed, task.getState());
        File firstPage = new File(FormatFilePaths.getPdfPath("bk-1006", false), "page_1.pdf");
        // Reads the first page file as ASCII only to check its %PDF header.
        assertTrue(new String(Files.readAllBytes(firstPage.toPath()), "US-ASCII").startsWith("%PDF"));
        // Loaded equal to total means every file the task counted arrived.
        assertEquals(task.getTotalCount(), task.getLoadedCount());
    }
}
