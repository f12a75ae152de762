/*
 * Reads and writes the issues of the older library through its own MagazineLibraryDatabaseHelper,
 * filtering rows by magazine type and removed flag. updateMagLib stores one issue as a copy, and
 * updateMagazinesFromRequestByIssueCode makes all rows of one type match a server map in two
 * passes: first it upserts, then it deletes. Every value reaches the query as a SelectArg, bound
 * rather than written into the SQL.
 */
package melnevex.lib.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;

/**
 * The local library of the older library views. Magazine type 1 rows are books, the others
 * magazines and newspapers. A database error gives an empty list or no change.
 */
public class OrmDatabaseManager {
    /**
     * Books are told apart from magazines and newspapers only by this type value.
     */
    private static final int TYPE_BOOK = 1;

    private final MagazineLibraryDatabaseHelper helper;

    /**
     * Each manager opens its own helper, so two managers for the same name do not share a DAO
     * cache.
     */
    public OrmDatabaseManager(Context context, String databaseName) {
        helper = new MagazineLibraryDatabaseHelper(context, databaseName);
    }

    /**
     * Both conditions must match, for example type 1 with isRemove false lists the books still
     * shown.
     */
    public List<MagazineIssueInfo> getListFromLib(int magazineType, boolean isRemove) {
        List<MagazineIssueInfo> result = new ArrayList<>();
        try {
            result.addAll(helper.getIssueDao().queryBuilder().where()
                    .eq("magazineType", new SelectArg(magazineType))
                    .and().eq("remove", new SelectArg(isRemove))
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<MagazineIssueInfo> getListsOfMagazineFromLib() {
        List<MagazineIssueInfo> result = new ArrayList<>();
        try {
            result.addAll(helper.getIssueDao().queryBuilder().where()
                    .ne("magazineType", new SelectArg(TYPE_BOOK))
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<MagazineIssueInfo> getListsOfBookFromLib() {
        List<MagazineIssueInfo> result = new ArrayList<>();
        try {
            result.addAll(helper.getIssueDao().queryForEq("magazineType", new SelectArg(TYPE_BOOK)));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null both when no row has this code and when the query fails.
     */
    public MagazineIssueInfo getIssueFromLib(String code) {
        try {
            return helper.getIssueDao().queryForId(code);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the issue as it is now, e.g. after it was removed or restored.
     */
    public void updateMagLib(MagazineIssueInfo issue, int magazineType) {
        try {
            // The copy is stored under the given type, whatever type the passed issue reports.
            helper.getIssueDao().createOrUpdate(new MetaMagazineIssueInfo(issue, magazineType));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the rows of one magazine type match the server's library, keyed by issue code. The
     * completed flag of a row already stored is kept; rows the server no longer lists are deleted.
     */
    public void updateMagazinesFromRequestByIssueCode(Map<String, GetMagazineLibraryInfo> serverIssues, int magazineType) {
        try {
            Dao<MetaMagazineIssueInfo, String> dao = helper.getIssueDao();
            for (Map.Entry<String, GetMagazineLibraryInfo> entry : serverIssues.entrySet()) {
                GetMagazineLibraryInfo server = entry.getValue();
                // The stored row is read before it is overwritten, so its completed flag can be
                // carried over.
                MetaMagazineIssueInfo local = dao.queryForId(entry.getKey());
                // The row starts empty, so any field not set below, such as the issue name, format
                // flags, sample flag or cover path, goes back to its default on every sync.
                MetaMagazineIssueInfo row = new MetaMagazineIssueInfo();
                row.setCode(entry.getKey());
                row.setName(server.getName());
                row.setMagazineName(server.getDisplayName());
                row.setHeadCode(server.getHeadCode());
                row.setAuthor(server.getAuthor());
                row.setCoverUrl(server.getCoverUrl());
                row.setIssueDate(server.getIssueDate());
                row.setContentRevision(server.getContentRevision());
                row.setReadDirection(server.getReadDirection());
                row.setRemove(server.isRemove());
                row.setMagazineType(magazineType);
                // A new issue starts incomplete; an existing one keeps its flag whatever the
                // server says.
                row.setComplete(local != null && local.isCompleteInfo());
                dao.createOrUpdate(row);
            }
            // Only rows of this type are checked. With a server map of {A, B} and local rows {A,
            // C}, A is updated, B is created and C is deleted.
            for (MetaMagazineIssueInfo local : dao.queryForEq("magazineType", new SelectArg(magazineType))) {
                if (!serverIssues.containsKey(local.getCode())) {
                    dao.delete(local);
                }
            }
        } catch (SQLException e) {
            // Without a surrounding transaction, an error stops the sync and the rows already
            // written stay changed.
            e.printStackTrace();
        }
    }
}
