/*
 * Fetches a catalog list response over HTTP and stores its JSON in shared preferences, so that a
 * later 304 reply can be served from that copy. getCache and loadDataFromNetwork both reach
 * fetchCatalogWithEtag. It chooses the authorized or custom-header RestTemplate by login state,
 * and the URL from customUrl or from the base URL with catalogId appended. On a fresh reply it
 * writes the ETag into the "hashmap_etag" JSON map and the body under a cache key; on 304 it
 * parses the stored body. The key is the URL followed by the profile id, or by "-1" when logged
 * out.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class CatalogSummaryRequest extends AuthorizedRequest{

    private int catalogId;
    private String cacheKey = "";
    /**
     * Set only by the second constructor. When non-null it takes the place of base URL plus
     * catalogId, both for the request and in the cache key.
     */
    private String customUrl;

    @Override
    public  Object getCache(){
        return fetchCatalogWithEtag();
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchCatalog();
    }

    /**
     * customUrl stays null, so the request URL is the base URL with catalogId appended as text,
     * e.g. "base/" with 3 gives "base/3".
     */
    public CatalogSummaryRequest(String url, int catalogId) {
        super(CatalogListResponse.class, url, null);
        this.catalogId = catalogId;
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }

    public CatalogSummaryRequest(String customUrl ,boolean resetCache) {
        super(CatalogListResponse.class, customUrl , null);
        this.mResetEtag = resetCache;
        this.customUrl = customUrl;
        Gson gson = new Gson();
        // Runs after customUrl is set because buildCacheKey branches on it; when logged in this
        // call also triggers refreshAuthore during construction.
        String cachedJson = getStringFromSharedPreference(buildCacheKey(), null);
        CatalogListResponse response = null;
        try{
            gson.fromJson(cachedJson,CatalogListResponse.class);
        }catch (Exception e){

        }
        // the parsed value is not kept, so the etag is always reset here
        if(response == null || response.getData() == null){
            this.mResetEtag = true;
        }
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }
    /**
     * Assigns and returns cacheKey, built from the URL and either the profile id or "-1". For base
     * "base/", catalogId 3 and profile id 15 the key is "base/315"; when logged out it is
     * "base/3-1".
     */
    private String buildCacheKey(){
        if (ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
            refreshAuthore();
            if(customUrl != null){
                cacheKey = customUrl + (ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getId());
            }else{
                cacheKey = getUrl() + catalogId + (ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getId());
            }
        }else {
            if(customUrl != null){
                cacheKey = customUrl + "-1";
            }else{
                cacheKey = getUrl() + catalogId + "-1";
            }
        }
        return cacheKey;
    }
    /**
     * The throws clause matches loadDataFromNetwork; fetchCatalogWithEtag handles all exceptions
     * internally.
     */
    public CatalogListResponse fetchCatalog()throws Exception{
        return fetchCatalogWithEtag();
    }

    public CatalogListResponse fetchCatalogWithEtag() {
        try {
            Gson gson = new Gson();
            org.springframework.http.ResponseEntity responseE;
            // Login state selects both the RestTemplate and the key suffix. These key rules
            // duplicate buildCacheKey, and the two must agree so the entry the constructor checks
            // is the one saved here.
            if (ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
                refreshAuthore();
                if(customUrl != null){
                    responseE = getAuthorRest().getForEntity(new URI(customUrl), CatalogListResponse.class);
                    cacheKey = customUrl + (ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getId());
                }else{
                    responseE = getAuthorRest().getForEntity(new URI(getUrl() + this.catalogId), CatalogListResponse.class);
                    cacheKey = getUrl() + catalogId + (ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getId());
                }

            }else {
                if(customUrl != null){
                    responseE  = getCustomHeaderRest().getForEntity(new URI(customUrl), CatalogListResponse.class );
                    cacheKey = customUrl + "-1";
                }else{
                    responseE  = getCustomHeaderRest().getForEntity(new URI(getUrl() + this.catalogId), CatalogListResponse.class );
                    cacheKey = getUrl() + catalogId + "-1";
                }
            }
            CatalogListResponse response = null;
            // A 304 reply is served from the JSON stored under this key by an earlier fresh reply.
            // If that entry is absent or cannot be parsed, an empty response is returned instead
            // of null.
            if (responseE.getStatusCode().value() == 304) {
                // get data from key
                String cachedJson = getStringFromSharedPreference(cacheKey, null);
                try{
                    response = gson.fromJson(cachedJson, CatalogListResponse.class);
                }catch (Exception e){

                }
                if(response == null){
                    response = new CatalogListResponse();
                }
                Log.d("etag", "respond 304 return cache data");
            }
            else {
                // get etag keep to hashmap
                String dataGson = getStringFromSharedPreference("hashmap_etag", null);
                // Loads the whole ETag map, replaces only this cacheKey's entry and writes the map
                // back, so ETags for other keys survive the update.
                HashMap<String, Object> etagDatas = melnevex.lib.preferences.PreferenceStore.parseJsonMap(dataGson);
                etagDatas.put(cacheKey, responseE.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag", gson.toJson(etagDatas));
                response = (CatalogListResponse) responseE.getBody();
                // save data to cache
                saveStringToSharedPreference(cacheKey, gson.toJson(response));
                Log.d("etag", "respond 200 save new data");
            }
            return response;
        } catch (URISyntaxException e) {
            Log.d("etag", "error : " + e.getMessage());
            e.printStackTrace();
            saveStringToSharedPreference(cacheKey, null);
            CatalogListResponse response = new CatalogListResponse();
            return response;
        }catch (Exception e){
            e.printStackTrace();
            saveStringToSharedPreference(cacheKey, null);
            CatalogListResponse response = new CatalogListResponse();
            return response;
        }
    }
}
