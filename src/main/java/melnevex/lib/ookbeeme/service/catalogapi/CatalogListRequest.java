/*
 * Fetches a catalog groups response over HTTP and keeps a copy in shared preferences, so that a
 * 304 reply can be answered from the stored copy. getCache and loadDataFromNetwork both end in
 * fetchCatalogWithEtag. It picks the authorized or custom-header RestTemplate by login state, and
 * takes the URL from customUrl or from the base URL plus catalogId. A fresh reply records its ETag
 * in the JSON map stored as "hashmap_etag" and saves the body as JSON under a cache key; a 304
 * reply reads that JSON back. The cache key joins the URL with the profile id, or with "-1" when
 * logged out.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class CatalogListRequest extends AuthorizedRequest{

    private int catalogId;
    private String cacheKey = "";
    /**
     * Only the second constructor sets this. When non-null it replaces the base URL plus
     * catalogId, both as the request URL and as the cache key prefix.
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
     * Leaves customUrl null, so requests go to the base URL with catalogId appended as text; for
     * example "base/" and 7 give "base/7".
     */
    public CatalogListRequest(String url, int catalogId) {
        super(CatalogGroupsResponse.class, url, null);
        this.catalogId = catalogId;
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }

    public CatalogListRequest(String customUrl ,boolean resetCache) {
        super(CatalogGroupsResponse.class, customUrl , null);
        this.mResetEtag = resetCache;
        this.customUrl = customUrl;
        Gson gson = new Gson();
        // Must come after customUrl is assigned, because buildCacheKey picks its branch by whether
        // customUrl is null; when logged in it also calls refreshAuthore.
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
     * Sets and returns cacheKey: the URL plus the profile id when logged in, or the URL plus "-1"
     * otherwise. With base "base/", catalogId 7 and profile id 42 the key is "base/742"; logged
     * out it is "base/7-1".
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
     * Declares Exception to suit loadDataFromNetwork, but the delegate catches every exception
     * itself.
     */
    public CatalogGroupsResponse fetchCatalog()throws Exception{
        return fetchCatalogWithEtag();
    }

    public CatalogGroupsResponse fetchCatalogWithEtag() {
        try {
            Gson gson = new Gson();
            org.springframework.http.ResponseEntity responseE;
            // The login check decides both the RestTemplate and the key suffix. The key rules
            // below repeat buildCacheKey and must stay in step with it, or the constructor would
            // look up a different entry from the one written here.
            if (ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
                refreshAuthore();
                if(customUrl != null){
                    responseE = getAuthorRest().getForEntity(new URI(customUrl), CatalogGroupsResponse.class);
                    cacheKey = customUrl + (ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getId());
                }else{
                    responseE = getAuthorRest().getForEntity(new URI(getUrl() + this.catalogId), CatalogGroupsResponse.class);
                    cacheKey = getUrl() + catalogId + (ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getId());
                }

            }else {
                if(customUrl != null){
                    responseE  = getCustomHeaderRest().getForEntity(new URI(customUrl), CatalogGroupsResponse.class );
                    cacheKey = customUrl + "-1";
                }else{
                    responseE  = getCustomHeaderRest().getForEntity(new URI(getUrl() + this.catalogId), CatalogGroupsResponse.class );
                    cacheKey = getUrl() + catalogId + "-1";
                }
            }
            CatalogGroupsResponse response = null;
            // On 304 the body comes from the JSON saved under this key by an earlier 200 reply. A
            // missing or unparsable entry yields an empty response rather than null.
            if (responseE.getStatusCode().value() == 304) {
                // get data from key
                String cachedJson = getStringFromSharedPreference(cacheKey, null);
                try{
                    response = gson.fromJson(cachedJson, CatalogGroupsResponse.class);
                }catch (Exception e){

                }
                if(response == null){
                    response = new CatalogGroupsResponse();
                }
                Log.d("etag", "respond 304 return cache data");
            }
            else {
                // get etag keep to hashmap
                String dataGson = getStringFromSharedPreference("hashmap_etag", null);
                // This is a read-modify-write of the shared map: entries for other keys are kept
                // and only this cacheKey's ETag is replaced, so the whole map has to be saved back
                // afterwards.
                HashMap<String, Object> etagDatas = melnevex.lib.preferences.PreferenceStore.parseJsonMap(dataGson);
                etagDatas.put(cacheKey, responseE.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag", gson.toJson(etagDatas));
                response = (CatalogGroupsResponse) responseE.getBody();
                // save data to cache
                saveStringToSharedPreference(cacheKey, gson.toJson(response));
                Log.d("etag", "respond 200 save new data");
            }
            return response;
        } catch (URISyntaxException e) {
            Log.d("etag", "error : " + e.getMessage());
            e.printStackTrace();
            saveStringToSharedPreference(cacheKey, null);
            CatalogGroupsResponse response = new CatalogGroupsResponse();
            return response;
        }catch (Exception e){
            saveStringToSharedPreference(cacheKey, null);
            CatalogGroupsResponse response = new CatalogGroupsResponse();
            return response;
        }
    }

}
