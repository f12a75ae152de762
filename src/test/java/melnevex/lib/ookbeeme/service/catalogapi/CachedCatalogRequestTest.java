/*
 * Checks when a CachedCatalogRequest sends the stored ETag as If-None-Match. The setup stores a
 * JSON map of ETags and two cached replies, one holding a single banner and one holding none. Each
 * test builds a request that names a cache key and an ETag key, and gives it a RestTemplate. It
 * then reads the headers of a request made by that template's factory, so the header is seen
 * without the request ever being executed.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.preferences.PreferenceStore;
import melnevex.lib.v3.config.AppConfigHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * The ETag rule of the catalog requests: the ETag stored for the request's key goes out as
 * If-None-Match, unless the request is forced or the cached reply it would stand for is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedCatalogRequestTest {

    private static final String URL = "https://catalog.example/app/melnevex/crosssale";

    @Before
    public void storeEtag() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfigHolder.init(context);
        // The crossSale value in the hashmap_etag JSON includes the ETag's own quotes, so the
        // first test expects the quoted "v1". commit, unlike apply, writes before it returns, so
        // the stored values are in place before a test builds its request.
        PreferenceStore.getETagPreferences(context).edit()
                .putString("hashmap_etag", "{\"crossSale\":\"\\\"v1\\\"\"}")
                .putString("crossSaleCache", cachedReply(1))
                .putString("emptyCache", cachedReply(0))
                .commit();
    }

    @Test
    public void storedEtagIsSentWhileTheCacheHasItems() throws Exception {
        // The request is not forced and its cache key holds a one-item reply, so the ETag stored
        // under crossSale is expected.
        assertEquals("\"v1\"", headersOf(new CachedCatalogRequest(URL, "crossSaleCache", "crossSale", false)).getFirst("If-None-Match"));
    }

    @Test
    public void noEtagWhenForcedOrTheCacheIsEmpty() throws Exception {
        // The same keys with force set to true: the header must be missing even though the cache
        // has an item.
        assertNull(headersOf(new CachedCatalogRequest(URL, "crossSaleCache", "crossSale", true)).getFirst("If-None-Match"));
        // The request is not forced, but its cache key holds the zero-item reply, so no ETag goes
        // out.
        assertNull(headersOf(new CachedCatalogRequest(URL, "emptyCache", "crossSale", false)).getFirst("If-None-Match"));
    }

    /**
     * The header is read from a request that the factory of getCustomHeaderRest's template has
     * only just created. So the CachedCatalogRequest must add it when the request is created, not
     * when it is sent.
     */
    private static HttpHeaders headersOf(CachedCatalogRequest request) throws Exception {
        request.setRestTemplate(new RestTemplate(true));
        return request.getCustomHeaderRest().getRequestFactory().createRequest(new URI(URL), HttpMethod.GET).getHeaders();
    }

    /**
     * Returns the Gson JSON of a CrossSaleResponse whose data list holds the given number of empty
     * banners. With 0 this gives the empty cached reply.
     */
    private static String cachedReply(int items) {
        List<CatalogBanner> banners = new ArrayList<CatalogBanner>();
        for (int i = 0; i < items; i++) {
            banners.add(new CatalogBanner());
        }
        CrossSaleList list = new CrossSaleList();
        list.setList(banners);
        CrossSaleResponse response = new CrossSaleResponse();
        response.setData(list);
        return new Gson().toJson(response);
    }
}
