/*
 * Robolectric tests that start the app, open shop pages through the host's shop callback and check
 * them after the backend's answers arrive. Each test checks how many rows a page's lists show and
 * what a tap on a row opens. Every test first sets the tabs field with Shop.start(), and the page,
 * opens and titlesOf helpers all read it. Waits are fixed idle times of the main looper, so a page
 * counts only if its requests are answered within them. Some tests go further: a refresh and an
 * activity restart, a list that opens another list, and a fragment rebuilt from its saved state.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import melnevex.libv3.R;
import melnevex.libv3.ui.audio.featured.FeaturedFragment;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audio.topchart.AudioFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.browse.BrowseFragment;
import melnevex.libv3.ui.browse.TagFragment;
import melnevex.libv3.ui.browse.widget.AudioWidgetFragment;
import melnevex.libv3.ui.category.BackIssuesFragment;
import melnevex.libv3.ui.category.CategoryFragment;
import melnevex.libv3.ui.feature.book.BookFeatureFragment;
import melnevex.libv3.ui.feature.courses.CoursesOnlineFeaturedFragment;
import melnevex.libv3.ui.feature.disney.DisneyFeaturedFragment;
import melnevex.libv3.ui.feature.magazine.MagazineFeaturedFragment;
import melnevex.libv3.ui.feature.newspaper.NewspaperFeaturedFragment;
import melnevex.libv3.ui.feature.novel.NovelFeatureFragment;
import melnevex.libv3.ui.misc.PromotionListFragment;
import melnevex.libv3.ui.newrelease.NewReleaseFragment;
import melnevex.libv3.ui.topchart.TopchartFragment;
import melnevex.libv3.ui.topseller.TopSellerFragment;

/**
 * Each shop page, reached through the host's tabs, lists the backend's items, and a
 * tap on one opens what the page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowsingJobsTest {

    /**
     * Each test sets this first with Shop.start(). Until then it is null, and a helper would throw
     * NullPointerException at tabs.getShopCallback().
     */
    private FragmentTabs tabs;

    /**
     * Idles 2000 ms on top of the 1500 ms openTab already waits. It then takes the first fragment
     * of the type in a depth-first walk of every fragment manager, so a page nested inside a pager
     * also counts.
     */
    private <T extends Fragment> T page(int tab, Class<T> type, int atLeast) {
        Shop.openTab(tabs, tab);
        Shop.settle(2000);
        T page = Shop.fragment(tabs, type);
        assertNotNull(type.getSimpleName(), page);
        // rows is the largest adapter count among all AdapterViews and RecyclerViews under the
        // page. With a grid of 5 and a recycler of 2 it is 5, and that passes an atLeast of 3.
        assertTrue(type.getSimpleName() + " rows " + Shop.rows(page), Shop.rows(page) >= atLeast);
        return page;
    }

    /**
     * tapFirst gives the simple name of the new fragment, the name of the newer dialog, or the
     * short class name of a started activity. It gives null when none appeared, and that fails
     * here.
     */
    private void opens(Fragment page) {
        String opened = Shop.tapFirst(tabs, page);
        assertNotNull(page.getClass().getSimpleName() + " tap opened nothing", opened);
    }

    @Test
    public void featuredPagesShowBannerAndWidgetRows() {
        tabs = Shop.start();
        // Only the book store page is tapped. The other featured pages are checked for rows alone,
        // and the courses page needs just one row.
        opens(page(R.string.tab_book_store, BookFeatureFragment.class, 3));
        page(R.string.tab_magazine, MagazineFeaturedFragment.class, 3);
        page(R.string.tab_newspaper, NewspaperFeaturedFragment.class, 3);
        page(R.string.tab_disney_book, DisneyFeaturedFragment.class, 3);
        page(R.string.tab_novel, NovelFeatureFragment.class, 3);
        page(R.string.tab_audio, FeaturedFragment.class, 3);
        page(R.string.tab_skilllane, CoursesOnlineFeaturedFragment.class, 1);
    }

    @Test
    public void topChartsListTheBestSellers() {
        tabs = Shop.start();
        // The same tab string is used three times. Each call reopens the books host and searches
        // the whole tree for a different fragment type, so all three pages must be attached under
        // it.
        page(R.string.tab_books, TopSellerFragment.class, 2);
        page(R.string.tab_books, AudioFragment.class, 2);
        TopchartFragment charts = page(R.string.tab_books, TopchartFragment.class, 2);
        opens(charts);
        // a pull to refresh reloads the grid; left and returned to, the page keeps its charts
        View swipe = charts.getView().findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh listener is called directly, so no swipe gesture is needed. The idle gives
        // the reload time to answer before the restart below.
        Shop.settle(1500);
        // Pause, stop, restart, start and resume in this order, as when the user leaves the screen
        // and comes back. The charts fragment instance is kept, so its view can be checked
        // afterwards.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(tabs);
        instrumentation.callActivityOnStop(tabs);
        instrumentation.callActivityOnRestart(tabs);
        instrumentation.callActivityOnStart(tabs);
        instrumentation.callActivityOnResume(tabs);
        // The loading image must be gone after the round trip. A page that started loading again
        // and stayed in that state would fail here.
        assertEquals(View.GONE, charts.getView().findViewById(R.id.imgTopchartCatagoryLoading).getVisibility());
        // the restarted screens bind to the request service again before the next test starts
        Shop.settle(1500);
    }

    @Test
    public void newReleasesListTheNewestItems() {
        tabs = Shop.start();
        page(R.string.tab_book_store, NewReleaseFragment.class, 2);
        page(R.string.tab_audio, AudioNewReleaseFragment.class, 2);
    }

    /** The texts of each row of the fullest list under a fragment, as its adapter shows them. */
    private static List<List<String>> cells(Fragment fragment) {
        // Picks the AdapterView with the largest count. On a tie the earlier one in depth-first
        // order wins. Every AdapterView found must have an adapter, or getCount throws.
        AdapterView<?> list = null;
        for (AdapterView<?> each : Shop.findAll(fragment.getView(), AdapterView.class, new ArrayList<AdapterView>())) {
            if (list == null || each.getAdapter().getCount() > list.getAdapter().getCount()) {
                list = each;
            }
        }
        List<List<String>> cells = new ArrayList<List<String>>();
        // No list gives an empty result. Each row is made fresh with getView(i, null, list), so
        // rows off screen are included too, each as its visible non-empty texts in depth-first
        // order.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            cells.add(Shop.texts(list.getAdapter().getView(i, null, list), new ArrayList<String>()));
        }
        return cells;
    }

    @Test
    public void categoriesListTheCategories() {
        tabs = Shop.start();
        opens(page(R.string.tab_book_store, CategoryFragment.class, 2));
        // the audiobook categories by name; a tap lists that category's audiobooks
        AudioWidgetFragment categories = page(R.string.tab_audio, AudioWidgetFragment.class, 2);
        // The order matters: row 0 must carry the fiction label and row 1 the self-help label.
        List<List<String>> names = cells(categories);
        assertTrue(names.toString(), names.get(0).contains("Audio fiction") && names.get(1).contains("Self-help"));
        // This snapshot is how the opened category is told apart from the grid page, which is also
        // an AudioWidgetFragment. The loop below keeps the last one that is not in the snapshot.
        List<Fragment> before = Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>());
        // find takes the first AdapterView in depth-first order, which can differ from the fullest
        // list that cells read.
        AdapterView<?> grid = Shop.find(categories.getView(), AdapterView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Shop.settle(1500);
        AudioWidgetFragment fiction = null;
        for (Fragment f : Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof AudioWidgetFragment && !before.contains(f)) {
                fiction = (AudioWidgetFragment) f;
            }
        }
        assertNotNull("the category opened nothing", fiction);
        List<List<String>> books = cells(fiction);
        // Exactly two rows, in this order, so any extra audiobook in the category fails the test.
        assertTrue(books.toString(), books.size() == 2 && books.get(0).contains("The Silent Harbor (Audio)") && books.get(1).contains("Stories for the Road"));
    }

    /** Taps an entry of the book browse list and gives the titles it lists. */
    private List<String> titlesOf(BrowseFragment browse, String entry) {
        // tapText climbs from the matching label to the first AdapterView ancestor, where it
        // clicks the row, or to the first view with a click listener. It throws if the text is
        // nowhere shown.
        Shop.tapText(browse.getView(), entry);
        Shop.settle(2500);
        // Takes the first TagFragment in depth-first order.
        TagFragment list = Shop.fragment(tabs, TagFragment.class);
        assertNotNull(entry + " lists nothing", list);
        // Every text of every row is flattened into one list, so lines other than titles land here
        // as well. The checks only ask for containment.
        List<String> titles = new ArrayList<String>();
        for (List<String> cell : cells(list)) {
            titles.addAll(cell);
        }
        return titles;
    }

    @Test
    public void browseListsAuthorsAndPublishers() {
        tabs = Shop.start();
        BrowseFragment browse = page(R.string.tab_browse, BrowseFragment.class, 3);
        opens(browse);
        // the book page's publishers, then its authors; a tap lists that one's books
        Shop.tapText(browse.getView(), "Publishers");
        Shop.settle(2000);
        // The publisher's list must hold its three titles and leave out a title that it does not
        // publish.
        List<String> northgate = titlesOf(browse, "Northgate Press");
        assertTrue(northgate.toString(), northgate.containsAll(Arrays.asList("The Silent Harbor", "Counting the Rain", "The Night Courier"))
                && !northgate.contains("Letters to June"));
        Shop.tapText(browse.getView(), "Authors");
        Shop.settle(2000);
        List<String> quill = titlesOf(browse, "Mara Quill");
        assertTrue(quill.toString(), quill.containsAll(Arrays.asList("The Silent Harbor", "The Night Courier"))
                && !quill.contains("Counting the Rain"));
    }

    @Test
    public void aWidgetsMoreOpensItsItemListAndAnItemItsPage() {
        tabs = Shop.start();
        Shop.openTab(tabs, R.string.tab_book_store);
        Shop.settle(1500);
        // Opens the first shown view reading "More" on the book store's featured page.
        Shop.tapText(Shop.fragment(tabs, BookFeatureFragment.class).getView(), "More");
        Shop.settle(2500);
        BackIssuesFragment list = Shop.fragment(tabs, BackIssuesFragment.class);
        assertNotNull(list);
        assertTrue(Shop.texts(list.getView(), new ArrayList<String>()).toString(), Shop.rows(list) >= 2);
        // The first row of the opened list must open the detail dialog, by its simple class name.
        assertEquals("DetailDialog", Shop.tapFirst(tabs, list));
        // rebuilt by the system (as after the process was ended), the list shows the same items
        int rows = Shop.rows(list);
        FragmentManager manager = list.getFragmentManager();
        // Builds a new instance from the same arguments and the saved instance state of the old
        // one. It goes through the same restore path used after the process has ended.
        Fragment rebuilt = Fragment.instantiate(tabs, BackIssuesFragment.class.getName(), list.getArguments());
        rebuilt.setInitialSavedState(manager.saveFragmentInstanceState(list));
        // The old list is dismissed before the rebuilt one is added, so only one of them is
        // showing.
        list.dismiss();
        // commitNow adds it synchronously with no tag, so it exists before the idle lets its
        // requests answer.
        manager.beginTransaction().add(rebuilt, null).commitNow();
        Shop.settle(2500);
        assertEquals(rows, Shop.rows(rebuilt));
    }

    @Test
    public void promotionsListTheRunningPromotions() {
        tabs = Shop.start();
        PromotionListFragment promotions = page(R.string.tab_promotion, PromotionListFragment.class, 2);
        // the spinner's first promotion shows its banner (the next ones follow as the list pages);
        // a tap opens the promotion's items
        RecyclerView banners = Shop.find(promotions.getView(), RecyclerView.class);
        assertTrue(banners.getAdapter().getItemCount() >= 1);
        // A RecyclerView makes its child views only during layout. Without this measure and layout
        // at 1080 by 1920, getChildAt(0) would be null.
        banners.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        banners.layout(0, 0, 1080, 1920);
        banners.getChildAt(0).performClick();
        Shop.settle(2500);
        // A promotion's items open in the same list fragment type that a widget's "More" opens.
        BackIssuesFragment items = Shop.fragment(tabs, BackIssuesFragment.class);
        assertNotNull(items);
        List<String> shown = Shop.texts(items.getView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("The Silent Harbor") && shown.contains("The Night Courier"));
    }
}
