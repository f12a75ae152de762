/*
 * Checks that the reader keeps the last page and the bookmarks for a signed-in user. download runs
 * a PdfTask on its own thread, waits on a latch that Shop's listener releases, then polls for the
 * reader intent. The test opens ReaderActivity twice from that same intent and destroys the first
 * before building the second. A click and long presses on the page list in the first instance must
 * show again in the second, and a long press there removes a bookmark.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import melnevex.lib.PdfTask;
import melnevex.libv3.reader.ReaderActivity;
import melnevex.libv3.ui.base.FragmentTabs;

/**
 * The reader of a signed-in user keeps the page read last and the bookmarks on the library
 * service, so reopening the book shows them again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSyncJobsTest {

    /** Downloads the book with the reader to open; the intent that opens it. */
    private static Intent download(String code) throws Exception {
        // The latch counts one finish. The wait allows 30 seconds, and a timeout fails the assert.
        final CountDownLatch done = new CountDownLatch(1);
        PdfTask task = new PdfTask(0, RuntimeEnvironment.getApplication(), Shop.book(code), Shop.listener(done), false);
        // The open-reader flag is set before the thread starts, so the finished task starts the
        // reader and the poll below can find its intent.
        task.setOpenReader(true);
        new Thread(task).start();
        assertTrue(done.await(30, TimeUnit.SECONDS));
        Intent intent = null;
        // Polls at most 50 times with settle(100) between tries, taking the first started intent.
        for (int i = 0; i < 50 && intent == null; i++) {
            Shop.settle(100);
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("reader not started", intent);
        return intent;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // Reads every TextView under the root, hidden or not.
        for (TextView view : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            out.add(view.getText().toString());
        }
        return out;
    }

    @Test
    public void theReadersPageAndBookmarksComeBackWhenTheBookIsOpenedAgain() throws Exception {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        Intent intent = download("bk-1006");

        ActivityController<ReaderActivity> first = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        Shop.settle(1000);
        ListView pages = Shop.find(first.get().getWindow().getDecorView(), ListView.class);
        // List positions start at 0: clicking position 2 makes page 3 current, and long presses at
        // 4 and 1 bookmark pages 5 and 2, shown as "Bookmarks: 2, 5".
        pages.performItemClick(null, 2, 2);
        pages.getOnItemLongClickListener().onItemLongClick(pages, null, 4, 4);
        Shop.settle(1000);
        pages.getOnItemLongClickListener().onItemLongClick(pages, null, 1, 1);
        Shop.settle(1500);
        assertTrue(texts(pages.getRootView()).toString(), texts(pages.getRootView()).contains("Bookmarks: 2, 5"));
        // The first reader is paused, stopped and destroyed before the second is built, so what it
        // saved can be read back.
        first.pause().stop().destroy();

        ActivityController<ReaderActivity> again = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        Shop.settle(1500);
        View root = again.get().getWindow().getDecorView();
        assertTrue(texts(root).toString(), texts(root).contains("Page 3 (3/6)"));
        assertTrue(texts(root).toString(), texts(root).contains("Bookmarks: 2, 5"));

        // a long press on a bookmarked page takes its bookmark away
        ListView again2 = Shop.find(root, ListView.class);
        // A long press on position 4, page 5, removes that bookmark and leaves only page 2.
        again2.getOnItemLongClickListener().onItemLongClick(again2, null, 4, 4);
        Shop.settle(1500);
        assertTrue(texts(root).toString(), texts(root).contains("Bookmarks: 2"));
    }
}
