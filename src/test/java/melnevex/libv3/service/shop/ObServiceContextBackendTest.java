package melnevex.libv3.service.shop;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.libv3.jobs.Shop;

/**
 * The featured-books request of the shop goes over HTTPS to the shop host the code names and is
 * answered by the backend replacement from its data.
 */
@RunWith(RobolectricTestRunner.class)
public class ObServiceContextBackendTest {

    @Before
    public void setUp() {
        Shop.backend();
    }

    @Test
    public void featuredBooksComeFromTheData() throws Exception {
        WidgetRequestResult result = Shop.load(ObServiceContext.getInstance().requestFeatureBook());

        WidgetInfo feature = result.getResult();

        assertEquals("Books", feature.getTitle());
        WidgetInfo topPaid = feature.getSubListSubwidgets().get(2);
        assertEquals("0.topseller_book_paid", topPaid.getPredefinedId());
        // the paid books of data.json, most sales first
        List<WidgetInfo> books = topPaid.getSubListSubwidgets();
        assertEquals(5, books.size());
        assertEquals("bk-1001", books.get(0).getId());
        assertEquals("bk-1005", books.get(1).getId());
    }
}
