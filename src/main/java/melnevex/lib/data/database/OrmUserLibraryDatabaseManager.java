package melnevex.lib.data.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.DeviceIdHelper;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.download.RestoreCallback;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

/**
 * Queries and changes on one user's library database. There is one manager per database name.
 * Changes the server must learn about are marked (mustUpdateToServer on library rows, a status
 * on shelf rows) rather than sent from here. Every query takes its values as arguments. On a
 * database error a query gives an empty result and a change does nothing.
 */
public class OrmUserLibraryDatabaseManager {
    private static final Map<String, OrmUserLibraryDatabaseManager> instances = new HashMap<>();

    private final OrmUserLibraryDatabaseHelper helper;

    private OrmUserLibraryDatabaseManager(Context context, String databaseName) {
        helper = new OrmUserLibraryDatabaseHelper(context, databaseName);
    }

    public static synchronized OrmUserLibraryDatabaseManager getInstance(Context context, String databaseName) {
        OrmUserLibraryDatabaseManager manager = instances.get(databaseName);
        if (manager == null) {
            manager = new OrmUserLibraryDatabaseManager(context.getApplicationContext(), databaseName);
            instances.put(databaseName, manager);
        }
        return manager;
    }

    /**
     * A user's database is named by the user id.
     */
    public static OrmUserLibraryDatabaseManager getInstance(Context context, int userId) {
        return getInstance(context, String.valueOf(userId));
    }

    public OrmUserLibraryDatabaseHelper getHelper() {
        return helper;
    }

    // Library items

    public UserLibraryInfo getUserLibraryInfoByIssueCode(String issueCode) {
        return getUserLibraryInfo(issueCode);
    }

