/*
 * ORMLite row that records one library item on a named shelf together with a pending sync action:
 * normal, add to server or delete from server. Instances are built from a CollectionLibraryInfo or
 * from raw values, saved to and removed from the per-user database through
 * createOrUpdateToDatabase and deleteFromDatabase, and read back with the status decoded from its
 * stored integer. The generated id is the row key. A new object starts at 0 and, when saved, takes
 * the id of any stored row with the same issue code and shelf name.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryInfo;

@DatabaseTable (tableName = "UserMatchingLibraryInfo")
public class UserMatchingLibraryInfo implements Serializable,Comparable<UserMatchingLibraryInfo>{
	
	// Sync action, stored in the status column as its integer value.
	public enum Status {
		Normal(0),MustAddToServer(1),MustDeleteToServer(2);
		private int mValue;
		private Status(int value) {
			this.mValue = value;
		}
		public int getValue() {
			return mValue;
		}
	};

	@DatabaseField ( allowGeneratedIdInsert = true,generatedId =true )
	private int id;
	@DatabaseField
	private String itemType;
	@DatabaseField
	private String issueCode;
	@DatabaseField
	private String timeStamp;
	// 2 stands for MustDeleteToServer.
	@DatabaseField
	private int status; //0:= normal,1:MustAddToServer
	@DatabaseField
	private String shelfName;
	@DatabaseField
	private String oldShelfName;
	
	public UserMatchingLibraryInfo () {
		//empty constructor for ormlite.
	}
	
	public UserMatchingLibraryInfo( CollectionLibraryInfo libInfo , Status status ) {
		this.itemType = libInfo.getItemType();
		this.issueCode = libInfo.getKey();
		this.timeStamp = libInfo.getSyncTimeStamp();
		this.status = status.getValue();
		this.shelfName = libInfo.getCollectionName();
		// id is still 0 here, so the row counts as new until createOrUpdateToDatabase finds a
		// match.
		this.id = getId();
	}
	
	public UserMatchingLibraryInfo(String itemType,String issueCode , String timeStamp,Status status,String shelfname) {
		this.itemType = itemType;
		this.issueCode = issueCode;
		this.timeStamp = timeStamp;
		this.status = status.getValue();
		// Trimmed, unlike the other constructor, so shelfname must be non-null.
		this.shelfName = shelfname.trim();
		this.id = getId();
	}
	
	public String getItemType() {
		return itemType;
	}

	public String getIssueCode() {
		return issueCode;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public Status getStatus() {
		// Any stored value other than 1 or 2 decodes to Normal.
		if(this.status ==Status.MustAddToServer.getValue()) return Status.MustAddToServer;
		else if(this.status ==Status.MustDeleteToServer.getValue()) return Status.MustDeleteToServer;
		else if(this.status ==Status.Normal.getValue()) return Status.Normal;
		else return Status.Normal;
	}

	public String getShelfName() {
		return shelfName;
	}
	
	public int getId() {
		return id;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setIssueCode(String issueCode) {
		this.issueCode = issueCode;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setStatus(Status status) {
		this.status = status.getValue();
	}

	public void setShelfName(String shelfName) {
		this.shelfName = shelfName;
	}

	public void setOldShelfName(String oldShelfName) {
		this.oldShelfName = oldShelfName;
	}

	public String getOldShelfName() {
		return oldShelfName;
	}


	@Override
	public int compareTo(UserMatchingLibraryInfo another) {
		return 0;
	}

	public boolean createOrUpdateToDatabase( Context context,String userName ) {
		boolean result = false;
		OrmUserLibraryDatabaseManager ormLibrary = OrmUserLibraryDatabaseManager.getInstance( context,userName  );
		// Looked up by issue code and shelf name so that a fresh object (id 0) takes the stored
		// row's id. createOrUpdate then updates that row instead of inserting a duplicate.
		UserMatchingLibraryInfo existing = ormLibrary.getMatchingLibraryInfo(getIssueCode(), getShelfName());
		if( existing != null && this.id == 0 ) {
			this.id = existing.getId();
		}
		try {
			Dao.CreateOrUpdateStatus so = ormLibrary.getHelper().getUserLibraryMatchingInfoDao().createOrUpdate(this);
			if( so.isCreated() || so.isUpdated() ) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean deleteFromDatabase(Context context,String userName) {
		boolean result = false;
		OrmUserLibraryDatabaseManager ormLibrary = OrmUserLibraryDatabaseManager.getInstance(context,userName);
		try {
			// Deletes by id and succeeds only when exactly one row was removed.
			if (ormLibrary.getHelper().getUserLibraryMatchingInfoDao().delete(this) == 1 ) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
