/*
 * Bookmark model with three ways in: Jackson binding of camelCase keys, a constructor for a
 * bookmark made on the device, and a deprecated constructor that reads PascalCase keys from an
 * org.json object. Both explicit constructors store a sync date string and then parse it into a
 * Date through getDateOfSyncLastDate. The private key constants serve only the JSONObject
 * constructor, and TYPE_BOOK and TYPE_MAGAZINE are the values the device constructor writes to
 * type.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.DeviceIdHelper;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSyncBookMarkInfo {
	private static final String __type = "__type";
	private static final String IssueCode = "IssueCode";
	private static final String Type = "Type";
	private static final String BookMarkId = "BookMarkId";
	private static final String PageIndex = "PageIndex";
	private static final String ChapterIndex = "ChapterIndex";
	private static final String AmountPage = "AmountPage";
	private static final String SyncLastDate = "SyncLastDate";
	private static final String LastPageIndex = "LastPageIndex";
	private static final String Savename = "Savename";
	public static final String TYPE_BOOK = "Book";
	public static final String TYPE_MAGAZINE = "Magazine";

	@JsonProperty("bookCode")
	private String bookCode = "";
	@JsonProperty("type")
	private String type;
	/**
	 * Starts at -1, and the device constructor leaves it there, so a bookmark built on the device
	 * reports -1 from getBookmarkID.
	 */
	@JsonProperty("bookMarkId")
	private int bookMarkId = -1;
	@JsonProperty("pageIndex")
	private int pageIndex;
	@JsonProperty("chapterIndex")
	private int chapterIndex;
	@JsonProperty("amountPage")
	private int amountPage;
	@JsonProperty("syncLastDate")
	private String syncLastDate;
	@JsonProperty("lastPageIndex")
	private int lastPageIndex;
	@JsonProperty("markName")
	private String markName = "";
	@JsonProperty("mPageIndexName")
	private String mPageIndexName = "";

	private int _presentIndex;

	private boolean isEdit;

	private String _type;
	private Date dateSyncLastDate;

	public UserSyncBookMarkInfo() {

	}

	/**
	 * Stamps syncLastDate with DeviceIdHelper.getCurrentDateTime and parses it at once; a
	 * typeBookOrMagazine of 1 selects TYPE_BOOK, and any other value, such as 0 or 2, selects
	 * TYPE_MAGAZINE.
	 */
	public UserSyncBookMarkInfo(String bookCode, int pageIndex, int presentIndex, String pageIndexName,
			int typeBookOrMagazine, String mPageIndexName) {
		this.bookCode = bookCode;
		this.pageIndex = pageIndex;
		this._presentIndex = presentIndex;
		this.markName = pageIndexName;
		this.mPageIndexName = mPageIndexName;
		new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		this.syncLastDate = DeviceIdHelper.getCurrentDateTime();

		dateSyncLastDate = getDateOfSyncLastDate();

		if (typeBookOrMagazine == 1) {
			this.type = TYPE_BOOK;
		} else {
			this.type = TYPE_MAGAZINE;
		}
	}

	@Deprecated
	public UserSyncBookMarkInfo(JSONObject json) {
		// Missing keys fall back to org.json defaults, where optString gives an empty string and
		// optInt gives 0, so a missing BookMarkId yields 0 rather than -1.
		_type = json.optString(__type);
		bookCode = json.optString(IssueCode);
		type = json.optString(Type);
		bookMarkId = json.optInt(BookMarkId);
		pageIndex = json.optInt(PageIndex);
		chapterIndex = json.optInt(ChapterIndex);
		amountPage = json.optInt(AmountPage);
		syncLastDate = json.optString(SyncLastDate);
		new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
		// Must run after syncLastDate is assigned, because getDateOfSyncLastDate parses that
		// field.
		dateSyncLastDate = getDateOfSyncLastDate();
		lastPageIndex = json.optInt(LastPageIndex);
		markName = json.optString(Savename);
	}

	public String getResultIssuecode() {
		return bookCode;
	}

	public int getBookmarkID() {
		return bookMarkId;
	}

	public int getPageindex() {
		return pageIndex;
	}

	public void setPageindex(int index) {
		this.pageIndex = index;
	}

	public int getChapterindex() {
		return chapterIndex;
	}

	public int getAmountpage() {
		return amountPage;
	}

	/**
	 * Reparses syncLastDate with the yyyy/MM/dd hh:mm:ss pattern on each call and caches the
	 * result in dateSyncLastDate; only when the string is null does it return the last cached
	 * Date, which may itself be null.
	 */
	public Date getDateOfSyncLastDate() {
		if (syncLastDate != null) {
			dateSyncLastDate = DeviceIdHelper.parseDate(syncLastDate,"yyyy/MM/dd hh:mm:ss");
		}
		return dateSyncLastDate;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setIsedit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public int getLastPageIndex() {
		return lastPageIndex;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	public String getSyncLastDate() {
		return this.syncLastDate;
	}

	public String getPageIndexName() {
		return mPageIndexName;
	}
}
