/*
 * Serves as both the Jackson model of a library issue and an ORMLite row, so each field that
 * carries both annotations is read from JSON and stored. The active format and the download-queue
 * fields have no JSON key, so they exist only in the database and start at NONE, None, 0 and null.
 * setupFormat fills the active format from the support flags, and getMagazineIssueInfo and
 * toUserLibraryInfo convert the row into the other library models.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One issue of the user's library as the library service sends it and the library database keeps
 * it, with its place in the download queue. The code is the row key.
 */
@DatabaseTable(tableName = "LibraryIssueInfo")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryIssueInfo implements Serializable {

	/**
	 * Marked id = true, so the code is the primary key of the table and two entries with the same
	 * code are the same row.
	 */
	@DatabaseField(id = true)
	@JsonProperty("code")
	private String code;

	/**
	 * May be null in a reply; getIssueCode then falls back to code.
	 */
	@DatabaseField
	@JsonProperty("issueCode")
	private String issueCode;

	@DatabaseField
	@JsonProperty("headCode")
	private String headCode;

	@DatabaseField
	@JsonProperty("title")
	private String title;

	@DatabaseField
	@JsonProperty("magazineName")
	private String magazineName;

	@DatabaseField
	@JsonProperty("author")
	private String author;

	@DatabaseField
	@JsonProperty("coverImageUrl")
	private String coverImageUrl;

	@DatabaseField
	@JsonProperty("magazineIssueType")
	private int magazineIssueType;

	@DatabaseField
	@JsonProperty("supportsPdf")
	private boolean supportsPdf;

	@DatabaseField
	@JsonProperty("supportsEpub")
	private boolean supportsEpub;

	@DatabaseField
	@JsonProperty("supportsGreelane")
	private boolean supportsGreelane;

	@DatabaseField
	@JsonProperty("isShowInLibrary")
	private boolean showInLibrary;

	/**
	 * Stored as the int of an ActiveFormat rather than the enum; getActiveFormat turns it back
	 * through fromValue.
	 */
	@DatabaseField
	private int activeFormat = ActiveFormat.NONE.getValue();

	/**
	 * Stored as the int value of a DownloadQueueStatus, None (0) until the item is queued; it has
	 * no JSON key, so decoding a fresh reply never sets it.
	 */
	@DatabaseField
	private int downloadQueueStatus = DownloadQueueStatus.None.getValue();

	@DatabaseField
	private int downloadQueueProgress;

	@DatabaseField
	private String downloadQueueTimeStamp;

	public String getCode() {
		return code;
	}

	/**
	 * The issue code, or the row code when the service sent none.
	 */
	public String getIssueCode() {
		// A row decoded with code "A" and no issueCode gives "A"; with issueCode "B" it gives "B".
		return issueCode != null ? issueCode : code;
	}

	public String getTitle() {
		return title;
	}

	public String getMagazineName() {
		return magazineName;
	}

	public String getAuthor() {
		return author;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public int getMagazineIssueType() {
		return magazineIssueType;
	}

	public ContentType getContentType() {
		return ContentType.getContentTypeFromMagazineIssueType(magazineIssueType);
	}

	public boolean isPDFFormat() {
		return supportsPdf;
	}

	public boolean isEpubFormat() {
		return supportsEpub;
	}

	public boolean isGreelaneFormat() {
		return supportsGreelane;
	}

	public boolean isShowInLibrary() {
		return showInLibrary;
	}

	public ActiveFormat getActiveFormat() {
		return ActiveFormat.fromValue(activeFormat);
	}

	public void setActiveFormat(ActiveFormat format) {
		this.activeFormat = format.getValue();
	}

	/**
	 * Picks the format to open when none is chosen yet: PDF, then Epub, then Greelane, then audio
	 * for audio books.
	 */
	public void setupFormat() {
		// A format set earlier is kept, so only a row still at NONE is changed.
		if (getActiveFormat() != ActiveFormat.NONE) {
			return;
		}
		// The order decides ties: an issue that supports both PDF and Epub gets PDF.
		if (supportsPdf) {
			setActiveFormat(ActiveFormat.PDF);
		} else if (supportsEpub) {
			setActiveFormat(ActiveFormat.Epub);
		} else if (supportsGreelane) {
			setActiveFormat(ActiveFormat.GREELANE);
		} else if (getContentType() == ContentType.AUDIO) {
			setActiveFormat(ActiveFormat.Audio);
		}
	}

	/**
	 * The magazine name, shown after the issue title.
	 */
	public String smallTitle() {
		// A null name becomes an empty string so the caller can append it to the title without a
		// null check.
		return magazineName != null ? magazineName : "";
	}

	/**
	 * Builds a new MetaMagazineIssueInfo on each call from the stored fields; the format, queue
	 * and library flags are not carried over.
	 */
	public MetaMagazineIssueInfo getMagazineIssueInfo() {
		MetaMagazineIssueInfo info = new MetaMagazineIssueInfo();
		// Goes through getIssueCode so the fallback to code applies here too.
		info.setCode(getIssueCode());
		info.setHeadCode(headCode);
		info.setName(title);
		info.setMagazineName(magazineName);
		info.setAuthor(author);
		info.setCoverUrl(coverImageUrl);
		info.setMagazineType(magazineIssueType);
		return info;
	}

	public UserLibraryInfo toUserLibraryInfo() {
		return new UserLibraryInfo(getMagazineIssueInfo(), false);
	}
}
