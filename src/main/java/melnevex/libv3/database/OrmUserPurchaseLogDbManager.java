/*
 * Keeps one shared ORM helper and reads or clears the purchase log table through its DAO. init
 * must run before any query, because until then helper is null and each query method throws a
 * NullPointerException. Query methods copy the DAO result into a fresh list and swallow
 * SQLException, so a failed query returns an empty list, just as an empty table does.
 */
package melnevex.libv3.database;

import android.content.Context;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

/**
 * Database manager for user purchase log data
 *
 */

public enum OrmUserPurchaseLogDbManager {
    /**
     * The single enum constant makes the manager a process-wide singleton; each call to init
     * replaces its helper.
     */
    INSTANCE;

    private RedNonUserOrmDatabaseHelper helper;

    public void init(Context context) {
        helper = new RedNonUserOrmDatabaseHelper(context);
    }

    public RedNonUserOrmDatabaseHelper getHelper() {
        return this.helper;
    }

    public List<UserPurchaseLogInfo> getAllPurchaseLogInfo() {
        ArrayList<UserPurchaseLogInfo> purchaseInfo = new ArrayList<>();
        try {
            // Ascending order on timeStamp puts the oldest entry first.
            List<UserPurchaseLogInfo> list = this.helper.getUserPurchaseInfoDao().queryBuilder()
                    .orderBy("timeStamp", true).query();

            purchaseInfo.addAll(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return purchaseInfo;
    }

    public List<UserPurchaseLogInfo> getAllUnSyncLogInfo() {
        ArrayList<UserPurchaseLogInfo> purchaseInfo = new ArrayList<>();
        try {
            // Only rows whose isLoggedToServer column is false are returned, again oldest first.
            List<UserPurchaseLogInfo> list = this.helper.getUserPurchaseInfoDao().queryBuilder()
                    .orderBy("timeStamp", true)
                    .where()
                    .eq("isLoggedToServer", false)
                    .query();

            purchaseInfo.addAll(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return purchaseInfo;
    }

    public int deleteAllLogInfo() {
        int i = 0;
        try {
            // The builder has no where clause, so every row is deleted; the result is the deleted
            // row count, or 0 if the delete threw.
            i = this.helper.getUserPurchaseInfoDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return i;
    }
}
