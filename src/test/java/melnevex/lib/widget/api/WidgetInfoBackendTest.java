package melnevex.lib.widget.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import melnevex.libv3.jobs.Shop;

/**
 * WidgetInfoLoader posts its widget request over HTTPS to the book service host the code names; the
 * backend replacement answers from its data.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetInfoBackendTest {

    @Before
    public void setUp() {
        Shop.backend();
    }

    @Test
    public void topPaidBooksComeFromTheDataByRank() throws Exception {
        WidgetInfoLoader loader = new WidgetInfoLoader("https://bookservice.example/bookservice.asmx/GetWidgetInfo",
                new AuthParams(null, false, "melnevex"), "0.topseller_book_paid");
        RestTemplate rest = new RestTemplate();
        rest.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        loader.setRestTemplate(rest);

        Widget widget = loader.fetchWidgetInfo().getResult();

        assertEquals("Top paid books", widget.getTitle());
        List<Widget> books = widget.getSubwidgets();
        // the paid books of data.json, most sales first; the free ones are left out
        assertEquals(5, books.size());
        assertEquals("bk-1001", books.get(0).getItemCode());
        assertEquals("bk-1005", books.get(1).getItemCode());
        assertEquals(4.5, books.get(0).getAverageRating(), 0.001);
        for (Widget book : books)
            assertTrue(book.getPrice().endsWith("THB"));
    }
}
