/*
 * Restores an item by sending an authorised PUT to the URL that names it, and returns the reply as
 * RestoreAlacarteCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Puts a removed item back into the user's library.
 */
public class RestoreAlacarteJsonRequest extends BaseRestService<RestoreAlacarteCore> {

    public RestoreAlacarteJsonRequest(String url, String appId, String token) {
        super(url, RestoreAlacarteCore.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public RestoreAlacarteCore loadDataFromNetwork() throws Exception {
        // An empty map is sent as the PUT body, unlike the delete request, which sends no entity;
        // the item is identified only by the URL.
        Map<String, Object> data = new HashMap<String, Object>();
        return getCustomHeaderRest().exchange(getUrl(), HttpMethod.PUT, new HttpEntity<Object>(data), RestoreAlacarteCore.class).getBody();
    }
}
