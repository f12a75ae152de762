/*
 * Maps one entry of a library reply onto fields through Jackson annotations, skipping keys the
 * class does not declare. There are no setters, so every value comes from decoding, and the
 * getters hand it back unchanged. The nested expireInfo and contentFormats objects are decoded the
 * same way into GetMagazineLibraryExpiredInfo and ContentFormats. One class serves every item
 * kind, so fields that do not apply to a kind, such as narrator for a book or bookSeriesOrder for
 * an audio book, simply keep their defaults.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One item of the user's library: book, magazine issue, audio book or course.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetMagazineLibraryInfo {

	/**
	 * Numeric fields stay 0 and booleans false when the reply leaves them out; contentRevision is
	 * the only field with another default.
	 */
	@JsonProperty("id")
	private int id;

	@JsonProperty("code")
	private String code;

	@JsonProperty("name")
	private String name;

	@JsonProperty("displayName")
	private String displayName;

	@JsonProperty("headCode")
	private String headCode;

	/**
	 * The JSON key isRemove maps to remove through the annotation, so renaming the Java field does
	 * not change the key read from the reply.
	 */
	@JsonProperty("isRemove")
	private boolean remove;

	@JsonProperty("purchaseDate")
	private String purchaseDate;

	@JsonProperty("issueDate")
	private String issueDate;

	/** -404 while the server knows no revision, the marker UserLibraryInfo uses. */
	@JsonProperty("contentRevision")
	private int contentRevision = -404;

	@JsonProperty("coverUrl")
	private String coverUrl;

	@JsonProperty("itemType")
	private String itemType;

	@JsonProperty("hash")
	private String hash;

	@JsonProperty("bookSeriesName")
	private String bookSeriesName;

	@JsonProperty("bookSeriesCode")
	private String bookSeriesCode;

	@JsonProperty("bookSeriesOrder")
	private int bookSeriesOrder;

	@JsonProperty("author")
	private String author;

	@JsonProperty("readDirection")
	private int readDirection;

	@JsonProperty("narrator")
	private String narrator;

	@JsonProperty("duration")
	private int duration;

	/**
	 * Read from the key isMatureContent; false when the reply has no such key.
	 */
	@JsonProperty("isMatureContent")
	private boolean matureContent;

	@JsonProperty("instructor")
	private String instructor;

	@JsonProperty("path")
	private String path;

	/**
	 * Read from isExpired; the details of the expiry are in expireInfo, which is null when the
	 * reply has no such object.
	 */
	@JsonProperty("isExpired")
	private boolean expired;

	@JsonProperty("expireInfo")
	private GetMagazineLibraryExpiredInfo expireInfo;

	@JsonProperty("defaultFormat")
	private String defaultFormat;

	/**
	 * Null when the reply has no contentFormats object, so callers must check before reading the
	 * flags.
	 */
	@JsonProperty("contentFormats")
	private ContentFormats contentFormats;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getHeadCode() {
		return headCode;
	}

	public boolean isRemove() {
		return remove;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public int getContentRevision() {
		return contentRevision;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getItemType() {
		return itemType;
	}

	public String getHash() {
		return hash;
	}

	public String getBookSeriesName() {
		return bookSeriesName;
	}

	public String getBookSeriesCode() {
		return bookSeriesCode;
	}

	public int getBookSeriesOrder() {
		return bookSeriesOrder;
	}

	public String getAuthor() {
		return author;
	}

	public int getReadDirection() {
		return readDirection;
	}

	public String getNarrator() {
		return narrator;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isMatureContent() {
		return matureContent;
	}

	public String getInstructor() {
		return instructor;
	}

	public String getPath() {
		return path;
	}

	public boolean isExpired() {
		return expired;
	}

	public GetMagazineLibraryExpiredInfo getExpireInfo() {
		return expireInfo;
	}

	public String getDefaultFormat() {
		return defaultFormat;
	}

	public ContentFormats getContentFormats() {
		return contentFormats;
	}

	/**
	 * The formats the item comes in.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class ContentFormats {

		/**
		 * Each of the three flags is false unless the reply sets it to true.
		 */
		@JsonProperty("supportsPdf")
		private boolean supportsPdf;

		@JsonProperty("supportsEpub")
		private boolean supportsEpub;

		@JsonProperty("supportsGreelane")
		private boolean supportsGreelane;

		public boolean isSupportsPdf() {
			return supportsPdf;
		}

		public boolean isSupportsEpub() {
			return supportsEpub;
		}

		public boolean isSupportsGreelane() {
			return supportsGreelane;
		}
	}
}
