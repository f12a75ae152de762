/*
 * Posts a bookmark payload of any type to the URL and returns the server's boolean reply; the
 * update subclass reuses this path with its own payload type.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

/**
 * Sends a book's bookmarks to sync (SubmitSyncBookMarkRequestInfo, or the changed ones for
 * SyncBookmarkUpdateRequest).
 */
public class SyncBookmarkSubmitRequest extends BaseRestService<ValueBooleanCore> {

    /**
     * Sent as the POST body exactly as stored; it is typed Object so both payload kinds fit.
     */
    private Object info;

    public SyncBookmarkSubmitRequest(String url, String appId, String token, Object info) {
        super(url, ValueBooleanCore.class, appId);
        setAuthorzieToken(token);
        setTokenVersion(2);
        this.info = info;
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), info, ValueBooleanCore.class);
    }
}
