/*
 * Narrows the payload to UpdateSyncBookmarkRequestInfo and otherwise posts exactly as
 * SyncBookmarkSubmitRequest does, with the same reply type.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;

/**
 * Sends changed bookmarks of a book.
 */
public class SyncBookmarkUpdateRequest extends SyncBookmarkSubmitRequest {

    public SyncBookmarkUpdateRequest(String url, String appId, String token, UpdateSyncBookmarkRequestInfo info) {
        super(url, appId, token, info);
    }
}
