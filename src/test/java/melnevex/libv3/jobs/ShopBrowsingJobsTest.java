package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.libv3.R;
import melnevex.libv3.ui.audio.featured.FeaturedFragment;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audio.topchart.AudioFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.browse.BrowseFragment;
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
 * J04-J09, J47: each shop page, reached through the host's tabs, lists the backend's items, and a
 * tap on one opens what the page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowsingJobsTest {

    private FragmentTabs tabs;

    private <T extends Fragment> T page(int tab, Class<T> type, int atLeast) {
        Shop.openTab(tabs, tab);
        Shop.settle(2000);
        T page = Shop.fragment(tabs, type);
        assertNotNull(type.getSimpleName(), page);
        assertTrue(type.getSimpleName() + " rows " + Shop.rows(page), Shop.rows(page) >= atLeast);
        return page;
    }

    private void opens(Fragment page) {
        String opened = Shop.tapFirst(tabs, page);
        assertNotNull(page.getClass().getSimpleName() + " tap opened nothing", opened);
    }

    @Test
    public void j04_featuredPagesShowBannerAndWidgetRows() {
        tabs = Shop.start();
        opens(page(R.string.tab_book_store, BookFeatureFragment.class, 3));
        page(R.string.tab_magazine, MagazineFeaturedFragment.class, 3);
        page(R.string.tab_newspaper, NewspaperFeaturedFragment.class, 3);
        page(R.string.tab_disney_book, DisneyFeaturedFragment.class, 3);
        page(R.string.tab_novel, NovelFeatureFragment.class, 3);
        page(R.string.tab_audio, FeaturedFragment.class, 3);
        page(R.string.tab_skilllane, CoursesOnlineFeaturedFragment.class, 1);
    }

    @Test
    public void j05_topChartsListTheBestSellers() {
        tabs = Shop.start();
        page(R.string.tab_books, TopSellerFragment.class, 2);
        page(R.string.tab_books, AudioFragment.class, 2);
        opens(page(R.string.tab_books, TopchartFragment.class, 2));
    }

    @Test
    public void j06_newReleasesListTheNewestItems() {
        tabs = Shop.start();
        page(R.string.tab_book_store, NewReleaseFragment.class, 2);
        page(R.string.tab_audio, AudioNewReleaseFragment.class, 2);
    }

    @Test
    public void j07_categoriesListTheCategories() {
        tabs = Shop.start();
        opens(page(R.string.tab_book_store, CategoryFragment.class, 2));
        opens(page(R.string.tab_audio, AudioWidgetFragment.class, 2));
    }

    @Test
    public void j08_browseListsAuthorsAndPublishers() {
        tabs = Shop.start();
        opens(page(R.string.tab_browse, BrowseFragment.class, 3));
    }

    @Test
    public void j09_aWidgetsMoreOpensItsItemListAndAnItemItsPage() {
        tabs = Shop.start();
        Shop.openTab(tabs, R.string.tab_book_store);
        Shop.settle(1500);
        Shop.tapText(Shop.fragment(tabs, BookFeatureFragment.class).getView(), "More");
        Shop.settle(2500);
        BackIssuesFragment list = Shop.fragment(tabs, BackIssuesFragment.class);
        assertNotNull(list);
        assertTrue(Shop.texts(list.getView(), new ArrayList<String>()).toString(), Shop.rows(list) >= 2);
        assertEquals("DetailDialog", Shop.tapFirst(tabs, list));
    }

    @Test
    public void j47_promotionsListTheRunningPromotions() {
        tabs = Shop.start();
        PromotionListFragment promotions = page(R.string.tab_promotion, PromotionListFragment.class, 2);
        // the spinner's first promotion shows its banner (the next ones follow as the list pages);
        // a tap opens the promotion's items
        RecyclerView banners = Shop.find(promotions.getView(), RecyclerView.class);
        assertTrue(banners.getAdapter().getItemCount() >= 1);
        banners.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        banners.layout(0, 0, 1080, 1920);
        banners.getChildAt(0).performClick();
        Shop.settle(2500);
        BackIssuesFragment items = Shop.fragment(tabs, BackIssuesFragment.class);
        assertNotNull(items);
        List<String> shown = Shop.texts(items.getView(), new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("The Silent Harbor") && shown.contains("The Night Courier"));
    }
}
