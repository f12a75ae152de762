/*
 * Opens the SQLite file non_user.db through OrmLite with only the UserPurchaseLogInfo table, whose
 * DAO callers get from getUserPurchaseInfoDao. The table is created when the file is first made,
 * and any change of DATABASE_VERSION drops and rebuilds it, so stored entries are lost.
 */
package melnevex.libv3.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;

/**
 * Database that belongs to no user: it keeps the purchase log across sign-ins, so entries made
 * while signed out are still sent later.
 */
public class RedNonUserOrmDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "non_user.db";
    /**
     * Raising this makes onUpgrade run on the next open, which empties the log table.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<UserPurchaseLogInfo, Integer> userPurchaseInfoDao;

    public RedNonUserOrmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserPurchaseLogInfo.class);
        } catch (SQLException e) {
            Log.e("RedNonUserOrmDatabase", "cannot create tables", e);
            // Rethrowing makes opening the database fail rather than leaving it without the table.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag tells OrmLite to ignore errors such as a missing table; the catch only
            // logs, so the table is still rebuilt.
            TableUtils.dropTable(connectionSource, UserPurchaseLogInfo.class, true);
        } catch (SQLException e) {
            Log.e("RedNonUserOrmDatabase", "cannot drop tables", e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized lazy cache: concurrent first callers share one DAO, and later calls skip the
     * getDao lookup.
     */
    public synchronized Dao<UserPurchaseLogInfo, Integer> getUserPurchaseInfoDao() throws SQLException {
        if (userPurchaseInfoDao == null) {
            userPurchaseInfoDao = getDao(UserPurchaseLogInfo.class);
        }
        return userPurchaseInfoDao;
    }
}
