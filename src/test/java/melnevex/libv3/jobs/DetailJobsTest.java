package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.libv3.R;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audiodetail.AudioBookDetailFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ItemActionDialog;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.ui.feature.book.BookFeatureFragment;
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.libv3.ui.topseller.EbookDetailFragment;
import melnevex.libv3.ui.topseller.Showdetailebook;
import melnevex.libv3.ui.topseller.IssueListFragment;
import melnevex.libv3.ui.topseller.RelatedBooksAdapter;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * A shop item's detail page, opened by a tap on its cell in the shop, shows the item and its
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
    public void bookDetailShowsTheItemFromTheShop() {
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
        // the page's layout is built once
        assertEquals(1, Shop.find(Shop.fragment(tabs, EbookDetailFragment.class).getView(), Showdetailebook.class).getChildCount());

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

    /** Signs in and fetches the library on the shelf, as the drawer's library entry does. */
    private void signInWithSyncedShelf(String email, String password) {
        tabs = Shop.start();
        Shop.signIn(tabs, email, password);
        Shop.tapDrawer(tabs, 99044);
        LibraryShelfFragment shelf = Shop.fragment(tabs, LibraryShelfFragment.class);
        if (Shop.texts(shelf.getView(), new ArrayList<String>()).contains("\u21bb")) {
            Shop.tapText(shelf.getView(), "\u21bb");
        } else {
            shelf.onRefreshRequested(true);
        }
        Shop.settle(3000);
    }

    /** An audiobook of the reader's library is owned on its shop page after the library sync. */
    @Test
    public void anAudiobookOfTheLibraryIsOwnedOnItsPage() {
        signInWithSyncedShelf("reader@mail.example", "secret1");

        Shop.openTab(tabs, R.string.tab_audio);
        assertEquals("ResultDialog", Shop.tapFirst(tabs, Shop.fragment(tabs, AudioNewReleaseFragment.class)));
        View page = Shop.fragment(tabs, AudioBookDetailFragment.class).getView();
        assertTrue(Shop.texts(page, new ArrayList<String>()).contains("Stories for the Road"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.listen_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.buy_layout).getVisibility());
    }

    /** The newest book or magazine page. */
    private View newestPage() {
        EbookDetailFragment detail = null;
        for (Object f : Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<android.support.v4.app.Fragment>())) {
            if (f instanceof EbookDetailFragment) {
                detail = (EbookDetailFragment) f;
            }
        }
        return detail.getView();
    }

    /** Signed in, the book page's buy button offers the cart, which puts the book in the drawer's cart. */
    @Test
    public void theBookPagesCartButtonPutsTheBookInTheDrawersCart() {
        tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        PaymentFragment.PaymentCart.getItems().clear();
        PaymentFragment.PaymentCart.getGroupKeys().clear();
        PaymentFragment.PaymentCart.getPayInfos().clear();
        Shop.openTab(tabs, R.string.tab_book_store);
        Shop.settle(1500);
        Shop.tapText(Shop.fragment(tabs, BookFeatureFragment.class).getView(), "Letters to June");
        detailShowing(": 149.00 THB ");
        View page = newestPage();
        page.findViewById(R.id.buy_button_layout).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cart_button_layout).getVisibility());
        page.findViewById(R.id.cart_button_layout).performClick();
        Shop.settle(3000);

        Shop.tapDrawer(tabs, 99013);
        ListView cart = (ListView) Shop.fragment(tabs, PaymentFragment.class).getView().findViewById(R.id.payment_list);
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("bk-1002", PaymentFragment.PaymentCart.getItems().get(0).getContentId());
    }

    /** For magazines: the page's "..." offers "Back issues", which lists the magazine's issues. */
    @Test
    public void backIssuesOfAMagazinePageListItsIssues() {
        tabs = Shop.start();
        Shop.openTab(tabs, R.string.tab_magazine);
        Shop.settle(1500);
        Shop.tapText(Shop.fragment(tabs, MagazineFeaturedFragment.class).getView(), "Home & Garden Monthly December 2026");
        detailShowing("Weekly Media Group");
        newestPage().findViewById(R.id.note_layout).performClick();
        Shop.settle(1000);
        // the menu, rebuilt by the system (as after the process was ended), has lost its page and closes
        ItemActionDialog menu = Shop.fragment(tabs, ItemActionDialog.class);
        FragmentManager manager = menu.getFragmentManager();
        Fragment rebuilt = Fragment.instantiate(tabs, ItemActionDialog.class.getName(), menu.getArguments());
        rebuilt.setInitialSavedState(manager.saveFragmentInstanceState(menu));
        menu.dismiss();
        manager.beginTransaction().add(rebuilt, null).commitNow();
        Shop.settle(500);
        assertNull(Shop.fragment(tabs, ItemActionDialog.class));
        newestPage().findViewById(R.id.note_layout).performClick();
        Shop.settle(1000);
        ListView actions = ((android.support.v7.app.AlertDialog) Shop.fragment(tabs, ItemActionDialog.class).getDialog()).getListView();
        Shop.tapText(actions, "Back issues");
        Shop.settle(2000);

        IssueListFragment issues = Shop.fragment(tabs, IssueListFragment.class);
        assertNotNull(issues);
        List<String> shown = Shop.texts(issues.getView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.toString().contains("November 2026") && shown.toString().contains("December 2026"));
    }

    /** From the shop: "read" on the page of a book of the library opens it in the reader. */
    @Test
    public void readOnTheBookPageOfAnOwnedBookOpensIt() {
        signInWithSyncedShelf("reader@mail.example", "secret1");
        ShopLinkHandler.openLink("melnevex://shop/book/detail?id=bk-1003", "", null, 0, tabs, tabs.getSpiceManager(), 0, false);
        detailShowing("Counting the Rain");
        View read = newestPage().findViewById(R.id.read_icon);
        for (int i = 0; i < 40 && !read.isShown(); i++) {
            Shop.settle(250);
        }
        read.performClick();
        Shop.settle(1000);
        List<String> shown = LibraryJobsTest.reader();
        assertTrue(shown.toString(), shown.contains("Counting the Rain"));
    }
}
