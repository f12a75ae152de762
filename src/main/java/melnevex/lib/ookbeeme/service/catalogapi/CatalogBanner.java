/*
 * Holds one catalog banner as read from JSON by Jackson, which fills the private fields through
 * their @JsonProperty names and skips any property not declared here. Callers read the image,
 * link, name and four per-plan visibility flags, and only the two URLs can be changed afterward.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogBanner {

	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	/**
	 * Each visibility flag stays false when its key is absent from the JSON, because a missing
	 * primitive keeps its default.
	 */
	@JsonProperty("visibleToFreeUser")
	private boolean visibleToFreeUser;
	@JsonProperty("visibleToBackIssuesPlanUser")
	private boolean visibleToBackIssuesPlanUser;
	@JsonProperty("visibleToFullPlanUser")
	private boolean visibleToFullPlanUser;
	@JsonProperty("visibleToPremiumPlanUser")
	private boolean visibleToPremiumPlanUser;
	@JsonProperty("bannerName")
	private String bannerName;

	public CatalogBanner() {

	}

	public String getBannerName() {
		return bannerName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public boolean isVisibleToFreeUser() {
		return visibleToFreeUser;
	}

	public boolean isVisibleToBackIssuesPlanUser() {
		return visibleToBackIssuesPlanUser;
	}

	public boolean isVisibleToFullPlanUser() {
		return visibleToFullPlanUser;
	}

	public boolean isVisibleToPremiumPlanUser() {
		return visibleToPremiumPlanUser;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
