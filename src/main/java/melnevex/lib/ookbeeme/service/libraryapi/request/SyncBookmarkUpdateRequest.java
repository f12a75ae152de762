package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

/**
 * Sends changed bookmarks of a book.
 */
public class SyncBookmarkUpdateRequest extends BaseRestService<ValueBooleanCore> {

    private UpdateSyncBookmarkRequestInfo info;

    public SyncBookmarkUpdateRequest(String url, String appId, String token, UpdateSyncBookmarkRequestInfo info) {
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
