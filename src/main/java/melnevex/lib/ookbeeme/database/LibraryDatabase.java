/*
 * Stores library issues for the signed-in user in a per-user database, reached through the ORMLite
 * DAOs of an AppDatabaseHelper. getInstance shares one instance and rebuilds it, closing the old
 * helper first, whenever the user id differs from the static key that instance was opened with.
 * Every SQLException is printed and swallowed, so reads fall back to an empty list (or null for a
 * single issue) and failed writes are dropped. saveIssue inserts unknown codes; for known codes it
 * first fills a missing active format from the cached row, then updates. Download-queue state
 * lives in three columns of the same issue rows: status, progress and timestamp.
 */
package melnevex.lib.ookbeeme.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.util.CollectionUtils;

import melnevex.lib.DeviceIdHelper;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.v3.config.AppConfigHolder;

public class LibraryDatabase {
    /**
     * Static, so every instance shares it; it holds the user id that the current instance's
     * database was opened for.
     */
    private static String currentUserKey = "";
    private static LibraryDatabase instance = null;
    private AppDatabaseHelper dbHelper;

    public static LibraryDatabase getInstance(Context context) {
        // The signed-in user's id as a string. When it differs from the stored key, the cached
        // instance belongs to another user and is replaced.
        String newGcmTokenKey = ServiceLocator.getInstance().getAccountManager().getAccount().getUserInfo().getUserId() + "";
        boolean isChangeUser = !currentUserKey.equals(newGcmTokenKey);
        if (instance == null || isChangeUser) {
            if (instance != null) {
                // The previous user's helper is closed before the reference is dropped, so its
                // database is not left open.
                instance.getDbHelper().close();
            }
            // The key must be set first: the constructor opens the database for it
            currentUserKey = newGcmTokenKey;
            // A null context falls back to the one held by AppConfigHolder.
            instance = new LibraryDatabase(context != null ? context : AppConfigHolder.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Takes no key of its own and reads the static one instead, so a direct call opens the
     * database for whichever key getInstance or setCurrentUserKey last set.
     */
    public LibraryDatabase(Context context) {
        dbHelper = new AppDatabaseHelper(context, currentUserKey);
    }

    private AppDatabaseHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Writes the shared static key. If it no longer matches the user id, the next getInstance call
     * closes this database and opens a new instance.
     */
    public void setCurrentUserKey(String gcmTokenKey) {
        this.currentUserKey = gcmTokenKey;
    }

    public String getCurrentUserKey() {
        return currentUserKey;
    }

    /**
     * Every issue row; on an SQLException the empty list made above is returned.
     */
    public List<LibraryIssueInfo> getAllIssues() {
        List<LibraryIssueInfo> result = new ArrayList<>();
        try {
            result = dbHelper.getLibraryIssueDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Here column is the value to match and targetCol is the column name. With extra == -1, only
     * rows where targetCol equals column match; otherwise rows matching either value do. For
     * example, column 2 with extra 5 gives targetCol = 2 OR targetCol = 5.
     */
    public List<LibraryIssueInfo> getIssuesByColumn(int column, int extra, String targetCol) {
        Log.d("LYu.DB.get", "getALlLibrary" + column + "extra " + extra + " targetCol" + targetCol);
        List<LibraryIssueInfo> result = new ArrayList<>();
        try {
            if (extra == -1) {
                result.addAll(dbHelper.getLibraryIssueDao()
                        .queryBuilder()
                        .where()
                        .eq(targetCol, column)
                        .query());
            } else {
                result.addAll(dbHelper.getLibraryIssueDao()
                        .queryBuilder()
                        .where()
                        .eq(targetCol, column).or().eq(targetCol, extra)
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * One primary-key lookup per code, in the order given, skipping codes that have no row. An
     * SQLException ends the loop, and the issues found up to then are returned.
     */
    public List<LibraryIssueInfo> getIssuesByCodes(Collection<? extends String> codes) {
        List<LibraryIssueInfo> result = new ArrayList<>();
        try {
            Dao<LibraryIssueInfo, String> dao = getDbHelper().getLibraryIssueDao();
            for (String code : codes) {
                LibraryIssueInfo item = dao.queryForId(code);
                if (item != null) {
                    result.add(item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null when no row has this code or the lookup fails.
     */
    public LibraryIssueInfo getIssueByCode(String code) {
        LibraryIssueInfo item = null;
        try {
            item = dbHelper.getLibraryIssueDao().queryForId(code);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return item;
    }

    public void saveIssue(LibraryIssueInfo issue) {
        Log.d("LYu.DB.update", "update" + issue.isPDFFormat());
        try {
            // The stored row is read first so that an existing issue can inherit its active format
            // in mergeActiveFormat.
            LibraryIssueInfo cacheLibraryIssue = dbHelper.getLibraryIssueDao().queryForId(issue.getCode());
            // setupFormat runs before the row is written, and only for issues shown in the
            // library, so the stored row carries its result.
            if (issue.isShowInLibrary())
                issue.setupFormat();
            boolean isNew = cacheLibraryIssue == null;
            if (isNew) {
                dbHelper.getLibraryIssueDao().create(issue);
            } else {
                mergeActiveFormat(cacheLibraryIssue, issue);
                dbHelper.getLibraryIssueDao().update(issue);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in updated's active format only when it is NONE. The formats flagged on updated are
     * gathered first. Exactly one is taken as active, and several keep the cached row's active
     * format. With none, the cached row's flags decide in the order PDF, Epub, GREELANE, then
     * Audio for audio content, else NONE. E.g. updated flagging PDF and Epub with the cache active
     * on Epub gives Epub; updated with no flags and a cache flagged PDF gives PDF.
     */
    private void mergeActiveFormat(LibraryIssueInfo cache, LibraryIssueInfo updated) {
        List<ActiveFormat> actives = new ArrayList<>();
        if (updated != null) {
            if (updated.isPDFFormat()) {
                actives.add(ActiveFormat.PDF);
            }
            if (updated.isEpubFormat()) {
                actives.add(ActiveFormat.Epub);
            }
            if (updated.isGreelaneFormat()) {
                actives.add(ActiveFormat.GREELANE);
            }
        }
        if (updated.getActiveFormat() == ActiveFormat.NONE) {
            if (CollectionUtils.isEmpty(actives)) {
                if (cache.isPDFFormat()) {
                    updated.setActiveFormat(ActiveFormat.PDF);
                } else if (cache.isEpubFormat()) {
                    updated.setActiveFormat(ActiveFormat.Epub);
                } else if (cache.isGreelaneFormat()) {
                    updated.setActiveFormat(ActiveFormat.GREELANE);
                } else if (cache.getContentType().equals(ContentType.AUDIO)) {
                    updated.setActiveFormat(ActiveFormat.Audio);
                } else {
                    updated.setActiveFormat(ActiveFormat.NONE);
                }
            } else {
                if (actives.size() == 1) {
                    updated.setActiveFormat(actives.get(0));
                } else {
                    updated.setActiveFormat(cache.getActiveFormat());
                }
            }
        }
    }

    /**
     * A null list is ignored, and an issue whose issue code and magazine name are both null is not
     * saved. Each remaining issue goes through saveIssue with its own queries, so one failure does
     * not stop the rest.
     */
    public void saveIssues(List<LibraryIssueInfo> localIssues) {
        if (localIssues != null) {
            for (LibraryIssueInfo issue : localIssues) {
                Log.d("database", "Epub " + issue.isEpubFormat()
                        + "\nPDF " + issue.isPDFFormat() + "\nGreelane " + issue.isGreelaneFormat());
                if ((issue.getIssueCode() != null || issue.getMagazineName() != null)) {
                    saveIssue(issue);
                }
            }
        }
    }

    /**
     * Deletes one issue at a time and ignores whether each delete removed a row.
     */
    public void deleteIssues(List<LibraryIssueInfo> discardedIssues) {
        for (LibraryIssueInfo issue : discardedIssues) {
            deleteIssue(issue);
        }
    }

    /**
     * True only when at least one row was removed; false when nothing matched or the delete
     * failed.
     */
    public boolean deleteIssue(LibraryIssueInfo issue) {
        Log.d("LYu.DB.delete", "delete" + issue.isPDFFormat());
        try {
            if (dbHelper.getLibraryIssueDao().delete(issue) > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queued issues are the rows whose status is anything but None, returned with the oldest
     * downloadQueueTimeStamp first.
     */
    public List<LibraryIssueInfo> getDownloadQueue() {
        Log.d("LYu.DB.get.cache", "getCacheDownload");
        getDbHelper().getLibraryIssueDao();
        List<LibraryIssueInfo> result = new ArrayList<>();
        try {
            result.addAll(getDbHelper().getLibraryIssueDao().queryBuilder()
                    .orderBy("downloadQueueTimeStamp", true)
                    .where()
                    .not().eq("downloadQueueStatus", DownloadQueueStatus.None.getValue())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes progress, the given status and a timestamp into the issue row of each queued
     * download. An empty queue writes nothing, and the loop iterates a copy of the list.
     */
    public void saveDownloadQueue(List<DownloadItem> cloneQueue, DownloadQueueStatus status) {
        Log.d("LYu.DB.save", "saveCacheDownload");
        if (cloneQueue.size() == 0) return;
        List<DownloadItem> cacheDownload = new ArrayList<>(cloneQueue);
        Dao<LibraryIssueInfo, String> dao = getDbHelper().getLibraryIssueDao();
        // Items without a download state or issue code are skipped but still use up an index. An
        // SQLException on one row is printed and the loop goes on.
        for (int i = 0; i < cacheDownload.size(); i++) {
            DownloadState cacheItem = cacheDownload.get(i).getTask().getDownloadState();
            if (cacheItem == null) {
                continue;
            }
            if (cacheItem.getIssueCode() != null) {
                try {
                    UpdateBuilder<LibraryIssueInfo, String> updateBuilder = dao.updateBuilder();
                    updateBuilder.where().eq("code", cacheItem.getIssueCode());
                    updateBuilder.updateColumnValue("downloadQueueProgress", cacheItem.getCurrentContentPercent());
                    updateBuilder.updateColumnValue("downloadQueueStatus", status.getValue());
                    // Passes an offset of 1000 times the index, e.g. 0 for the first item and 2000
                    // for the third, so each item written in one call gets a different offset.
                    updateBuilder.updateColumnValue("downloadQueueTimeStamp", DeviceIdHelper.offsetTimeStamp(1000L * i));
                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With no where clause, the update hits every issue row: progress 0, status None and a fixed
     * timestamp. Afterwards getDownloadQueue returns an empty list.
     */
    public void clearDownloadQueue() {
        Log.d("LYu.DB.clear", "clearallDownloadQueue");
        UpdateBuilder<LibraryIssueInfo, String> updateBuilder;
        Dao<LibraryIssueInfo, String> dao = getDbHelper().getLibraryIssueDao();
        try {
            updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("downloadQueueProgress", 0);
            updateBuilder.updateColumnValue("downloadQueueStatus", DownloadQueueStatus.None.getValue());
            updateBuilder.updateColumnValue("downloadQueueTimeStamp", "2010-03-01T00:00:00Z");
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
