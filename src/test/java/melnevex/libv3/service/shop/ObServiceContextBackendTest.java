package melnevex.libv3.service.shop;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import backend.BackendServer;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The featured-books request of the shop goes over HTTPS to the shop host the code names and is
 * answered by the backend replacement from its data.
 */
@RunWith(RobolectricTestRunner.class)
public class ObServiceContextBackendTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    @Before
    public void setUp() {
        AppConfigHolder.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void featuredBooksComeFromTheData() throws Exception {
        BaseRestService<WidgetRequestResult> request = (BaseRestService<WidgetRequestResult>) ObServiceContext.getInstance().requestFeatureBook();
        RestTemplate rest = new RestTemplate();
        rest.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        request.setRestTemplate(rest);

        WidgetInfo feature = request.loadDataFromNetwork().getResult();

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
