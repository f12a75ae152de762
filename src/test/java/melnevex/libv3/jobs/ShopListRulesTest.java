/*
 * Sends the program's shop requests straight through Shop.load, which uses Jackson's converter, to
 * the backend replacement. No host activity is started. The tests cover paging and date filtering
 * of promotions, the countdown text of a promotion row, and the order of a sorted widget list.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static melnevex.libv3.jobs.Shop.load;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.service.shop.GetPromotionRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.ui.misc.PromotionItemView;

/**
 * The paging and sorting the shop lists rest on: the promotions page (with its countdown) and a sorted widget
 * list (BackIssuesFragment's sort buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopListRulesTest {

    @Before
    public void setUp() {
        // Runs before each test: it starts the backend if needed and loads the app configuration
        // that ObServiceContext's requests depend on.
        Shop.backend();
    }

    /**
     * start is the offset into the list and length is the page size. The answer's result list is
     * returned as it arrives.
     */
    private static List<GetPromotionInfo> promotions(String widgetId, int start, int length) throws Exception {
        GetPromotionRequestResult result = load(ObServiceContext.getInstance().requestGetPromotionInfo(widgetId, start, length));
        return result.getResult();
    }

    @Test
    public void promotionsComePageByPageAndOnlyWhileRunning() throws Exception {
        // two of the three promotions in the data run today; the summer one has ended
        assertEquals(2, promotions("0.promotions", 0, 20).size());
        // A length of 1 caps the page even though two promotions run.
        assertEquals(1, promotions("0.promotions", 0, 1).size());
        // Offset 1 starts at the second item. With [A, B] for the whole page, a page from offset 1
        // begins with B, compared here by link URL.
        assertEquals(promotions("0.promotions", 0, 20).get(1).getLinkUrl(), promotions("0.promotions", 1, 20).get(0).getLinkUrl());
        // the paging list of PromotionListFragment: newest first
        assertTrue(promotions("0.promotions.begindate", 0, 1).get(0).getExpiredDate().startsWith("2027/01/31"));
    }

    @Test
    public void aPromotionCountsDownItsWholeDaysLeft() throws Exception {
        // ends three days and an hour from now
        String end = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(new java.util.Date().getTime() + (73 * 60 + 1) * 60 * 1000L));
        // 73 × 60 + 1 minutes from now is 73 h 1 min, which is 3 whole days plus a remainder. The
        // extra minute keeps it above 73 h while the test runs. The JSON carries only the expiry
        // date.
        GetPromotionInfo promotion = new org.codehaus.jackson.map.ObjectMapper().readValue("{\"expiredDate\": \"" + end + "\"}", GetPromotionInfo.class);
        PromotionItemView item = new PromotionItemView(RuntimeEnvironment.getApplication());
        item.bind(promotion);
        assertEquals("Ends in 3 days left", ((TextView) item.findViewById(R.id.promotionCountdown)).getText().toString());
        // one without an end date counts nothing down
        item.bind(new GetPromotionInfo());
        assertEquals("", ((TextView) item.findViewById(R.id.promotionCountdown)).getText().toString());
    }

    /**
     * Titles of the widget's sub-widgets, in the order the backend sent them.
     */
    private static List<String> titles(String widgetId) throws Exception {
        WidgetRequestResult result = load(ObServiceContext.getInstance().requestGetWidgetByID(widgetId));
        List<String> titles = new ArrayList<String>();
        for (WidgetInfo item : result.getResult().getSubListSubwidgets()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void aSortedListFollowsTheChosenOrderAndItsReverse() throws Exception {
        List<String> byTitle = titles("0.topseller_book_paid.sort.title");
        List<String> expected = new ArrayList<String>(byTitle);
        Collections.sort(expected, String.CASE_INSENSITIVE_ORDER);
        // With at least three titles, a wrong order can actually show.
        assertTrue(byTitle.size() >= 3);
        assertEquals(expected, byTitle);
        // The desc widget must give exactly the reverse of the case-insensitive ascending order.
        Collections.reverse(expected);
        assertEquals(expected, titles("0.topseller_book_paid.sort.title.desc"));
    }
}
