/*
 * Holds one issue or book in the catalog, filled from JSON or built by CatalogProduct.toIssue, and
 * exposes it through DownloadState so that download and reader code can handle it like a library
 * item. Format support comes from three flags, which getActiveFormat ranks PDF first, then Epub,
 * then GREELANE. The download-tracking members of the interface return false, zero or null, or do
 * nothing, so this object keeps no progress or downloaded state. Both date getters parse the same
 * availableDate string through PreferenceHelper.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.Date;

import melnevex.lib.PreferenceHelper;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.download.DownloadProgressListener;
import melnevex.lib.ui.download.model.DownloadState;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogIssue implements DownloadState {

	/**
	 * Copied from the product's permission level by toIssue.
	 */
	@JsonProperty("permissionLevel")
	private int permissionLevel;

	@JsonProperty("digitalFormat")
	private String digitalFormat;
	@JsonProperty("digitalInteractiveSizeByteCount")
	private int digitalInteractiveSizeByteCount;
	@JsonProperty("digitalInteractiveSizeDisplayText")
	private String digitalInteractiveSizeDisplayText;
	@JsonProperty("digitalPageCount")
	private int digitalPageCount;
	@JsonProperty("digitalSizeByteCount")
	private int digitalSizeByteCount;
	@JsonProperty("digitalSizeDisplayText")
	private String digitalSizeDisplayText;
	@JsonProperty("paperPrintLength")
	private int paperPrintLength;
	@JsonProperty("releaseDate")
	private String releaseDate;
	@JsonProperty("availableDate")
	private String availableDate;
	@JsonProperty("audioId")
	private int audioId;
	@JsonProperty("isDisney")
	private boolean disney;
	@JsonProperty("supportsEpub")
	private boolean supportsEpub;
	@JsonProperty("supportsGreelane")
	private boolean supportsGreelane;
	@JsonProperty("supportsPdf")
	private boolean supportsPdf;

	/**
	 * These string fields start as empty strings rather than null, so an issue built with the
	 * no-argument constructor returns "" from its name, code and cover getters until they are set.
	 * A setter called with null still stores null.
	 */
	@JsonProperty("title")
	private String title = "";
	@JsonProperty("issueName")
	private String issueName = "";
	@JsonProperty("magazineName")
	private String magazineName = "";
	@JsonProperty("magazineCode")
	private String magazineCode = "";
	@JsonProperty("coverImageUrl")
	private String coverImageUrl = "";
	@JsonProperty("code")
	private String code = "";

	public CatalogIssue() {

	}

	public String getAvailableDate() {
		return availableDate;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setDisney(boolean disney) {
		this.disney = disney;
	}

	public int getPaperPrintLength() {
		return paperPrintLength;
	}

	public void setAvailableDate(String availableDate) {
		this.availableDate = availableDate;
	}

	public void setDigitalSizeDisplayText(String digitalSizeDisplayText) {
		this.digitalSizeDisplayText = digitalSizeDisplayText;
	}

	public void setSupportsEpub(boolean supportsEpub) {
		this.supportsEpub = supportsEpub;
	}

	public void setSupportsGreelane(boolean supportsGreelane) {
		this.supportsGreelane = supportsGreelane;
	}

	public void setSupportsPdf(boolean supportsPdf) {
		this.supportsPdf = supportsPdf;
	}

	public boolean isSupportsPdf() {
		return supportsPdf;
	}

	public boolean isSupportsGreelane() {
		return supportsGreelane;
	}

	public boolean isSupportsEpub() {
		return supportsEpub;
	}

	/**
	 * Returns the same raw string as getAvailableDate. The publish-date and added-to-library
	 * getters both parse this value.
	 */
	public String getAvailableDateString() {
		return availableDate;
	}

	public String getDigitalFormat() {
		return digitalFormat;
	}

	public int getDigitalInteractiveSizeByteCount() {
		return digitalInteractiveSizeByteCount;
	}

	public String getDigitalInteractiveSizeDisplayText() {
		return digitalInteractiveSizeDisplayText;
	}

	public int getDigitalSizeByteCount() {
		return digitalSizeByteCount;
	}

	public String getDigitalSizeDisplayText() {
		return digitalSizeDisplayText;
	}

	public int getDigitalPageCount() {
		return digitalPageCount;
	}

	public String getIssueName() {
		return issueName;
	}

	public void setIssueName(String issueName) {
		this.issueName = issueName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}

	public void setMagazineCode(String magazineCode) {
		this.magazineCode = magazineCode;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	/**
	 * Converts the numeric id by string concatenation, so an issue with no audio id gives "0", not
	 * an empty string.
	 */
	public String getAudioIdText() {
		return "" + audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isDisney() {
		return disney;
	}

	/**
	 * Checks the flags in a fixed order, so an issue with both supportsPdf and supportsEpub set
	 * reports PDF. Epub likewise wins over GREELANE, and NONE comes back only when all three flags
	 * are false.
	 */
	@Override
	public ActiveFormat getActiveFormat() {
		if (isPDFFormat()) {
			return ActiveFormat.PDF;
		} else if (isEpubFormat()) {
			return ActiveFormat.Epub;
		} else if (isGreelaneFormat()) {
			return ActiveFormat.GREELANE;
		}
		return ActiveFormat.NONE;
	}

	@Override
	public String getName() {
		return issueName;
	}

	@Override
	public String getMagazineName() {
		return magazineName;
	}

	@Override
	public String getIssueCode() {
		return code;
	}

	@Override
	public String getMagazineCode() {
		return magazineCode;
	}

	/**
	 * Uses the issue name, not the title, as the text shown in the reader.
	 */
	@Override
	public String getDisplayTitleReader() {
		return getName();
	}

	@Override
	public int getMagazineIssueType() {
		return 0;
	}

	@Override
	public boolean isSample() {
		return false;
	}

	@Override
	public String getCoverUrl() {
		return coverImageUrl;
	}

	@Override
	public boolean isEpubFormat() {
		return supportsEpub;
	}

	@Override
	public boolean isPDFFormat() {
		return supportsPdf;
	}

	@Override
	public boolean isGreelaneFormat() {
		return supportsGreelane;
	}

	@Override
	public boolean isInvert() {
		return false;
	}

	@Override
	public JSONObject parseToJson() {
		return null;
	}

	@Override
	public void setIsDownloadedCover(boolean isDownloaded) {

	}

	@Override
	public void setIsDownloadedContent(boolean isDownloaded) {

	}

	@Override
	public boolean isDownloadedCover() {
		return false;
	}

	@Override
	public boolean isDownloadedContent() {
		return false;
	}

	@Override
	public int getCurrentCoverSize() {
		return 0;
	}

	@Override
	public int getMaxCoverSize() {
		return 0;
	}

	@Override
	public void setCurrentCoverSize(int size) {

	}

	@Override
	public void setMaxCoverSize(int size) {

	}

	@Override
	public void setCurrentContentSize(int size) {

	}

	@Override
	public void setMaxContentSize(int size) {

	}

	@Override
	public int getCurrentCoverPercent() {
		return 0;
	}

	@Override
	public int getCurrentContentPercent() {
		return 0;
	}

	@Override
	public void setProgressDownloadCoverListener(DownloadProgressListener dip) {

	}

	@Override
	public void removeProgressDownloadCoverListener(DownloadProgressListener dip) {

	}

	@Override
	public void clearProgressDownloadListener() {

	}

	/**
	 * Both date getters parse the same availableDate string, so the publish date and the
	 * added-to-library date are equal for a catalog issue. What a null or malformed string yields
	 * is up to PreferenceHelper.parseDate.
	 */
	@Override
	public Date getIssuePublishDate() {
		return PreferenceHelper.parseDate(getAvailableDateString());
	}

	@Override
	public Date getIssueAddedToLibraryDate() {
		return PreferenceHelper.parseDate(getAvailableDateString());
	}

	/**
	 * Reuses issueName as the author. For content other than magazines and newspapers, toIssue
	 * stores the product's author there.
	 */
	@Override
	public String getAuthor() {
		return issueName;
	}

	/**
	 * Classifies by magazineCode alone: a non-empty code gives 0 and a null or empty one gives 1.
	 * For example, an issue made by the no-argument constructor still has magazineCode "" and
	 * returns 1.
	 */
	@Override
	public int getKind() {
		return (magazineCode != null && !magazineCode.isEmpty()) ? 0 : 1;// 0 magazine, 1 book
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getCode() {
		return code;
	}
}
