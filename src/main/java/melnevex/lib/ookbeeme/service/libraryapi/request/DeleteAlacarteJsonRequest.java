/*
 * Removes an item by sending an authorised DELETE to the URL that names it, and returns the reply
 * body parsed as RestoreAlacarteCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Removes an item from the user's library.
 */
public class DeleteAlacarteJsonRequest extends BaseRestService<RestoreAlacarteCore> {

    public DeleteAlacarteJsonRequest(String url, String appId, String token) {
        super(url, RestoreAlacarteCore.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public RestoreAlacarteCore loadDataFromNetwork() throws Exception {
        // A null entity means the DELETE carries no body, so the URL alone identifies the item;
        // getBody() is the parsed reply.
        return getCustomHeaderRest().exchange(getUrl(), HttpMethod.DELETE, null, RestoreAlacarteCore.class).getBody();
    }
}
