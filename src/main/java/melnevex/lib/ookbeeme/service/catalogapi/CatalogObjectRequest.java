/*
 * Fetches the catalog object over HTTP and caches it in shared preferences, using the authorized
 * or the custom-header RestTemplate depending on login state. getCache and loadDataFromNetwork
 * both run fetchCatalogObjectWithEtag. A fresh reply stores its ETag under "catalog_etag" in the
 * "hashmap_etag" map and its body as JSON under "catalog_object_core"; a 304 reply is answered by
 * parsing that stored JSON.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

public class CatalogObjectRequest extends AuthorizedRequest
{
    /**
     * enableEtag and etagNew go straight to the superclass flags, and the request URL is the given
     * base URL unchanged.
     */
    public CatalogObjectRequest(String catalogMgmtApiBaseUrl, boolean enableEtag , boolean etagNew)
    {
        super(CatalogObjectResponse.class, catalogMgmtApiBaseUrl, null);
        this.mResetEtag = etagNew;
        setEnableEtag(enableEtag);
        setKeyMapEtag("catalog_etag");
    }

    private String cacheKey;

    @Override
    public  Object getCache(){
        return fetchCatalogObjectWithEtag();
    }

    @Override
    public Object loadDataFromNetwork() throws Exception
    {
        return fetchCatalogObject();
    }

    public CatalogObjectResponse fetchCatalogObject() throws Exception{
        return fetchCatalogObjectWithEtag();
    }

    public CatalogObjectResponse fetchCatalogObjectWithEtag() {
        try {
            Gson gson = new Gson();
            org.springframework.http.ResponseEntity responseE;
            if (ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
                refreshAuthore();
                responseE = getAuthorRest().getForEntity(new URI(this.getUrl()), CatalogObjectResponse.class);
            }else {
                responseE  = getCustomHeaderRest().getForEntity(new URI(this.getUrl()), CatalogObjectResponse.class );
            }
            CatalogObjectResponse response = null;
            if (responseE.getStatusCode().value() == 304) {
                // Both keys are fixed rather than built per profile, so one cached body serves
                // every login state. If nothing is stored, Gson returns null for the null string
                // and the method returns null.
                response = gson.fromJson(getStringFromSharedPreference("catalog_object_core", null), CatalogObjectResponse.class);
                Log.d("etag", "respond 304 return cache data");
            }
            else {
                // get etag keep to hashmap
                String etagJson = getStringFromSharedPreference("hashmap_etag", null);
                HashMap<String, Object> etagDatas = melnevex.lib.preferences.PreferenceStore.parseJsonMap(etagJson);
                etagDatas.put("catalog_etag", responseE.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag", gson.toJson(etagDatas));
                // save data to cache
                saveStringToSharedPreference("catalog_object_core", gson.toJson(responseE.getBody()));
                Log.d("etag", "respond 200 save new data");
                response = (CatalogObjectResponse) responseE.getBody();
            }
            return response;
        } catch (URISyntaxException e) {
            Log.d("etag", "error : " + e.getMessage());
            e.printStackTrace();
            CatalogObjectResponse response = new CatalogObjectResponse();
            return response;
        }
    }
}
