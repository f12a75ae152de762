/*
 * Deletes a book's synced bookmarks with an authorised DELETE to the URL and returns the server's
 * boolean reply as ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Deletes the synced bookmarks of a book.
 */
public class SyncBookmarkDeleteRequest extends BaseRestService<ValueBooleanCore> {

    public SyncBookmarkDeleteRequest(String url, String appId, String token) {
        super(url, ValueBooleanCore.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        // No entity is passed, so the DELETE has no body; the URL alone names the bookmarks.
        return getCustomHeaderRest().exchange(getUrl(), HttpMethod.DELETE, null, ValueBooleanCore.class).getBody();
    }
}
