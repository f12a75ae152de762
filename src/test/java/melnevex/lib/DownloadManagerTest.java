/*
 * Tests DownloadManager's queue against an in-process HTTP server. setUp fills a 300 KiB body from
 * a fixed seed and serves it only for paths ending in /issue.epub. Each test builds EpubTask
 * subclasses whose requestFiles returns one URL on that server, or blocks on a latch. It enqueues
 * them and waits on the Listener's latch before checking state, files and progress. waitUntilIdle
 * polls the manager and runs the main looper until no item is current.
 */
package melnevex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;

/**
 * Downloads through the queue from a file server on 127.0.0.1. The file URL is handed to the task
 * by the test in place of the content service's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Started in setUp and stopped in tearDown. A task reads its port when it is asked for its
     * files.
     */
    private HttpServer server;
    /**
     * These bytes are served for /issue.epub and are also the expected file contents in the
     * success test.
     */
    private final byte[] body = new byte[300 * 1024];

    @Before
    public void setUp() throws IOException {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only paths ending in /issue.epub succeed. /files/gone.epub gets a 404, and a
                // length of -1 means no body follows.
                boolean known = exchange.getRequestURI().getPath().endsWith("/issue.epub");
                exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
                if (known) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                // Closing the exchange ends the response in both branches.
                exchange.close();
            }
        });
        server.start();
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void queuedIssueIsDownloadedIntoItsFormatFolder() throws Exception {
        Listener listener = new Listener();
        BaseIssueTask task = newTask("B100", "/files/issue.epub", listener);

        DownloadManager.getInstance().enqueue(new DownloadItem("B100", ContentType.BOOK, task, ActiveFormat.Epub), false);

        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertEquals(BaseIssueTask.State.Completed, task.getState());
        // The last event must be the completion message built from the issue code and format.
        assertEquals("completed B100 Epub", listener.events.get(listener.events.size() - 1));
        File file = new File(FormatFilePaths.getEpubPath("B100", false), "issue.epub");
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        // One file was requested and one was loaded, with progress at 100 percent.
        assertEquals(1, task.getLoadedCount());
        assertEquals(100, task.getDownloadState().getCurrentContentPercent());
        assertTrue(task.getDownloadState().isDownloadedContent());
        // The queue is checked only once the manager has no current item, so the finished item has
        // had time to leave it.
        waitUntilIdle();
        assertTrue(DownloadManager.getInstance().getQueue().isEmpty());
    }

    @Test
    public void missingFileFailsTheTaskAndLeavesNoPartialFile() throws Exception {
        Listener listener = new Listener();
        BaseIssueTask task = newTask("B200", "/files/gone.epub", listener);

        DownloadManager.getInstance().enqueue(new DownloadItem("B200", ContentType.BOOK, task, ActiveFormat.Epub), false);

        assertTrue(listener.done.await(20, TimeUnit.SECONDS));
        assertEquals(BaseIssueTask.State.Failed, task.getState());
        assertTrue(listener.events.contains("failed"));
        // This is the same folder call getTargetDir makes. list() gives null for a missing folder,
        // so the test expects the folder to exist with no file left in it after the 404.
        assertEquals(0, FormatFilePaths.getEpubPath("B200", true).list().length);
        waitUntilIdle();
    }

    @Test
    public void sameDownloadIsQueuedOnceAndPausedWaitingItemLeavesTheQueue() throws Exception {
        // Held until after the pause, so B300 occupies the manager while B301 waits behind it.
        CountDownLatch release = new CountDownLatch(1);
        BaseIssueTask blocker = newBlockingTask("B300", release);
        BaseIssueTask waiting = newTask("B301", "/files/issue.epub", new Listener());
        DownloadManager manager = DownloadManager.getInstance();

        manager.enqueue(new DownloadItem("B300", ContentType.BOOK, blocker, ActiveFormat.Epub), false);
        manager.enqueue(new DownloadItem("B301", ContentType.BOOK, waiting, ActiveFormat.Epub), false);
        // Enqueuing the same item a second time adds no entry, so the queue holds two.
        manager.enqueue(new DownloadItem("B301", ContentType.BOOK, waiting, ActiveFormat.Epub), false);
        assertEquals(2, manager.getQueue().size());
        // The check compares code and format, so the same code in PDF is not counted.
        assertTrue(manager.isDownloading(new DownloadItem("B301", ActiveFormat.Epub)));
        assertFalse(manager.isDownloading(new DownloadItem("B301", ActiveFormat.PDF)));

        // B301 is paused while still waiting, before the blocker is released.
        manager.pause(new DownloadItem("B301", ActiveFormat.Epub), false);
        release.countDown();
        waitUntilIdle();

        // The paused item is kept apart from the queue, and its file is not written.
        assertEquals(1, manager.getPausedItems().size());
        assertEquals(BaseIssueTask.State.Paused, waiting.getState());
        assertFalse(new File(FormatFilePaths.getEpubPath("B301", false), "issue.epub").exists());
        // removeAll also clears paused items.
        manager.removeAll();
        assertTrue(manager.getPausedItems().isEmpty());
    }

    private BaseIssueTask newTask(String code, String path, DownloadStyle listener) {
        return newTask(issue(code), path, listener);
    }

    /**
     * Overrides requestFiles to skip the content service and return one DownloadInfo pointing at
     * the local server.
     */
    private BaseIssueTask newTask(DownloadState issue, final String path, DownloadStyle listener) {
        return new EpubTask(issue, listener) {
            @Override
            protected List<DownloadInfo> requestFiles() {
                DownloadInfo info = new DownloadInfo(getIssue().getIssueCode());
                info.setFileUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
                List<DownloadInfo> files = new ArrayList<>();
                files.add(info);
                return files;
            }
        };
    }

    /**
     * requestFiles waits up to 20 seconds for the latch and then returns no files. This task has
     * no listener.
     */
    private BaseIssueTask newBlockingTask(String code, final CountDownLatch release) {
        return new EpubTask(issue(code), null) {
            @Override
            protected List<DownloadInfo> requestFiles() throws Exception {
                release.await(20, TimeUnit.SECONDS);
                return new ArrayList<>();
            }
        };
    }

    /** A task of an issue's EPUB; each test gives its files. */
    private abstract static class EpubTask extends BaseIssueTask {
        EpubTask(DownloadState issue, DownloadStyle listener) {
            super(RuntimeEnvironment.getApplication(), issue, listener);
        }

        @Override
        public ActiveFormat getFormat() {
            return ActiveFormat.Epub;
        }

        @Override
        protected File getTargetDir() {
            return FormatFilePaths.getEpubPath(getIssue().getIssueCode(), true);
        }
    }

    private static MetaMagazineIssueInfo issue(String code) {
        MetaMagazineIssueInfo issue = new MetaMagazineIssueInfo();
        issue.setCode(code);
        return issue;
    }

    private static void waitUntilIdle() throws InterruptedException {
        // Polls at most 200 times at 50 ms, about 10 seconds. Each pass runs the main looper so
        // work posted there can finish.
        for (int i = 0; i < 200 && DownloadManager.getInstance().getCurrentItem() != null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if an item is still current after the wait.
        assertNull(DownloadManager.getInstance().getCurrentItem());
    }

    /**
     * Records events in order and releases done on the first completion or failure. onStarted only
     * records.
     */
    private static class Listener extends DownloadStyle {
        final List<String> events = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onStarted() {
            events.add("started");
        }

        @Override
        public void onFailed() {
            events.add("failed");
            done.countDown();
        }

        @Override
        public void onCompleted(DownloadState state, ActiveFormat format) {
            events.add("completed " + state.getIssueCode() + " " + format);
            done.countDown();
        }
    }
}
