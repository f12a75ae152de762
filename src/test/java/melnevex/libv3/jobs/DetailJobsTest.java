package melnevex.libv3.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.feature.book.BookFeatureFragment;
import melnevex.libv3.ui.topseller.EbookDetailFragment;
import melnevex.libv3.ui.topseller.RelatedBooksAdapter;

/**
 * J10: a shop item's detail page, opened by a tap on its cell in the shop, shows the item and its
 * lists from the backend; a tap on a related item opens that item's page.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    private FragmentTabs tabs;

    /** Waits until the newest detail page shows the text. */
    private List<String> detailShowing(String text) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 40 && !shown.contains(text); i++) {
            Shop.settle(250);
            EbookDetailFragment detail = null;
            for (Object f : Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<android.support.v4.app.Fragment>())) {
                if (f instanceof EbookDetailFragment) {
                    detail = (EbookDetailFragment) f;
                }
            }
            shown = Shop.texts(detail == null ? null : detail.getView(), new ArrayList<String>());
        }
        return shown;
    }

    @Test
    public void j10_bookDetailShowsTheItemFromTheShop() {
        tabs = Shop.start();
        Shop.openTab(tabs, R.string.tab_book_store);
        Shop.settle(1500);
        Shop.tapText(Shop.fragment(tabs, BookFeatureFragment.class).getView(), "Letters to June");

        List<String> shown = detailShowing("Letters to June");
        assertTrue(shown.toString(), shown.contains("Letters to June"));
        assertTrue(shown.toString(), shown.contains("Tomas Vell"));
        assertTrue(shown.toString(), shown.contains("Two strangers write letters across a year."));
        assertTrue(shown.toString(), shown.contains(": Blue Lantern Books"));
        // the price of the app's payment method; no running promotion holds this book
        assertTrue(shown.toString(), shown.contains(": 149.00 THB "));

        // related: the best sellers of the book's category family, the book itself left out
        detailShowing("Counting the Rain");
        View related = Shop.find(Shop.fragment(tabs, EbookDetailFragment.class).getView(), RelatedBooksAdapter.class);
        assertNotNull(related);
        List<String> rows = Shop.texts(related, new ArrayList<String>());
        assertTrue(rows.toString(), rows.contains("Counting the Rain") && !rows.contains("Letters to June"));

        // the page itself came from position 0 of its widget; a tap on another row opens that item
        Shop.tapText(related, "The Silent Harbor");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        shown = detailShowing("The Silent Harbor");
        assertTrue(shown.toString(), shown.contains("The Silent Harbor") && shown.contains("Mara Quill"));
    }
}
