package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static melnevex.libv3.jobs.Shop.book;
import static melnevex.libv3.jobs.Shop.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.EpubTask;
import melnevex.lib.PdfTask;
import melnevex.libv3.reader.ReaderActivity;

/**
 * Library jobs: a downloaded e-book opens in the reader (J32).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Before
    public void setUp() {
        Shop.backend();
        ShadowLog.stream = System.out;
    }

    @Test
    public void downloadedEpubOpensInTheReaderWithItsChapters() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        EpubTask task = new EpubTask(RuntimeEnvironment.getApplication(), book("bk-1008"), listener(done));

        List<String> texts = readAfterDownload(task, done);

        assertTrue(texts.toString(), texts.contains("Maps of Nowhere"));
        assertTrue(texts.toString(), texts.contains("1 chapter"));
    }

    @Test
    public void downloadedPdfOpensInTheReaderWithAllItsPages() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        PdfTask task = new PdfTask(0, RuntimeEnvironment.getApplication(), book("bk-1006"), listener(done), false);

        List<String> texts = readAfterDownload(task, done);

        assertTrue(texts.toString(), texts.contains("6 pages"));
        assertTrue(texts.toString(), texts.contains("Page 1 (1/6)"));
    }

    private static List<String> readAfterDownload(BaseIssueTask task, CountDownLatch done) throws Exception {
        task.setOpenReader(true);
        new Thread(task).start();
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(BaseIssueTask.State.Completed, task.getState());
        Intent intent = null;
        for (int i = 0; i < 50 && intent == null; i++) {
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(100);
            }
        }
        assertNotNull("reader not started", intent);
        Activity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<String>();
        collect(reader.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
