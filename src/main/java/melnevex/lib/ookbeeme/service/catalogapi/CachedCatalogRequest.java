package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.preferences.PreferenceStore;

/**
 * Keeps the last CrossSaleResponse body in shared preferences under cacheKey. Its etag goes under
 * etagKey inside the "hashmap_etag" map.
 */
public class CachedCatalogRequest extends NetworkDataLoader {
    private String etagKey;
    private String cacheKey;


    /**
     * get data through the etag-aware fetch - before request
     *
     * @return cached or freshly loaded CrossSaleResponse
     */
    @Override
    public Object getCache() {
        // The cache read also goes through fetchWithEtag, so it makes a network call too.
        return fetchWithEtag();
    }

    /**
     * load data from network
     *
     * @return cached or freshly loaded CrossSaleResponse
     * @throws Exception
     */
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCatalogResponse();
    }

    public CachedCatalogRequest(String uriString, String cacheKey, String etagKey, boolean force) {
        super(uriString, CrossSaleResponse.class);

        // force only ever turns the reset on; the cache check below can add a reset but never
        // clears one.
        mResetEtag = force;

        /**key of data and key of etag*/
        this.cacheKey = cacheKey;
        this.etagKey = etagKey;

        /**cache-data format is CrossSaleResponse*/
        String jsonResponse = getStringFromSharedPreference(this.cacheKey, null);
        // Gson returns null for a null string, and the next check treats that as no cache.
        CrossSaleResponse data = new Gson().fromJson(jsonResponse, CrossSaleResponse.class);

        /**if cache-data is null or cache-data is empty list - reset the etag*/
        if (data == null || data.getData() == null || data.getData().getList().size() == 0) {
            mResetEtag = true;
        }

        /** turn on etag handling for this request */
        setEnableEtag(true);
        setKeyMapEtag(this.etagKey);
    }

    /**
     * for NetworkLoaderRequest
     *
     * @return cached or freshly loaded CrossSaleResponse
     * @throws Exception
     */
    public CrossSaleResponse fetchCatalogResponse() throws Exception {
        return fetchWithEtag();
    }

    /**
     * Only URISyntaxException is caught here. A malformed URL yields an empty CrossSaleResponse
     * rather than null.
     */
    public CrossSaleResponse fetchWithEtag() {

        try {

            Gson gson = new Gson();
            URI uri = new URI(getUrl());

            org.springframework.http.ResponseEntity temp = getCustomHeaderRest().getForEntity(uri, CrossSaleResponse.class);
            if (temp.getStatusCode().value() == 304) {
                /**if respond 304 - return cache-data*/
                String cachedRespond = getStringFromSharedPreference(cacheKey, null);
                // If nothing was stored under cacheKey, this returns null.
                CrossSaleResponse data = gson.fromJson(cachedRespond, CrossSaleResponse.class);
                Log.d("etag", "respond 304 return cache data");
                return data;
            } else {
                // store the new etag in the etag map
                String etagMap = getStringFromSharedPreference("hashmap_etag", null);
                HashMap<String, Object> etagObj = PreferenceStore.parseJsonMap(etagMap);
                // Only this request's key is replaced; other entries in the map are kept.
                etagObj.put(etagKey, temp.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag", gson.toJson(etagObj));

                // respond data and cache data
                String bodyString = gson.toJson(temp.getBody());
                saveStringToSharedPreference(cacheKey, bodyString);
                Log.d("etag", "respond 200 save new data");
                return (CrossSaleResponse) temp.getBody();
            }

        } catch (URISyntaxException e) {
            Log.d("etag", "error : "+e.getMessage());
            e.printStackTrace();
        }
        return new CrossSaleResponse();
    }
}
