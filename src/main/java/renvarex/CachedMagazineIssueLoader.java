/*
 * Loads the list of library magazine issues for the current account from a local database, from an
 * encoded JSON file, or through a remote LibraryTask run by the AsyncLoader base. The account's
 * center code, read from ApiFactory, picks both the database and the file's folder.
 * loadFromDatabase fills cachedResult, and getResult calls load() first when nothing is cached. At
 * most one remote task is held in remoteTask, and resetTask clears it so the next createTask
 * builds a fresh one.
 */
package renvarex;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;
import melnevex.lib.task.ApiCall;
import melnevex.lib.task.ApiClient;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.AsyncLoader;
import melnevex.lib.task.JsonConvertException;
import melnevex.lib.task.JsonConverter;
import melnevex.lib.task.LibraryTask;
import melnevex.lib.task.LoadResult;
import melnevex.lib.task.LoadTask;

public class CachedMagazineIssueLoader extends AsyncLoader<List<MagazineIssueInfo>> {

    private Context context;
    private LoadResult<List<MagazineIssueInfo>> cachedResult;
    private LibraryTask remoteTask;

    public CachedMagazineIssueLoader(ApiFactory arg1) {
    }


    /**
     * Reads <data dir>/<center code>/library.txt, decodes its bytes with AppUtils.decodeBytes and
     * parses the UTF-8 text as a JSON issue list. A missing file, or any read, decode or parse
     * failure, is only logged, so the result then wraps an empty list. cachedResult is not touched
     * here.
     */
    protected LoadResult<List<MagazineIssueInfo>> loadFromFile() {
        File f = new File(AppConfig.getDataDirectory(),
                ApiFactory.getInstance().getAccountInfo().centerCode() + "/" + "library.txt");
        List<MagazineIssueInfo> issues = new ArrayList<MagazineIssueInfo>();
        if (f.exists()) {
            try {
                byte[] data;
                try (FileInputStream fi = new FileInputStream(f)) {
                    data = AppUtils.readBytes(fi);
                }
                data = AppUtils.decodeBytes(data, true);
                JsonConverter converter = new JsonConverter();
                String json = new String(data, "UTF-8");
                issues = converter.listConverter().parse(json);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JsonConvertException e) {
                Log.e("JsonConvertException", "convert json error");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new LoadResult<>(issues);
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected LoadResult<List<MagazineIssueInfo>> loadFromDatabase() {
        OrmDatabaseManager db = new OrmDatabaseManager(context, ApiFactory.getInstance().getAccountInfo().centerCode());
        cachedResult = new LoadResult<>(db.getListsOfMagazineFromLib());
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
        ApiClient client = ApiFactory.getInstance().getApiClient();
        ApiCall<List<MetaMagazineIssueInfo>> request = client.requestLibraryIssues("Libraries", "", 0, 0);
        // A task that is still running is returned as is, and the request built just above goes
        // unused. Otherwise a new LibraryTask bound to the given result replaces any finished one.
        if (remoteTask != null && remoteTask.isRunning()) {
            return remoteTask;
        }
        remoteTask = new LibraryTask(ApiFactory.getInstance().getAccountInfo().centerCode(), result, request, client);
        return remoteTask;
    }

    /**
     * Cancelling leaves remoteTask set; resetTask is what lets createTask build a new task.
     */
    public void cancelTask() {
        if(remoteTask != null) {
            remoteTask.cancel();
        }
    }

    public void resetTask()
    {
        remoteTask = null;
    }
}
