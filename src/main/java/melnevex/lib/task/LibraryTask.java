/*
 * Fetches the server's issue list through an ApiCall and writes each issue into the center's
 * database while reporting progress. It then compares issue codes with the locally loaded list to
 * find what is gone. run wires the request's callback before executing it, and that callback
 * drives store. store publishes the changes and finishes the task. A failed reply, or one with
 * null data, finishes with the reply's message and touches no storage.
 */
package melnevex.lib.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.database.OrmDatabaseManager;

/**
 * Syncs the issues of the library on the device with the server's list: the server's issues are
 * stored under the center code and reported as updated, the local ones the server no longer has
 * are reported as deleted.
 */
public class LibraryTask extends LoadTask<List<MagazineIssueInfo>> {

    private final String centerCode;
    private final LoadResult<List<MagazineIssueInfo>> localResult;
    private final ApiCall<List<MetaMagazineIssueInfo>> request;

    public LibraryTask(String centerCode, LoadResult<List<MagazineIssueInfo>> localResult,
                       ApiCall<List<MetaMagazineIssueInfo>> request, ApiClient client) {
        this.centerCode = centerCode;
        this.localResult = localResult;
        this.request = request;
    }

    @Override
    protected void run(final Context context) {
        request.setCallback(new ApiCallback<List<MetaMagazineIssueInfo>>() {
            @Override
            public void onResult(Result<List<MetaMagazineIssueInfo>> result) {
                if (!result.isSuccess() || result.getData() == null) {
                    finish(Result.<List<MagazineIssueInfo>>failure(result.getMessage()));
                    return;
                }
                store(context, result.getData());
            }
        });
        request.execute(context);
    }

    private void store(Context context, List<MetaMagazineIssueInfo> serverIssues) {
        OrmDatabaseManager db = new OrmDatabaseManager(context, centerCode);
        List<MagazineIssueInfo> updated = new ArrayList<MagazineIssueInfo>();
        Set<String> serverCodes = new HashSet<String>();
        // The loop stops early once the task is cancelled. Issues not reached are neither stored
        // nor counted.
        for (int i = 0; i < serverIssues.size() && isRunning(); i++) {
            MetaMagazineIssueInfo issue = serverIssues.get(i);
            db.updateMagLib(issue, issue.getMagazineType());
            serverCodes.add(issue.getIssueCode());
            updated.add(issue);
            // With 3 issues this reports 1/3, 2/3 and 3/3.
            publishProgress(i + 1, serverIssues.size());
        }
        List<MagazineIssueInfo> deleted = new ArrayList<MagazineIssueInfo>();
        if (localResult != null && localResult.getData() != null) {
            for (MagazineIssueInfo local : localResult.getData()) {
                // A local issue counts as deleted when no stored server issue shares its code.
                if (!serverCodes.contains(local.getIssueCode())) {
                    deleted.add(local);
                }
            }
        }
        // When no issue was stored, listeners get a cleared event instead of an empty update.
        if (updated.isEmpty()) {
            publishCleared();
        } else {
            publishChange(updated, false);
        }
        if (!deleted.isEmpty()) {
            publishChange(deleted, true);
        }
        // After cancellation finish reports nothing.
        finish(Result.success(updated, ""));
    }
}
