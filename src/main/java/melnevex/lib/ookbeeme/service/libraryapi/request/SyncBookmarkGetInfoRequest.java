/*
 * Fetches a book's synced bookmarks with an authorised GET, using the caller's token and token
 * version 2, and returns them as UserSyncBookMarkCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;

/**
 * Loads the synced bookmarks of a book.
 */
public class SyncBookmarkGetInfoRequest extends BaseRestService<UserSyncBookMarkCore> {

    public SyncBookmarkGetInfoRequest(String url, String appId, String token) {
        super(url, UserSyncBookMarkCore.class, appId);
        // The caller supplies the token; the current account is not consulted.
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public UserSyncBookMarkCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), UserSyncBookMarkCore.class);
    }
}
