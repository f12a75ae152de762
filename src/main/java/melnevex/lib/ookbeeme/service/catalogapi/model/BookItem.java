/*
 * Holds one book entry decoded from catalog JSON, with unknown keys skipped, and copies it onto a
 * new CatalogItem through toContentItem or toCatalogItem, which perform the same steps. Most
 * fields have setters, so callers can adjust an entry, such as its link or code, before mapping.
 * Country code, overview, available date, format flags and the PDF sample are filled only by
 * decoding. Both mappings read the fields at call time, so setter changes made beforehand show up
 * in the result.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.ookbeeme.service.catalogapi.PageCountInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookItem {
	@JsonProperty("code")
	private String code;

	@JsonProperty("title")
	private String title;

	@JsonProperty("author")
	private String author;

	/**
	 * JSON keys with an "is" prefix ("isFree", "isMatureContent", "isDisney") map onto fields
	 * without the prefix.
	 */
	@JsonProperty("isFree")
	private boolean free;

	@JsonProperty("isMatureContent")
	private boolean matureContent;

	@JsonProperty("publisherName")
	private String publisherName;

	@JsonProperty("coverImageUrl")
	private String coverImageUrl;

	@JsonProperty("permissionLevel")
	private int permissionLevel;

	@JsonProperty("country")
	private String country;

	@JsonProperty("countryCode")
	private String countryCode;

	@JsonProperty("rank")
	private int rank;

	@JsonProperty("rating")
	private int rating;

	@JsonProperty("releaseDate")
	private String releaseDate;

	@JsonProperty("linkUrl")
	private String linkUrl;

	@JsonProperty("supportsPdf")
	private boolean supportsPdf;

	@JsonProperty("supportsEpub")
	private boolean supportsEpub;

	@JsonProperty("supportsGreelane")
	private boolean supportsGreelane;

	@JsonProperty("pdfSample")
	private PageCountInfo pdfSample;
	
	@JsonProperty("overview")
	private String overview;

	@JsonProperty("availableDate")
	private String availableDate;
	
	/**
	 * Decoded from "isDisney". The Disney subclass overrides its getter to report true whatever
	 * this holds.
	 */
	@JsonProperty("isDisney")
	private boolean disney;
	
	public String getOverview() {
		return overview;
	}

	public PageCountInfo getPdfSample() {
		return pdfSample;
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

	/**
	 * An empty string acts like null at mapping time: the generated deep link is used instead.
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public boolean isMatureContent() {
		return matureContent;
	}

	public void setMatureContent(boolean matureContent) {
		this.matureContent = matureContent;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	public void setPermissionLevel(int permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * No setter exists for the country code, so only decoding fills it.
	 */
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getAvailableDate() {
		return availableDate;
	}
	
	public boolean isDisney() {
		return disney;
	}
	
	/**
	 * Builds a new CatalogItem on each call. The author fills subtitle, section code and section
	 * key, and rank becomes the position.
	 */
	public CatalogItem toContentItem() {
		CatalogItem res = new CatalogItem();
		res.setTitle(getTitle());
		res.setPermissionLevel(getPermissionLevel());
		res.setCode(getCode());
		res.setImageUrl(getCoverImageUrl());
		res.setMatureContent(isMatureContent());
		res.setRating(getRating());
		res.setSubtitle(getAuthor());
		// A null or empty link falls back to a deep link from the configured URL scheme and the
		// book code: code B7 gives the scheme followed by ://b/B7. A null code yields ://b/null by
		// string concatenation. Otherwise the decoded link is kept as is.
		if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
			res.setLinkUrl(melnevex.lib.v3.config.AppConfigHolder.getInstance().getUrlScheme() + "://b/" + getCode());
		} else {
			res.setLinkUrl(getLinkUrl());
		}
		res.setSectionCode(getAuthor());
		res.setSectionKey(getAuthor());
		res.setPosition(getRank());

		// The format flags and the PDF sample are carried over, so the catalog item records which
		// formats the book offers.
		res.setSupportsPdf(isSupportsPdf());
		res.setSupportsEpub(isSupportsEpub());
		res.setSupportsGreelane(isSupportsGreelane());
		res.setPdfSample(pdfSample);
		return res;
	}
	
	/**
	 * Same mapping as toContentItem but onto CatalogItem, so change both together.
	 */
	public CatalogItem toCatalogItem() {
		CatalogItem res = new CatalogItem();
		res.setTitle(getTitle());
		res.setPermissionLevel(getPermissionLevel());
		res.setCode(getCode());
		res.setImageUrl(getCoverImageUrl());
		res.setMatureContent(isMatureContent());
		res.setRating(getRating());
		res.setSubtitle(getAuthor());
		// Same fallback as in toContentItem: with no link URL, the deep link is the scheme, ://b/
		// and the code.
		if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
			res.setLinkUrl(melnevex.lib.v3.config.AppConfigHolder.getInstance().getUrlScheme() + "://b/" + getCode());
		} else {
			res.setLinkUrl(getLinkUrl());
		}
		res.setSectionCode(getAuthor());
		res.setSectionKey(getAuthor());
		res.setPosition(getRank());

		res.setSupportsPdf(isSupportsPdf());
		res.setSupportsEpub(isSupportsEpub());
		res.setSupportsGreelane(isSupportsGreelane());
		res.setPdfSample(pdfSample);
		return res;
	}
}
