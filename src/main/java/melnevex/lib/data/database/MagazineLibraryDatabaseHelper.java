/*
 * Opens the SQLite file of one older library through ORMLite and creates its single table of
 * MetaMagazineIssueInfo rows. A version change drops that table and creates it again, so stored
 * issues do not survive an upgrade. The issue DAO is created on first request and reused after
 * that.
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

import melnevex.lib.data.MetaMagazineIssueInfo;

/**
 * The magazine and book library of the older library views, one database per name.
 */
public class MagazineLibraryDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Raising this number makes onUpgrade run, which drops the issue table and every row in it.
     */
    private static final int DATABASE_VERSION = 1;

    private Dao<MetaMagazineIssueInfo, String> issueDao;

    public MagazineLibraryDatabaseHelper(Context context, String databaseName) {
        // The name is wrapped into the file name, so the name 42 opens maglib_42.db.
        super(context, "maglib_" + databaseName + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, MetaMagazineIssueInfo.class);
        } catch (SQLException e) {
            Log.e("MagazineLibraryDatabase", "cannot create tables", e);
            // onCreate cannot throw the checked SQLException, so the failure is rethrown unchecked
            // and opening the database fails.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag tells ORMLite to ignore drop errors; any error that still gets through
            // is only logged, and creation is attempted anyway.
            TableUtils.dropTable(connectionSource, MetaMagazineIssueInfo.class, true);
        } catch (SQLException e) {
            Log.e("MagazineLibraryDatabase", "cannot drop tables", e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * Synchronized so two threads asking at once get the same cached DAO.
     */
    public synchronized Dao<MetaMagazineIssueInfo, String> getIssueDao() throws SQLException {
        if (issueDao == null) {
            issueDao = getDao(MetaMagazineIssueInfo.class);
        }
        return issueDao;
    }
}
