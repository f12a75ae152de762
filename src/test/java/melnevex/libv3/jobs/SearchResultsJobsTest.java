/*
 * Checks two paths into search results. The first searches a keyword matching 55 newspaper issues,
 * sees a first page capped at 50, then scrolls the laid-out list to its end. It checks that the
 * next page brings the remaining five issues, each exactly once. The second maps a search JSON
 * record with no navigation hint into an issue link and opens that link into a detail dialog.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * The search results (ContentListFragment) page through the shop's matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsJobsTest {

    @Test
    public void theSearchResultsPageThroughTheShopsMatches() {
        FragmentTabs tabs = Shop.start();
        View search = SearchScreen.search(tabs, 0, "gazette");
        TextView count = (TextView) search.findViewById(R.id.zX);
        // the search asks for 50: the 55 back issues of the newspaper fill more than that
        assertEquals("50 results", count.getText().toString());
        assertTrue(SearchScreen.shown(tabs).contains("Evening Gazette 19 Feb 2025"));
        assertFalse(SearchScreen.shown(tabs).contains("Evening Gazette 20 Feb 2025"));

        // scrolled to its end, the list fetches the next page
        RecyclerView list = Shop.find(SearchScreen.results(tabs), RecyclerView.class);
        // Scrolling needs a measured and laid-out list; at 1080 by 1920, a scroll far past the end
        // reaches the last position, which triggers the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 1000000);
        Shop.settle(3000);
        assertEquals("55 results", count.getText().toString());
        List<String> shown = SearchScreen.shown(tabs);
        // Days 20 to 24 are the five issues of the second page; each appearing once shows the page
        // was appended without duplicates.
        for (int day = 20; day <= 24; day++) {
            assertEquals(1, Collections.frequency(shown, "Evening Gazette " + day + " Feb 2025"));
        }
    }

    @Test
    public void aResultWithoutANavigationHintLinksToItsPage() throws Exception {
        FragmentTabs tabs = Shop.start();
        // Jackson maps the record, and with no hint toFeatureItemInfo puts the issue link built
        // from the product's kind and id into the title field.
        String link = new ObjectMapper().readValue("{\"title\": \"The Silent Harbor\", \"product\": {\"id\": \"bk-1001\", \"kind\": \"book\"}}",
                SearchShopWidgetInfo.class).toFeatureItemInfo().getTitle();
        assertEquals("melnevex://shop/book/issue?id=bk-1001", link);
        ShopLinkHandler.openLink(link, "", null, 0, tabs, tabs.getSpiceManager(), 0, false);
        Shop.settle(2500);
        assertNotNull(Shop.fragment(tabs, ShopLinkHandler.DetailDialog.class));
    }
}
