package melnevex.lib.widget.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;
import org.junit.Test;

import backend.BackendServer;

/**
 * The widget-info request as WidgetInfoLoader sends it ({"tokenContext": AuthParams map, "id": widget id}),
 * over HTTPS to the shop host the code names, answered by the backend replacement and read into
 * WidgetInfoResponse. The plain connection stands in for WidgetInfoLoader until its base class compiles.
 */
public class WidgetInfoBackendTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.ensureStarted();
    }

    @Test
    public void topPaidBooksComeFromTheDataByRank() throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("tokenContext", new AuthParams(null, false, "melnevex").toMap());
        body.put("id", "0.topseller_book_paid");
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://bookservice.example/bookservice.asmx/GetWidgetInfo").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        ObjectMapper mapper = new ObjectMapper();
        OutputStream out = connection.getOutputStream();
        mapper.writeValue(out, body);
        out.close();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        WidgetInfoResponse response = mapper.readValue(in, WidgetInfoResponse.class);
        in.close();

        Widget widget = response.getResult();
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
