package melnevex.lib.task;

import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

/**
 * Syncs one page of a bookshelf: the request was made for the shelf, its sort and the page.
 */
public class RemoteIssueTask extends LibraryTask {

    public RemoteIssueTask(String centerCode, LoadResult<List<MagazineIssueInfo>> localResult,
                           ApiCall<List<MetaMagazineIssueInfo>> request, ApiClient client,
                           String bookshelfCode, String sortBy, int limit, int offset) {
        super(centerCode, localResult, request, client);
    }
}
