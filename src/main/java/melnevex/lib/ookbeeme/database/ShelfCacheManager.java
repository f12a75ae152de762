/*
 * Tracks which issues sit on which custom shelves for one user, one row per issue code and shelf
 * name, each with a sync status and timestamp. Edits change only the local rows: unsent additions
 * are marked MustAddToServer, removals meant for the server are marked MustDeleteToServer, and
 * getPendingChanges returns every row that is not Normal. deleteShelf and clearShelf drop unsent
 * rows outright and flag the rest. Each construction replaces the static helper and user key, so
 * every instance, and the static getAllShelves, uses the database opened last. getAllShelves
 * therefore needs a manager to have been built first.
 */
package melnevex.lib.ookbeeme.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.DeviceIdHelper;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

public class ShelfCacheManager {
    /**
     * Static: set by each constructor and by setCurrentUserKey, so all instances share the key of
     * the last one built. It is the key passed when rows delete or save themselves.
     */
    private static String currentUserKey;
    private static ShelfCacheManager instance = null;
    private Context context;

    /**
     * Static and replaced by every constructor; the instance methods and getAllShelves all read
     * through it.
     */
    private static AppDatabaseHelper dbHelper;

    /**
     * Builds a new manager on every call rather than reusing the stored one, opening a helper for
     * the given key.
     */
    public static ShelfCacheManager getInstance(Context context, String userKey) {
        instance = new ShelfCacheManager(context, userKey);
        return instance;
    }

    public ShelfCacheManager(Context context, String userKey) {
        this.context = context;
        this.currentUserKey = userKey;
        dbHelper = new AppDatabaseHelper(context, userKey);
    }

    public AppDatabaseHelper getDatabaseHelper() {
        return dbHelper;
    }

    public void setCurrentUserKey(String gcmTokenKey) {
        this.currentUserKey = gcmTokenKey;
    }

    public String getCurrentUserKey() {
        return currentUserKey;
    }

