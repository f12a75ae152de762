package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;

/**
 * J02, J03: every tab TabManager offers opens from the host, and each tab host shows its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTabsJobsTest {

    @Test
    public void j02_j03_everyTabOpensAndEachHostShowsItsPages() {
        FragmentTabs tabs = Shop.start();
        int[] hosts = {R.string.tab_book_store, R.string.tab_books, R.string.tab_magazine, R.string.tab_newspaper,
                R.string.tab_disney_book, R.string.tab_novel, R.string.tab_skilllane, R.string.tab_audio,
                R.string.tab_shop, R.string.tab_shop_alternate, R.string.tab_following, R.string.tab_browse,
                R.string.tab_media};
        for (int tab : hosts) {
            Shop.openTab(tabs, tab);
            assertEquals(tabs.getString(tab), tabs.getCurrentTabTag());
            ViewPager pager = Shop.find(Shop.current(tabs).getView(), ViewPager.class);
            assertTrue(tabs.getString(tab), pager != null && pager.getAdapter().getCount() >= 2);
        }
        for (int tab : new int[]{R.string.tab_promotion, R.string.tab_library}) {
            Shop.openTab(tabs, tab);
            assertEquals(tabs.getString(tab), tabs.getCurrentTabTag());
            assertTrue(tabs.getString(tab), Shop.current(tabs).getView() != null);
        }
    }
}