    public UserLibraryInfo getUserLibraryInfo(String issueCode) {
        try {
            return helper.getUserLibraryInfoDao().queryForId(issueCode);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The item with this issue code whose removed flag equals isRemove.
     */
    public UserLibraryInfo getUserLibraryInfo(String issueCode, boolean isRemove) {
        try {
            return helper.getUserLibraryInfoDao().queryBuilder().where()
                    .eq("issueCode", new SelectArg(issueCode))
                    .and().eq("isRemove", new SelectArg(isRemove))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Audio items are known by their server id; older rows only by an issue code equal to it.
     */
    public UserLibraryInfo getUserLibraryInfo(int idFromServer) {
        try {
            return helper.getUserLibraryInfoDao().queryBuilder().where()
                    .eq("idFromServer", new SelectArg(idFromServer))
                    .or().eq("issueCode", new SelectArg(String.valueOf(idFromServer)))
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isAvailableOnLibrary(String issueCode, boolean isRemove) {
        return getUserLibraryInfo(issueCode, isRemove) != null;
    }

    public List<UserLibraryInfo> getUserLibraryInfosByIssueCode(List<String> issueCodes) {
        List<UserLibraryInfo> result = new ArrayList<>();
        if (issueCodes == null || issueCodes.isEmpty()) {
            return result;
        }
        List<SelectArg> args = new ArrayList<>();
        for (String code : issueCodes) {
            args.add(new SelectArg(code));
        }
        try {
            result.addAll(helper.getUserLibraryInfoDao().queryBuilder().where()
                    .in("issueCode", args.toArray())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Items whose removed flag equals isRemove, newest purchase first. With hideMature set, mature
     * items are left out.
     */
    public List<UserLibraryInfo> getAllUserLibraryInfoItems(boolean isRemove, boolean hideMature) {
        List<UserLibraryInfo> result = new ArrayList<>();
        try {
            QueryBuilder<UserLibraryInfo, String> builder = helper.getUserLibraryInfoDao().queryBuilder();
            builder.orderBy("purchaseDate", false);
            Where<UserLibraryInfo, String> where = builder.where().eq("isRemove", new SelectArg(isRemove));
            if (hideMature) {
                where.and().eq("isMatureContent", new SelectArg(false));
            }
            result.addAll(where.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The user id form serves background work, which shows nothing and so filters nothing: the
     * database already is that user's.
     */
    public List<UserLibraryInfo> getAllUserLibraryInfoItems(boolean isRemove, String userId) {
        return getAllUserLibraryInfoItems(isRemove, false);
    }

    /**
     * Items the server has not been told about yet.
     */
    public List<UserLibraryInfo> getAllUnsyncUserLibraryInfos() {
        List<UserLibraryInfo> result = new ArrayList<>();
        try {
            result.addAll(helper.getUserLibraryInfoDao().queryBuilder().where()
                    .eq("mustUpdateToServer", new SelectArg(true))
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Items not removed whose name or magazine name contains the keyword, of the given content
     * type unless it is null or NONE. With hideMature set, mature items are left out.
     */
    public List<UserLibraryInfo> searchLibraryInfoByName(String keyword, ContentType contentType, boolean hideMature) {
        List<UserLibraryInfo> result = new ArrayList<>();
        String pattern = "%" + (keyword == null ? "" : keyword.trim()) + "%";
        try {
            Where<UserLibraryInfo, String> where = helper.getUserLibraryInfoDao().queryBuilder().where();
            where.and(where.eq("isRemove", new SelectArg(false)),
                    where.or(where.like("name", new SelectArg(pattern)), where.like("magazineName", new SelectArg(pattern))));
            if (contentType != null && contentType != ContentType.NONE) {
                where.and().eq("magazineIssueType", new SelectArg(contentType.getIntValue()));
            }
            if (hideMature) {
                where.and().eq("isMatureContent", new SelectArg(false));
            }
            result.addAll(where.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Groups of items by group name (book series or magazine), in the order of groupNames. Only
     * items that are not removed count. With hideMature mature items are left out; with onlyRead
     * only items read at least once.
     */
    public Map<String, UserLibraryGroupItemInfo> getGroupUserLibraryInfos(List<String> groupNames, boolean hideMature, boolean onlyRead) {
        Map<String, UserLibraryGroupItemInfo> groups = new LinkedHashMap<>();
        for (String groupName : groupNames) {
            groups.put(groupName, new UserLibraryGroupItemInfo(groupName));
        }
        for (UserLibraryInfo info : getAllUserLibraryInfoItems(false, hideMature)) {
            UserLibraryGroupItemInfo group = groups.get(info.getGroupName());
            if (group != null && info.canHaveGroup() && (!onlyRead || info.isReaded())) {
                group.addUserLibraryInfo(info);
            }
        }
        return groups;
    }

    public Map<String, UserLibraryGroupItemInfo> getGroupUserLibraryInfos(List<String> groupNames, String userId, boolean onlyRead) {
        return getGroupUserLibraryInfos(groupNames, false, onlyRead);
    }

    /**
     * A removed item is put back and marked for the server, then the callback hears onRestored.
     * An item that is not removed is left alone; a database error reports onFailed.
     */
    public void restoreIfRemove(String issueCode, RestoreCallback callback) {
        try {
            UserLibraryInfo info = helper.getUserLibraryInfoDao().queryForId(issueCode);
            if (info != null && info.isRemove()) {
                info.setRemove(false);
                info.setMustUpdateToServer(true);
                helper.getUserLibraryInfoDao().update(info);
                callback.onRestored();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            callback.onFailed();
        }
    }

    /**
     * Marks the item read now. The device id is not kept: the row holds one read date for the
     * user, whichever device read it.
     */
    public void updateReadedUserLibraryInfo(String issueCode, String deviceId) {
        try {
            UserLibraryInfo info = helper.getUserLibraryInfoDao().queryForId(issueCode);
            if (info != null) {
                info.setRecentReadDate(DeviceIdHelper.getTimestamp());
                helper.getUserLibraryInfoDao().update(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the local library match the server list. What only this device knows survives: the
     * chosen format, the completed flag, the seen content revision, the read date when the server
     * sends none, and the download queue state. Local items missing from the server list are
     * deleted, except samples and items the server has not been told about yet.
     */
    public void updateUserLibraryInfosFromServer(List<UserLibraryInfo> serverInfos, Map<String, ?> serverCodes) {
        try {
            Dao<UserLibraryInfo, String> dao = helper.getUserLibraryInfoDao();
            for (UserLibraryInfo info : serverInfos) {
                UserLibraryInfo local = dao.queryForId(info.getIssueCode());
                if (local != null) {
                    if (local.getActiveFormat() != ActiveFormat.NONE) {
                        info.setActiveFormat(local.getActiveFormat());
                    }
                    info.setComplete(local.isComplete());
                    info.setOldContentRevision(local.getOldContentRevision());
                    if (UserLibraryInfo.dummyTimeStamp.equals(info.getRecentReadDate())) {
                        info.setRecentReadDate(local.getRecentReadDate());
                    }
                    info.setDownloadQueueStatus(local.getDownloadQueueStatus());
                    info.setDownloadQueueProgress(local.getDownloadQueueProgress());
                    info.setDownloadQueueTimeStamp(local.getDownloadQueueTimeStamp());
                }
                dao.createOrUpdate(info);
            }
            List<UserLibraryInfo> synced = dao.queryBuilder().where()
                    .eq("isSample", new SelectArg(false))
                    .and().eq("mustUpdateToServer", new SelectArg(false))
                    .query();
            for (UserLibraryInfo local : synced) {
                if (!serverCodes.containsKey(local.getIssueCode())) {
                    dao.delete(local);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Shelves

    /**
     * Shelf rows the user still sees, i.e. all but those waiting to be deleted on the server.
     */
    public List<UserMatchingLibraryInfo> getUserLibraryMatchingInfos() {
        return getMatchingLibraryInfosNotIn(UserMatchingLibraryInfo.Status.MustDeleteToServer);
    }

    public UserMatchingLibraryInfo getMatchingLibraryInfo(String issueCode, String shelfName) {
        try {
            Where<UserMatchingLibraryInfo, Integer> where = helper.getUserLibraryMatchingInfoDao().queryBuilder().where();
            if (issueCode == null) {
                where.isNull("issueCode");
            } else {
                where.eq("issueCode", new SelectArg(issueCode));
            }
            return where.and().eq("shelfName", new SelectArg(shelfName)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rows of the shelf not in the excluded status; null, not an empty list, when there are none,
     * so a non-null result means the shelf exists.
     */
    public List<UserMatchingLibraryInfo> getMatchingLibraryInfos(String shelfName, UserMatchingLibraryInfo.Status excluded) {
        List<UserMatchingLibraryInfo> result = new ArrayList<>();
        try {
            result.addAll(helper.getUserLibraryMatchingInfoDao().queryBuilder().where()
                    .eq("shelfName", new SelectArg(shelfName))
                    .and().ne("status", new SelectArg(excluded.getValue()))
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Rows changed locally and not yet sent.
     */
    public List<UserMatchingLibraryInfo> getAllUnsyncMatchingLibraryInfos() {
        return getMatchingLibraryInfosNotIn(UserMatchingLibraryInfo.Status.Normal);
    }

    /**
     * Rows of renamed shelves whose new name the server has not learned yet.
     */
    public List<UserMatchingLibraryInfo> getUnRenameMatchingLibraryInfos() {
        List<UserMatchingLibraryInfo> result = new ArrayList<>();
        try {
            result.addAll(helper.getUserLibraryMatchingInfoDao().queryBuilder().where()
                    .isNotNull("oldShelfName")
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A shelf is kept as one row without an issue code and item type, as the server lists it.
     */
    public void addShelf(String shelfName) {
        addShelfRow(null, null, shelfName);
    }

    /**
     * Rows never sent are dropped; the others wait to be deleted on the server.
     */
    public void deleteShelf(String shelfName) {
        try {
            Dao<UserMatchingLibraryInfo, Integer> dao = helper.getUserLibraryMatchingInfoDao();
            for (UserMatchingLibraryInfo row : dao.queryForEq("shelfName", new SelectArg(shelfName))) {
                markDeleted(dao, row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row keeps the name the server knows in oldShelfName until the rename is sent.
     */
    public void renameShelf(String oldName, String newName) {
        try {
            Dao<UserMatchingLibraryInfo, Integer> dao = helper.getUserLibraryMatchingInfoDao();
            for (UserMatchingLibraryInfo row : dao.queryForEq("shelfName", new SelectArg(oldName))) {
                if (row.getOldShelfName() == null && row.getStatus() != UserMatchingLibraryInfo.Status.MustAddToServer) {
                    row.setOldShelfName(oldName);
                }
                row.setShelfName(newName.trim());
                row.setTimeStamp(DeviceIdHelper.getTimestamp());
                dao.update(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void copyCustomShelfBook(UserLibraryInfo info, String shelfName) {
        addShelfRow(info.getItemType(), info.getIssueCode(), shelfName);
    }

    public void moveCustomShelfBook(String issueCode, String itemType, String fromShelf, String toShelf) {
        removeCustomShelfBook(issueCode, fromShelf);
        addShelfRow(itemType, issueCode, toShelf);
    }

    public void removeCustomShelfBook(String issueCode, String shelfName) {
        try {
            Dao<UserMatchingLibraryInfo, Integer> dao = helper.getUserLibraryMatchingInfoDao();
            UserMatchingLibraryInfo row = getMatchingLibraryInfo(issueCode, shelfName);
            if (row != null) {
                markDeleted(dao, row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The server list replaces every local shelf row.
     */
    public void updateMatchingLibraryInfosFromServer(List<UserMatchingLibraryInfo> serverInfos) {
        try {
            Dao<UserMatchingLibraryInfo, Integer> dao = helper.getUserLibraryMatchingInfoDao();
            dao.deleteBuilder().delete();
            for (UserMatchingLibraryInfo info : serverInfos) {
                dao.create(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A row already on the shelf is only revived if it was waiting for deletion.
     */
    private void addShelfRow(String itemType, String issueCode, String shelfName) {
        try {
            Dao<UserMatchingLibraryInfo, Integer> dao = helper.getUserLibraryMatchingInfoDao();
            UserMatchingLibraryInfo row = getMatchingLibraryInfo(issueCode, shelfName.trim());
            if (row == null) {
                dao.create(new UserMatchingLibraryInfo(itemType, issueCode, DeviceIdHelper.getTimestamp(),
                        UserMatchingLibraryInfo.Status.MustAddToServer, shelfName.trim()));
            } else if (row.getStatus() == UserMatchingLibraryInfo.Status.MustDeleteToServer) {
                row.setStatus(UserMatchingLibraryInfo.Status.Normal);
                row.setTimeStamp(DeviceIdHelper.getTimestamp());
                dao.update(row);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private List<UserMatchingLibraryInfo> getMatchingLibraryInfosNotIn(UserMatchingLibraryInfo.Status status) {
        List<UserMatchingLibraryInfo> result = new ArrayList<>();
        try {
            result.addAll(helper.getUserLibraryMatchingInfoDao().queryBuilder().where()
                    .ne("status", new SelectArg(status.getValue()))
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void markDeleted(Dao<UserMatchingLibraryInfo, Integer> dao, UserMatchingLibraryInfo row) throws SQLException {
        if (row.getStatus() == UserMatchingLibraryInfo.Status.MustAddToServer) {
            dao.delete(row);
        } else {
            row.setStatus(UserMatchingLibraryInfo.Status.MustDeleteToServer);
            row.setTimeStamp(DeviceIdHelper.getTimestamp());
            dao.update(row);
        }
    }
}
