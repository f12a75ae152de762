/*
 * Last-read page record for a book or magazine, bound by Jackson from camelCase keys or read from
 * PascalCase keys of an org.json object, with the sync date kept as a string and parsed to a Date
 * on request.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.Date;

import melnevex.lib.DeviceIdHelper;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncLastPageInfo {
	private static final String __type = "__type";
	private static final String IssueCode = "IssueCode";
	private static final String LastPageIndex = "LastPageIndex";
	private static final String SyncLastDate = "SyncLastDate";
	private static final String Type = "Type";
	public static final String TYPE_BOOK = "Book";
	public static final String TYPE_MAGAZINE = "Magazine";

	@JsonProperty("bookCode")
	private String bookCode;

	@JsonProperty("type")
	private String type;
	@JsonProperty("lastPageIndex")
	private int lastPageIndex;
	@JsonProperty("syncLastDate")
	private String syncLastDate;
	private String _type;
	private Date dateSyncLastDate;

	public UserSyncLastPageInfo() {

	}

	/**
	 * Leaves dateSyncLastDate unset, so callers get the Date only through getDateOfSyncLastDate;
	 * missing keys become an empty string or 0.
	 */
	public UserSyncLastPageInfo(JSONObject json) {
		_type = json.optString(__type);
		bookCode = json.optString(IssueCode);
		lastPageIndex = json.optInt(LastPageIndex);
		syncLastDate = json.optString(SyncLastDate);

		type = json.optString(Type);
	}

	public String getBookCode() {
		return bookCode;
	}

	public int getLastpageindexe() {
		return lastPageIndex;
	}

	public String getSynclastdate() {
		return syncLastDate;
	}

	/**
	 * Parses syncLastDate with the yyyy/MM/dd hh:mm:ss pattern on every call while it is non-null
	 * and stores the result; a null string returns the last stored Date, or null.
	 */
	public Date getDateOfSyncLastDate() {
		if (syncLastDate != null) {
			dateSyncLastDate = DeviceIdHelper.parseDate(syncLastDate,"yyyy/MM/dd hh:mm:ss");
		}
		return dateSyncLastDate;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