    /**
     * Static, reading through the shared helper: every row, or an empty list if the query fails.
     */
    public static List<CustomShelfInfo> getAllShelves() {
        List<CustomShelfInfo> result = new ArrayList<>();
        try {
            result = dbHelper.getCustomShelfDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null status returns every row on the shelf. Otherwise the given status is excluded, not
     * matched; e.g. passing Normal returns the shelf's pending rows. Returns null rather than an
     * empty list when nothing matches or the query fails.
     */
    public List<CustomShelfInfo> findByShelfAndStatus(String shelfName, CustomShelfInfo.Status status) {
        List<CustomShelfInfo> result = new ArrayList<>();
        try {
            if (status == null) {
                result.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                        .where()
                        .eq("shelfName", shelfName)
                        .query());
            } else {
                result.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                        .where()
                        .eq("shelfName", shelfName)
                        .and().not().eq("status", status.getValue())
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result.size() > 0 ? result : null;
    }

    /**
     * First row for this issue on the shelf, or null. A null code matches any row on the shelf, so
     * the first one there is returned.
     */
    public CustomShelfInfo findItemByShelfAndCode(String code, String shelfName) {
        List<CustomShelfInfo> result = new ArrayList<>();
        try {
            if (code == null) {
                result.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                        .where()
                        .eq("shelfName", shelfName)
                        .query());
            } else {
                result.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                        .where()
                        .eq("shelfName", shelfName)
                        .and()
                        .eq("issueCode", code)
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * As findItemByShelfAndCode, but skipping rows with the given status. The status must be
     * non-null, since both branches read its value.
     */
    public CustomShelfInfo findItemByShelfCodeAndStatus(String code, String shelfName, CustomShelfInfo.Status status) {
        List<CustomShelfInfo> result = new ArrayList<>();
        try {
            if (code == null) {
                result.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                        .where()
                        .eq("shelfName", shelfName)
                        .and().not().eq("status", status.getValue())
                        .query());
            } else {
                result.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                        .where()
                        .eq("shelfName", shelfName)
                        .and()
                        .eq("issueCode", code)
                        .and().not().eq("status", status.getValue())
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * A null code returns an empty list without querying.
     */
    public List<CustomShelfInfo> findByIssueCode(String code) {
        List<CustomShelfInfo> result = new ArrayList<>();
        try {
            if (code != null) {
                result.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                        .where()
                        .eq("issueCode", code)
                        .query());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces any row for this issue on the shelf with a fresh MustAddToServer row stamped now.
     * Any exception gives false; true when createOrUpdate reports a create or an update.
     */
    public boolean addToShelf(LibraryIssueInfo issue, String customShelf) {
        boolean result = false;
        try {
            CustomShelfInfo item = findItemByShelfAndCode(issue.getIssueCode(), customShelf);
            if (item != null) {
                // Deleting first discards the old row's status, so an issue that was synced or
                // pending deletion is queued to be added again.
                item.deleteFromDatabase(context, currentUserKey);
            }
            item = new CustomShelfInfo(
                    issue.getMagazineIssueType(),
                    issue.getIssueCode(),
                    DeviceIdHelper.currentTimeStamp(),
                    CustomShelfInfo.Status.MustAddToServer,
                    customShelf);
            Dao.CreateOrUpdateStatus status = getDatabaseHelper().getCustomShelfDao().createOrUpdate(item);
            if (status.isCreated() || status.isUpdated()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With shelfOnly, the candidate is the row on that shelf; otherwise it is every row for the
     * issue on any shelf. The first non-null one is marked MustDeleteToServer, stamped now, saved
     * under the signed-in user's id rather than the stored key, and its save result is returned.
     * False when none is found.
     */
    public boolean removeFromShelf(String issueCode, String customShelf, boolean shelfOnly) {
        List<CustomShelfInfo> result = new ArrayList<>();
        if (shelfOnly) {
            // Adds null when the issue is not on the shelf; the loop below skips it.
            result.add(findItemByShelfAndCode(issueCode, customShelf));
        } else {
            result.addAll(findByIssueCode(issueCode));
        }
        for (CustomShelfInfo item : result) {
            if (item != null) {
                item.setStatus(CustomShelfInfo.Status.MustDeleteToServer);
                item.setTimeStamp(DeviceIdHelper.currentTimeStamp());
                return item.createOrUpdateToDatabase(context, ServiceLocator.getInstance().getAccountManager().getAccount().getUserInfo().getUserId() + "");
            }
        }
        return false;
    }

    /**
     * Moves the issue's row from fromShelf to toShelf and returns after the first row it handles.
     * A Normal row is kept but flagged MustDeleteToServer, and a new MustAddToServer row for
     * toShelf is saved. An unsent MustAddToServer row is simply renamed. False when no row is on
     * fromShelf, the row is already MustDeleteToServer, or the status update fails.
     */
    public boolean moveToShelf(String issueCode, int issueType, String fromShelf, String toShelf) {
        List<CustomShelfInfo> issuesInShelf = new ArrayList<>();
        try {
            issuesInShelf.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                    .where()
                    .eq("shelfName", fromShelf)
                    .and()
                    .eq("issueCode", issueCode)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        for (CustomShelfInfo item : issuesInShelf) {
            // Any row for the issue already on toShelf is deleted first, so the moved row does not
            // sit beside it.
            CustomShelfInfo foundItem = findItemByShelfAndCode(issueCode, toShelf);
            if (foundItem != null) {
                foundItem.deleteFromDatabase(context, currentUserKey);
            }
            if (item.getStatus() == CustomShelfInfo.Status.Normal) {
                UpdateBuilder<CustomShelfInfo, String> updateBuilder = getDatabaseHelper().getCustomShelfDao().updateBuilder();
                try {
                    // The where clause also requires Normal, so rows of this issue on fromShelf
                    // with another status keep it.
                    updateBuilder.where()
                            .eq("shelfName", item.getShelfName())
                            .and()
                            .eq("issueCode", item.getIssueCode())
                            .and()
                            .eq("status", CustomShelfInfo.Status.Normal.getValue());
                    updateBuilder.updateColumnValue("status", CustomShelfInfo.Status.MustDeleteToServer.getValue());
                    updateBuilder.updateColumnValue("timeStamp", DeviceIdHelper.currentTimeStamp());
                    updateBuilder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
                item = new CustomShelfInfo(
                        issueType,
                        issueCode,
                        DeviceIdHelper.currentTimeStamp(),
                        CustomShelfInfo.Status.MustAddToServer,
                        toShelf);
                return item.createOrUpdateToDatabase(context, currentUserKey);
            } else if (item.getStatus() == CustomShelfInfo.Status.MustAddToServer) {
                item.setShelfName(toShelf);
                item.setTimeStamp(DeviceIdHelper.currentTimeStamp());
                return item.createOrUpdateToDatabase(context, currentUserKey);
            }
        }
        return false;
    }

    public boolean deleteShelf(String shelfName) {
        if (isSystemShelf(shelfName)) return false;
        List<CustomShelfInfo> items = findByShelfAndStatus(shelfName, null);
        if (items != null) {
            for (CustomShelfInfo item : items) {
                // As in clearShelf: rows never sent are dropped, the others wait to be deleted on
                // the server.
                if (item.getStatus() == CustomShelfInfo.Status.MustAddToServer) {
                    item.deleteFromDatabase(context, currentUserKey);
                } else {
                    item.setStatus(CustomShelfInfo.Status.MustDeleteToServer);
                    item.setTimeStamp(DeviceIdHelper.currentTimeStamp());
                    item.createOrUpdateToDatabase(context, currentUserKey);
                }
            }
        }
        // The shelf itself is recorded as a row with issue type -1 and no issue code, marked
        // MustDeleteToServer, and saved under the signed-in user's id.
        CustomShelfInfo item = new CustomShelfInfo(-1, null, DeviceIdHelper.currentTimeStamp(), CustomShelfInfo.Status.MustDeleteToServer, shelfName);
        return item.createOrUpdateToDatabase(context, ServiceLocator.getInstance().getAccountManager().getAccount().getUserInfo().getUserId() + "");
    }

    /**
     * Case-insensitive match against three fixed names, so 'books' counts as a system shelf; a
     * null name is not one.
     */
    private boolean isSystemShelf(String shelfName) {
        List<String> systemName = new ArrayList<>();
        systemName.add("Newspapers");
        systemName.add("Books");
        systemName.add("Magazines");
        for (String name : systemName) {
            if (name.equalsIgnoreCase(shelfName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Renames every row on shelfName, which must match exactly; the new name must be non-null and
     * is trimmed, and a system name is refused. Normal rows record shelfName in oldShelfName only
     * if none is set yet, so a row renamed from A to B and then to C keeps A. Returns true even
     * when no row matched; false only when the query fails.
     */
    public boolean renameShelf(String shelfName, String toShelfName) {
        boolean result = false;
        if (isSystemShelf(toShelfName)) return result;
        List<CustomShelfInfo> items = new ArrayList<>();
        toShelfName = toShelfName.trim();
        try {
            items.addAll(getDatabaseHelper().getCustomShelfDao().queryBuilder()
                    .where()
                    .eq("shelfName", shelfName)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        for (CustomShelfInfo item : items) {
            if (item.getStatus() == CustomShelfInfo.Status.Normal) {
                if (item.getOldShelfName() == null) {
                    item.setOldShelfName(shelfName);
                }
            }
            item.setShelfName(toShelfName);
            item.setTimeStamp(DeviceIdHelper.currentTimeStamp());
            item.createOrUpdateToDatabase(context, currentUserKey);
        }
        result = true;
        return result;
    }

    /**
     * Deletes rows that were never sent, then flags every other row on the shelf
     * MustDeleteToServer with the current time in one update. Rows already flagged have their time
     * renewed too. False only when the update throws.
     */
    public boolean clearShelf(String shelfName) {
        boolean result = false;
        UpdateBuilder<CustomShelfInfo, String> updateBuilder = getDatabaseHelper().getCustomShelfDao().updateBuilder();
        List<CustomShelfInfo> itemsToDelete = findByShelfAndStatus(shelfName, null);
        try {
            if (itemsToDelete != null) {
                for (CustomShelfInfo item : itemsToDelete) {
                    if (item.getStatus() == CustomShelfInfo.Status.MustAddToServer) {
                        item.deleteFromDatabase(context, currentUserKey);
                    }
                }
            }
            updateBuilder.where()
                    .eq("shelfName", shelfName)
                    .and().not().eq("status", CustomShelfInfo.Status.MustAddToServer.getValue());
            updateBuilder.updateColumnValue("status", CustomShelfInfo.Status.MustDeleteToServer.getValue());
            updateBuilder.updateColumnValue("timeStamp", DeviceIdHelper.currentTimeStamp());
            updateBuilder.update();
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    /**
     * Returns every row not yet sent, i.e. marked MustAddToServer or MustDeleteToServer, ordered
     * by shelf name.
     */
    public List<CustomShelfInfo> getPendingChanges() {
        List<CustomShelfInfo> result = new ArrayList<>();
        try {
            // Sorted ascending by shelf name, so each shelf's pending rows come together.
            result.addAll(dbHelper.getCustomShelfDao().queryBuilder()
                    .orderBy("shelfName", true)
                    .where()
                    .not().eq("status", CustomShelfInfo.Status.Normal.getValue())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

}
