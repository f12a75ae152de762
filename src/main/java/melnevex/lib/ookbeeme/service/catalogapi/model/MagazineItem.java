/*
 * Holds one magazine title decoded from catalog JSON, with unknown keys skipped, and maps it onto
 * a new CatalogItem through toContentItem. It carries fields for both the latest issue and the
 * latest back issue. The mapping uses only the latest issue for its link fallback and format
 * flags, while back-issue data reaches the result only as section code and section id. The pinned
 * flag has no JSON annotation, is handled through isPinned and setPinned, and is not read by
 * toContentItem.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import java.util.List;

import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineItem {
	@JsonProperty("title")
	private String title;

	@JsonProperty("coverImageUrl")
	private String coverImageUrl;

	@JsonProperty("permissionLevel")
	private int permissionLevel;

	@JsonProperty("rank")
	private int rank;

	@JsonProperty("rating")
	private int rating;

	@JsonProperty("latestIssueName")
	private String latestIssueName;

	@JsonProperty("latestIssueDate")
	private String latestIssueDate;

	@JsonProperty("latestIssueCode")
	private String latestIssueCode;

	@JsonProperty("latestBackIssueName")
	private String latestBackIssueName;

	@JsonProperty("latestBackIssueCode")
	private String latestBackIssueCode;

	@JsonProperty("latestBackIssueCoverImageUrl")
	private String latestBackIssueCoverImageUrl;

	@JsonProperty("country")
	private String country;

	@JsonProperty("code")
	private String code;

	@JsonProperty("isMatureContent")
	private boolean matureContent;

	@JsonProperty("linkUrl")
	private String linkUrl;
	
	@JsonProperty("countryOfOriginCode")
	private String countryOfOriginCode;
	
	@JsonProperty("latestIssueSupportsEpub")
	private boolean latestIssueSupportsEpub;
	
	@JsonProperty("latestIssueSupportsPdf")
	private boolean latestIssueSupportsPdf;
	
	@JsonProperty("latestIssueSupportsGreelane")
	private boolean latestIssueSupportsGreelane;
	
	@JsonProperty("latestBackIssueSupportsEpub")
	private boolean latestBackIssueSupportsEpub;
	
	@JsonProperty("latestBackIssueSupportsPdf")
	private boolean latestBackIssueSupportsPdf;
	
	@JsonProperty("latestBackIssueSupportsGreelane")
	private boolean latestBackIssueSupportsGreelane;
		
	/**
	 * Stays null when the JSON has no "categoryIds", and getCategoryIds returns it as it is.
	 */
	@JsonProperty("categoryIds")
	private List<String> categoryIds;
	

	private boolean pinned;
	
	public List<String> getCategoryIds() {
		return categoryIds;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	/**
	 * When no link URL is set, changing this code before toContentItem changes the generated deep
	 * link.
	 */
	public void setLatestIssueCode(String latestIssueCode) {
		this.latestIssueCode = latestIssueCode;
	}

	public boolean isMatureContent() {
		return matureContent;
	}

	public void setMatureContent(boolean matureContent) {
		this.matureContent = matureContent;
	}

	public String getTitle() {
		return title;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public int getPermissionLevel() {
		return permissionLevel;
	}

	public int getRank() {
		return rank;
	}

	public int getRating() {
		return rating;
	}

	public String getLatestIssueName() {
		return latestIssueName;
	}

	public String getLatestIssueDate() {
		return latestIssueDate;
	}

	public String getLatestBackIssueName() {
		return latestBackIssueName;
	}

	public String getLatestBackIssueCode() {
		return latestBackIssueCode;
	}

	public String getLatestBackIssueCoverImageUrl() {
		return latestBackIssueCoverImageUrl;
	}

	public String getCountry() {
		return country;
	}

	public String getCode() {
		return code;
	}

	public String getLatestIssueCode() {
		return latestIssueCode;
	}

	/**
	 * Builds a new CatalogItem on each call. The latest issue name becomes subtitle and section
	 * key, the latest issue date becomes section title, and rank becomes position.
	 */
	public CatalogItem toContentItem() {
		CatalogItem res = new CatalogItem();
		res.setTitle(getTitle());
		res.setSubtitle(getLatestIssueName());
		res.setPermissionLevel(getPermissionLevel());
		res.setCode(getCode());
		res.setImageUrl(getCoverImageUrl());
		res.setMatureContent(isMatureContent());
		res.setRating(getRating());

		// A null or empty link falls back to a deep link to the latest issue, not to the magazine
		// code: latestIssueCode I9 gives the configured scheme followed by ://mi/I9. A null issue
		// code yields ://mi/null.
		if (getLinkUrl() == null || getLinkUrl().isEmpty()) {
			res.setLinkUrl(melnevex.lib.v3.config.AppConfigHolder.getInstance().getUrlScheme() + "://mi/" + getLatestIssueCode());
		} else {
			res.setLinkUrl(getLinkUrl());
		}

		// The back issue name and cover URL fill section code and section id, while section key
		// takes the latest issue name.
		res.setSectionCode(getLatestBackIssueName());
		res.setSectionKey(getLatestIssueName());
		res.setSectionId(getLatestBackIssueCoverImageUrl());
		res.setPosition(getRank());

		res.setSectionTitle(getLatestIssueDate());

		// Only the latest issue's format flags are copied, and the back-issue flags stay on this
		// object.
		res.setSupportsEpub(isLatestIssueSupportsEpub());
		res.setSupportsPdf(isLatestIssueSupportsPdf());
		res.setSupportsGreelane(isLatestIssueSupportsGreelane());
		return res;

	}

	public String getCountryOfOriginCode() {
		return countryOfOriginCode;
	}
	
	public boolean isLatestIssueSupportsEpub() {
		return latestIssueSupportsEpub;
	}
	
	public boolean isLatestIssueSupportsPdf() {
		return latestIssueSupportsPdf;
	}
	
	public boolean isLatestIssueSupportsGreelane() {
		return latestIssueSupportsGreelane;
	}
	
	public boolean isLatestBackIssueSupportsEpub() {
		return latestBackIssueSupportsEpub;
	}
	
	public boolean isLatestBackIssueSupportsPdf() {
		return latestBackIssueSupportsPdf;
	}
	
	public boolean isLatestBackIssueSupportsGreelane() {
		return latestBackIssueSupportsGreelane;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
}
