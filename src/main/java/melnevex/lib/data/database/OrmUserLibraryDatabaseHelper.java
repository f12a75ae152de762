/*
 * Opens one user's SQLite file through ORMLite and holds two tables, the library items keyed by a
 * String and the shelf rows keyed by an Integer. Both tables are created together, and a version
 * change drops and recreates both, losing their rows. Each DAO is created on first request and
 * cached for later calls.
 */
package melnevex.lib.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

/**
 * The user library database of one user: the library items and their shelf assignments.
 */
public class OrmUserLibraryDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this number drops both tables through onUpgrade, so every library item and shelf row
     * of the user is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<UserLibraryInfo, String> userLibraryInfoDao;
    /**
     * Shelf rows use an Integer id, unlike library items, which are keyed by a String.
     */
    private Dao<UserMatchingLibraryInfo, Integer> userLibraryMatchingInfoDao;

    public OrmUserLibraryDatabaseHelper(Context context, String databaseName) {
        // For example, the name 7 opens userlibrary_7.db.
        super(context, "userlibrary_" + databaseName + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserLibraryInfo.class);
            // If the first table is created but the second fails, the exception stops onCreate
            // with only the first table in place.
            TableUtils.createTableIfNotExists(connectionSource, UserMatchingLibraryInfo.class);
        } catch (SQLException e) {
            Log.e("OrmUserLibraryDatabase", "cannot create tables", e);
            // Rethrown unchecked because onCreate cannot throw SQLException, so opening the
            // database fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, UserLibraryInfo.class, true);
            // An exception from the first drop skips the second one, but onCreate still runs, and
            // createTableIfNotExists leaves any surviving table as it is.
            TableUtils.dropTable(connectionSource, UserMatchingLibraryInfo.class, true);
        } catch (SQLException e) {
            Log.e("OrmUserLibraryDatabase", "cannot drop tables", e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized lazy creation, so concurrent callers share a single DAO.
     */
    public synchronized Dao<UserLibraryInfo, String> getUserLibraryInfoDao() throws SQLException {
        if (userLibraryInfoDao == null) {
            userLibraryInfoDao = getDao(UserLibraryInfo.class);
        }
        return userLibraryInfoDao;
    }

    /**
     * Cached separately from the library DAO, on the same lock of this helper.
     */
    public synchronized Dao<UserMatchingLibraryInfo, Integer> getUserLibraryMatchingInfoDao() throws SQLException {
        if (userLibraryMatchingInfoDao == null) {
            userLibraryMatchingInfoDao = getDao(UserMatchingLibraryInfo.class);
        }
        return userLibraryMatchingInfoDao;
    }
}
