package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

/**
 * Sends a book's bookmarks to sync.
 */
public class SyncBookmarkSubmitRequest extends BaseRestService<ValueBooleanCore> {

    private SubmitSyncBookMarkRequestInfo info;

    public SyncBookmarkSubmitRequest(String url, String appId, String token, SubmitSyncBookMarkRequestInfo info) {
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
