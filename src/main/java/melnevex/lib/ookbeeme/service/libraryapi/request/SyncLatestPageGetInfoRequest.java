/*
 * Fetches a book's last read page with an authorised GET and returns it as UserSyncLastPageCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;

/**
 * Loads the last page read of a book.
 */
public class SyncLatestPageGetInfoRequest extends BaseRestService<UserSyncLastPageCore> {

    public SyncLatestPageGetInfoRequest(String url, String appId, String token) {
        super(url, UserSyncLastPageCore.class, appId);
        // The token comes from the caller and is not read from the current account; version 2
        // matches the other library requests.
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public UserSyncLastPageCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), UserSyncLastPageCore.class);
    }
}
