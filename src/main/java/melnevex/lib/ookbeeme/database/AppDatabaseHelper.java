/*
 * Opens a per-user ORMLite database and creates its two tables when the file is new. On a version
 * change it drops both tables and builds them again, so stored rows are discarded rather than
 * migrated. Callers reach the tables through the two lazily built DAO getters.
 */
package melnevex.lib.ookbeeme.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import melnevex.lib.ookbeeme.service.libraryapi.model.CustomShelfInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

/**
 * One SQLite database per user key, holding the library issues and the custom-shelf rows. The
 * DAOs are made once per helper; a failure to make one is thrown as IllegalStateException, since
 * the callers cannot go on without it.
 */
public class AppDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_PREFIX = "library_";
    private static final int DATABASE_VERSION = 1;

    private Dao<LibraryIssueInfo, String> libraryIssueDao;
    private Dao<CustomShelfInfo, String> customShelfDao;

    public AppDatabaseHelper(Context context, String userKey) {
        // The file name is the prefix, the user key and ".db"; for example, user key "u42" opens
        // library_u42.db.
        super(context, DATABASE_PREFIX + userKey + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Creating only if absent lets onUpgrade call onCreate even when a drop failed and a
            // table is still there.
            TableUtils.createTableIfNotExists(connectionSource, LibraryIssueInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CustomShelfInfo.class);
        } catch (SQLException e) {
            Log.e("AppDatabaseHelper", "cannot create tables", e);
            // Rethrowing lets the failure leave onCreate, so the database is not opened without
            // its tables.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors from the drop, such as a missing table.
            TableUtils.dropTable(connectionSource, LibraryIssueInfo.class, true);
            TableUtils.dropTable(connectionSource, CustomShelfInfo.class, true);
        } catch (SQLException e) {
            // A failed drop is only logged; the onCreate below still runs and keeps whatever table
            // survived.
            Log.e("AppDatabaseHelper", "cannot drop tables", e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized so that two threads calling at once do not both build the DAO; later calls
     * return the cached one.
     */
    public synchronized Dao<LibraryIssueInfo, String> getLibraryIssueDao() {
        if (libraryIssueDao == null) {
            try {
                libraryIssueDao = getDao(LibraryIssueInfo.class);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return libraryIssueDao;
    }

    public synchronized Dao<CustomShelfInfo, String> getCustomShelfDao() {
        if (customShelfDao == null) {
            try {
                customShelfDao = getDao(CustomShelfInfo.class);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return customShelfDao;
    }
}
