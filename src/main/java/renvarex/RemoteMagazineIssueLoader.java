/*
 * Loads one page of issues for a bookshelf query made of a bookshelf code, a sort key, a page size
 * and an offset, using the AsyncLoader base. The database path returns the book entries of the
 * current account's library and stores them in cachedResult. The remote path builds one
 * RemoteIssueTask for the query and keeps it. isSameQuery lets callers tell whether an existing
 * loader already covers a request.
 */
package renvarex;

import android.content.Context;

import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.ApiCall;
import melnevex.lib.task.ApiClient;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.AsyncLoader;
import melnevex.lib.task.LoadResult;
import melnevex.lib.task.LoadTask;
import melnevex.lib.task.RemoteIssueTask;

public class RemoteMagazineIssueLoader extends AsyncLoader<List<MagazineIssueInfo>> {

    private Context context;
    private String secondaryKey = "";
    private LoadResult<List<MagazineIssueInfo>> cachedResult;
    private String primaryKey;
    private int limit;
    private int offset;
    private LoadTask<List<MagazineIssueInfo>> loadTask;
    private AccountInfoLoader accountInfoLoader;


    /**
     * The constructor only stores the query parts; nothing is read or requested here.
     */
    public RemoteMagazineIssueLoader(AccountInfoLoader accountInfoLoader, String bookshelfCode, String shelfSortBy, int pageSize, int offset) {
        this.accountInfoLoader = accountInfoLoader;
        this.primaryKey = bookshelfCode;
        this.secondaryKey = shelfSortBy;
        this.limit = pageSize;
        this.offset = offset;

    }

    public String getPrimaryKey()
    {
        return primaryKey;
    }

    /**
     * accountInfoLoader is compared by reference, so two loaders holding different AccountInfoLoader
     * instances never match. A null primaryKey or secondaryKey throws here.
     */
    public boolean isSameQuery(RemoteMagazineIssueLoader other) {
        return primaryKey.equals(other.primaryKey) &&
                secondaryKey.equals(other.secondaryKey) &&
                limit == other.limit &&
                offset == other.offset &&
                accountInfoLoader == other.accountInfoLoader;
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected LoadResult<List<MagazineIssueInfo>> loadFromDatabase() {
        // setContext must run first. The database is opened for the current account's center code,
        // not accountInfoLoader's.
        OrmDatabaseManager db = new OrmDatabaseManager(context, ApiFactory.getInstance().getAccountInfo().centerCode());
        cachedResult = new LoadResult<>(db.getListsOfBookFromLib());
        return cachedResult;
    }


    /**
     * cachedResult is assigned only in loadFromDatabase, so this returns a value once load() has
     * gone through that method.
     */
    public LoadResult<List<MagazineIssueInfo>> getResult() {
        if (cachedResult == null) {
            load();
        }
        return cachedResult;
    }

    @Override
    public LoadTask<List<MagazineIssueInfo>> createTask(LoadResult<List<MagazineIssueInfo>> result) {
        // The stored task is returned whether it is running, finished or cancelled, and the result
        // argument is then ignored. Only after resetTask is a new task built.
        if (loadTask != null) {
            return loadTask;
        }
        ApiClient client = ApiFactory.getInstance().getApiClient();
        ApiCall<List<MetaMagazineIssueInfo>> request = client.requestIssues(primaryKey, secondaryKey, limit, offset);
        // The task uses accountInfoLoader's center code, while loadFromDatabase uses the account from
        // ApiFactory.
        loadTask = new RemoteIssueTask(accountInfoLoader.centerCode(), result, request, client, primaryKey, secondaryKey, limit, offset);
        return loadTask;
    }

    /**
     * Cancelling keeps loadTask, so createTask keeps returning the cancelled task until resetTask
     * is called.
     */
    public void cancelTask() {
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    public void resetTask()
    {
        loadTask = null;
    }
}
