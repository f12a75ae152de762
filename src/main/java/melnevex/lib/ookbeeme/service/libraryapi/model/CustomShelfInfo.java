package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import melnevex.lib.ookbeeme.database.AppDatabaseHelper;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

/**
 * A library item on a custom shelf, kept in the user's AppDatabaseHelper database until the
 * server has the change. The item type is the issue type.
 */
@DatabaseTable(tableName = "CustomShelfInfo")
public class CustomShelfInfo extends UserMatchingLibraryInfo {

	public CustomShelfInfo() {
		// empty constructor for ormlite.
	}

	public CustomShelfInfo(int issueType, String issueCode, String timeStamp, Status status, String shelfName) {
		super(String.valueOf(issueType), issueCode, timeStamp, status, shelfName);
	}

	@Override
	public boolean createOrUpdateToDatabase(Context context, String userKey) {
		boolean result = false;
		try {
			Dao.CreateOrUpdateStatus status = new AppDatabaseHelper(context, userKey).getCustomShelfDao().createOrUpdate(this);
			result = status.isCreated() || status.isUpdated();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean deleteFromDatabase(Context context, String userKey) {
		boolean result = false;
		try {
			result = new AppDatabaseHelper(context, userKey).getCustomShelfDao().delete(this) == 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
