package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.R;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audiodetail.AudioBookDetailFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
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

        // cross-sale: the book is read aloud as an audiobook; its icon opens the audiobook's page
        View audio = Shop.fragment(tabs, EbookDetailFragment.class).getView().findViewById(R.id.bookmark_tag_icon);
        for (int i = 0; i < 80 && audio.getVisibility() != View.VISIBLE; i++) {
            Shop.settle(250);
        }
        assertEquals(View.VISIBLE, audio.getVisibility());
        audio.performClick();
        Shop.settle(2500);
        AudioBookDetailFragment audiobook = Shop.fragment(tabs, AudioBookDetailFragment.class);
        assertNotNull(audiobook);
        shown = Shop.texts(audiobook.getView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("The Silent Harbor (Audio)"));
    }

    /** J11: an audiobook of the reader's library, once fetched on the shelf, is owned on its shop page. */
    @Test
    public void j11_anAudiobookOfTheLibraryIsOwnedOnItsPage() {
        tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        Shop.tapDrawer(tabs, 99044);
        View shelf = Shop.fragment(tabs, LibraryShelfFragment.class).getView();
        if (!Shop.texts(shelf, new ArrayList<String>()).contains("Stories for the Road")) {
            Shop.tapText(shelf, "\u21bb");
        }
        Shop.settle(3000);
        Robolectric.buildService(MusicService.class).create();
        RecyclerView grid = Shop.find(shelf, RecyclerView.class);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        Shop.tapText(grid, "Stories for the Road");
        Shop.settle(3000);

        Shop.openTab(tabs, R.string.tab_audio);
        assertEquals("ResultDialog", Shop.tapFirst(tabs, Shop.fragment(tabs, AudioNewReleaseFragment.class)));
        View page = Shop.fragment(tabs, AudioBookDetailFragment.class).getView();
        assertTrue(Shop.texts(page, new ArrayList<String>()).contains("Stories for the Road"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.buy_layout).getVisibility());
    }
}
