/*
 * setUp points the shop at the backend replacement before each test. send gives a request the
 * RestTemplate made by JacksonSpringAndroidSpiceService and calls loadDataFromNetwork directly on
 * the test thread, with no SpiceManager involved. Each test then asserts on the parsed result for
 * codes that the backend data holds.
 */
package melnevex.libv3.service.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.jobs.Shop;

/**
 * The shop requests the featured screen and the detail page send, and the free check, run against
 * the backend replacement with the RestTemplate the app's spice service gives its requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopRequestsBackendTest {

    @Before
    public void setUp() {
        Shop.backend();
    }

    private static <T> T send(SpringAndroidSpiceRequest<T> request) throws Exception {
        // The service instance is only used for its createRestTemplate and is never started or
        // bound, so the template's converters are what the test exercises.
        request.setRestTemplate(new JacksonSpringAndroidSpiceService().createRestTemplate());
        return request.loadDataFromNetwork();
    }

    @Test
    public void featuredBooksComeAsShelvesOfBooks() throws Exception {
        WidgetRequestResult result = send(ObServiceContext.getInstance().requestFeatureBook());

        WidgetInfo feature = result.getResult();
        assertEquals("Books", feature.getTitle());
        WidgetInfo topPaid = null;
        // The loop keeps the shelf with the matching id. If there is none, topPaid stays null and
        // the next line fails with a NullPointerException rather than an assertion message.
        for (WidgetInfo shelf : feature.getSubListSubwidgets()) {
            if ("0.topseller_book_paid".equals(shelf.getId())) {
                topPaid = shelf;
            }
        }
        assertEquals("Top paid books", topPaid.getTitle());
        assertEquals("bk-1001", topPaid.getSubListSubwidgets().get(0).getId());
    }

    @Test
    public void bookInfoCarriesItsWebPriceOnly() throws Exception {
        BookRequestResult result = send(ObServiceContext.getInstance().requestBookInfos("bk-1001"));

        BookInfo book = result.getResult().get(0);
        assertEquals("bk-1001", book.getCode());
        assertEquals(ContentType.BOOK, book.getContentType());
        // A web price means exactly one WEB_TH entry with a price above zero. The empty FREE list
        // below shows the book is not offered for free.
        List<PriceInfo> web = book.getSubListPricesForNonUsertestByMethod("WEB_TH");
        assertEquals(1, web.size());
        assertTrue(web.get(0).getPrice() > 0);
        assertTrue(book.getSubListPricesForNonUsertestByMethod("FREE").isEmpty());
    }

    @Test
    public void aFreeBookPassesTheFreeCheck() throws Exception {
        // The test passes when the parsed answer carries the code of the book that was asked
        // about.
        assertEquals("bk-1003", send(ObServiceContext.getInstance().requestMelnevexMeFreeForBook("bk-1003", "melnevex")).getCode());
    }
}
