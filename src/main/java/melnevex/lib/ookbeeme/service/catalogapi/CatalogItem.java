/*
 * Models one entry of a catalog section. Jackson fills the annotated fields from JSON and ignores
 * unknown keys, while the section, sort, position and highlight values are set by calling code. It
 * is Serializable and satisfies ContentItem through getItemCode. Some getters repair missing data
 * lazily: the image URL becomes "", and the code falls back to the audio id, and both results are
 * written back into the field so later calls and serialization see them. CatalogProduct extends
 * this class and overrides many getters with its own fields.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.io.Serializable;

import melnevex.lib.ui.download.model.ContentItem;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogItem implements Serializable, ContentItem {

	/**
	 * Fixed serial version, so serialized instances stay readable after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 8309681475400531379L;

	public static final int VALUE_5 = 5;
	public static final int VALUE_3 = 3;
	public static final int VALUE_2 = 2;
	public static final int VALUE_1 = 1;
	public static final int VALUE_0 = 0;
	public static final int VALUE_MINUS_1 = -1;
	@JsonProperty("title")
	private String title;
	@JsonProperty("subtitle")
	private String subtitle;
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("rating")
	private double rating;
	@JsonProperty("code")
	private String code;
	@JsonProperty("isMatureContent")
	private boolean matureContent;
	@JsonProperty("audioId")
	private int audioId;
	@JsonProperty("audioSampleUrl")
	private String audioSampleUrl;
	@JsonProperty("supportsPdf")
	private boolean supportsPdf;
	@JsonProperty("supportsEpub")
	private boolean supportsEpub;
	@JsonProperty("supportsGreelane")
	private boolean supportsGreelane;
	@JsonProperty("hasPdfSample")
	private boolean hasPdfSample;
	@JsonProperty("pdfSample")
	private PageCountInfo pdfSample;
	private String narrator;
	private boolean disney;
	private boolean highlighted;
	private String sortKey;
	private String sectionTitle;
	private String sectionKey;
	private String sectionCode;
	private String sectionId;

	/**
	 * Defaults to VALUE_MINUS_1 (-1), so an item whose JSON omits permissionLevel can be told
	 * apart from one that sends 0.
	 */
	@JsonProperty("permissionLevel")
	private int permissionLevel = VALUE_MINUS_1;

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getNarrator() {
		return narrator;
	}

	public void setNarrator(String narrator) {
		this.narrator = narrator;
	}

	public void setAudioSampleUrl(String audioSampleUrl) {
		this.audioSampleUrl = audioSampleUrl;
	}

	public CatalogItem() {

	}

	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getSectionKey() {
		return sectionKey;
	}

	public void setSectionKey(String sectionKey) {
		this.sectionKey = sectionKey;
	}

	public String getSectionCode() {
		return sectionCode;
	}

	public void setSectionCode(String sectionCode) {
		this.sectionCode = sectionCode;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public String getAudioSampleUrl() {
		return audioSampleUrl;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public int getAudioId() {
		return audioId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public boolean isMatureContent() {
		return matureContent;
	}

	public void setMatureContent(boolean matureContent) {
		this.matureContent = matureContent;
	}

	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Same effect as setSubtitle: both simply replace the field.
	 */
	public void resetSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getImageUrl() {
		// Turns null into "" in the field itself, so after the first call the item no longer holds
		// null.
		if (imageUrl == null) {
			imageUrl = "";
		}
		return imageUrl;
	}

	public String getLinkUrl() {
		// Unlike getImageUrl, this maps null to "" without changing the field.
		return linkUrl == null ? "" : linkUrl;
	}

	public double getRating() {
		return rating;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getItemCode() {
		// When no code came from JSON but an audio id did, the id becomes the code. For example,
		// audioId 1234 with code null stores and returns "1234". With audioId 0 and code null, the
		// result stays null.
		if (code == null && audioId != 0) {
			code = "" + audioId;
		}
		return code;
	}

	public String getCode() {
		// Same fallback as getItemCode, so whichever getter runs first fills the field for the
		// other.
		if (code == null && audioId != 0) {
			code = "" + audioId;
		}
		return code;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	public boolean isSupportsPdf() {
		return supportsPdf;
	}

	public boolean isSupportsEpub() {
		return supportsEpub;
	}

	public boolean isSupportsGreelane() {
		return supportsGreelane;
	}

	public void setSupportsPdf(boolean supportsPdf) {
		this.supportsPdf = supportsPdf;
	}

	public void setSupportsEpub(boolean supportsEpub) {
		this.supportsEpub = supportsEpub;
	}

	public void setSupportsGreelane(boolean supportsGreelane) {
		this.supportsGreelane = supportsGreelane;
	}

	/**
	 * Reports the hasPdfSample flag only. The page-count details sit separately in pdfSample,
	 * which stays null when the JSON omits that key.
	 */
	public boolean isPdfSampleAvailable() {
		return hasPdfSample;
	}

	public PageCountInfo getPdfSample() {
		return pdfSample;
	}

	public void setPdfSample(PageCountInfo pdfSample) {
		this.pdfSample = pdfSample;
	}

	public boolean isDisney() {
		return disney;
	}
}
