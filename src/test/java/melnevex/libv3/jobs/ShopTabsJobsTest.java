/*
 * Opens every tab through the host's shop callback and checks that the current tab tag follows it.
 * Tab hosts must hold a pager of at least two pages, and none of their titles may be all
 * lowercase. Other tests cover the following pager after switching tabs, two static feature flags
 * changed while a test runs, and each cell of the drawer's grid.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.MenuItem2;
import melnevex.libv3.ui.base.tabs.FollowingFragment;

/**
 * Every tab TabManager offers opens from the host, and each tab host shows its pages
 * under readable titles; each cell of the drawer's grid opens the tab it names.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTabsJobsTest {

    @Test
    public void everyTabOpensAndEachHostShowsItsPages() {
        FragmentTabs tabs = Shop.start();
        // These tabs each host a pager, unlike the two tabs checked after the loop.
        int[] hosts = {R.string.tab_book_store, R.string.tab_books, R.string.tab_magazine, R.string.tab_newspaper,
                R.string.tab_disney_book, R.string.tab_novel, R.string.tab_skilllane, R.string.tab_audio,
                R.string.tab_shop, R.string.tab_shop_alternate, R.string.tab_following, R.string.tab_browse,
                R.string.tab_media};
        for (int tab : hosts) {
            Shop.openTab(tabs, tab);
            // openShopTab receives the tab's string, and the host uses it as the current tab's
            // tag.
            assertEquals(tabs.getString(tab), tabs.getCurrentTabTag());
            ViewPager pager = Shop.find(Shop.current(tabs).getView(), ViewPager.class);
            assertTrue(tabs.getString(tab), pager != null && pager.getAdapter().getCount() >= 2);
            // every strip of the host and of its pages reads as a title, not as a section key
            for (ViewPager strip : Shop.findAll(Shop.current(tabs).getView(), ViewPager.class, new ArrayList<ViewPager>())) {
                for (int i = 0; i < strip.getAdapter().getCount(); i++) {
                    String title = String.valueOf(strip.getAdapter().getPageTitle(i));
                    // Fails when a title equals its own lowercase form, that is when it has no
                    // capital letter. "Top charts" passes and "top_charts" fails.
                    assertNotEquals(tabs.getString(tab) + " page title", title.toLowerCase(Locale.ROOT), title);
                }
            }
        }
        // These two tabs hold no pager, so only their tag and a created view are checked.
        for (int tab : new int[]{R.string.tab_promotion, R.string.tab_library}) {
            Shop.openTab(tabs, tab);
            assertEquals(tabs.getString(tab), tabs.getCurrentTabTag());
            assertTrue(tabs.getString(tab), Shop.current(tabs).getView() != null);
        }
    }

    @Test
    public void theFollowingPagesShowInTheirOwnPagerOnTheBookStoreAndOnTheirTab() {
        FragmentTabs tabs = Shop.start();
        Shop.settle(1000);
        // At start the book store already holds a following fragment with its own pager. Children
        // above zero means its pages have views, not only an adapter.
        ViewPager nested = Shop.find(Shop.fragment(tabs, FollowingFragment.class).getView(), ViewPager.class);
        assertTrue(nested.getChildCount() > 0);
        Shop.openTab(tabs, R.string.tab_following);
        Shop.openTab(tabs, R.string.tab_library);
        // Leaving for the library and returning makes the following tab show its pages again. The
        // check below catches a pager that comes back empty.
        Shop.openTab(tabs, R.string.tab_following);
        assertTrue(Shop.find(Shop.current(tabs).getView(), ViewPager.class).getChildCount() > 0);
    }

    /** With the novel flag on and the Disney and book flags off, the top charts and the Following page show novels, not Disney books. */
    @Test
    public void theNovelFlagAloneShowsTheNovelPageWithoutTheBookPage() {
        FragmentTabs tabs = Shop.start();
        // The flags are static and last for the whole process, so the finally block restores them
        // for later tests. They are set after start, so they affect only tabs opened afterwards.
        FragmentTabs.showDisneyTab = false;
        FragmentTabs.showFeaturedTab = false;
        try {
            Shop.openTab(tabs, R.string.tab_books);
            List<String> titles = pageTitles(tabs);
            // Page titles come from the first pager in depth-first order under the opened host.
            assertTrue(titles.toString(), titles.contains(tabs.getString(R.string.tab_novel)) && !titles.contains(tabs.getString(R.string.tab_disney)));
            Shop.openTab(tabs, R.string.tab_following);
            titles = pageTitles(tabs);
            assertTrue(titles.toString(), titles.contains(tabs.getString(R.string.novel)) && !titles.contains(tabs.getString(R.string.disney_book)));
        } finally {
            FragmentTabs.showDisneyTab = true;
            FragmentTabs.showFeaturedTab = true;
        }
    }

    private static List<String> pageTitles(FragmentTabs tabs) {
        // Takes the first ViewPager in depth-first order, which is the host's own pager when it
        // comes before any nested ones.
        ViewPager pager = Shop.find(Shop.current(tabs).getView(), ViewPager.class);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    @Test
    public void eachDrawerGridCellOpensItsTab() {
        FragmentTabs tabs = Shop.start();
        // cell label -> tab (the first cell opens the book store's featured page; the children's books cell sends the
        // Disney book key)
        int[][] cells = {{R.string.H, R.string.tab_book_store}, {R.string.dz, R.string.tab_magazine},
                {R.string.dX, R.string.tab_newspaper}, {R.string.y, R.string.tab_audio}, {R.string.bq, R.string.tab_disney_book},
                {R.string.jv, R.string.tab_skilllane}, {R.string.ej, R.string.tab_disney_book}};
        for (int[] cell : cells) {
            // Each cell is tapped from the library, so the tag can change even when two cells lead
            // to the same tab.
            Shop.openTab(tabs, R.string.tab_library);
            tapDrawerCell(tabs, tabs.getString(cell[0]));
            Shop.settle(1000);
            // The cell's label is the message, so a failure names the cell.
            assertEquals(tabs.getString(cell[0]), tabs.getString(cell[1]), tabs.getCurrentTabTag());
        }
    }

    /** Taps the cell of the drawer's grid that shows this label (the grid's adapter makes each cell). */
    @SuppressWarnings("unchecked")
    private static void tapDrawerCell(FragmentTabs tabs, String label) {
        ListView list = (ListView) tabs.findViewById(R.id.tabs_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The grid sits in the drawer row whose MenuItem2 id is 0.
            if (item instanceof MenuItem2 && ((MenuItem2) item).getId() == 0) {
                RecyclerView grid = (RecyclerView) list.getAdapter().getView(i, null, list).findViewById(R.id.tF);
                RecyclerView.Adapter<RecyclerView.ViewHolder> cells = grid.getAdapter();
                for (int c = 0; c < cells.getItemCount(); c++) {
                    // Holders are created and bound straight through the adapter, so no layout is
                    // needed to reach a cell's view and its click listener.
                    RecyclerView.ViewHolder cell = cells.createViewHolder(grid, cells.getItemViewType(c));
                    cells.bindViewHolder(cell, c);
                    if (Shop.texts(cell.itemView, new ArrayList<String>()).contains(label)) {
                        cell.itemView.performClick();
                        // The drawer acts only after its menu delay, so the clock is moved 350 ms
                        // and the looper idled before returning.
                        Shop.afterMenuDelay();
                        return;
                    }
                }
            }
        }
        // Reached when no grid cell shows the label.
        throw new AssertionError("no drawer cell " + label);
    }
}
