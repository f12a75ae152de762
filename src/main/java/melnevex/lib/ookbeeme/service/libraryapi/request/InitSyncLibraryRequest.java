package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.List;

import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;

/**
 * Starts the library sync with the items the user removed.
 */
public class InitSyncLibraryRequest extends SyncLibraryRequest {

    public InitSyncLibraryRequest(String url, String appId, List<RemovedItemInfo> items) {
        super(url, appId, items);
    }
}
