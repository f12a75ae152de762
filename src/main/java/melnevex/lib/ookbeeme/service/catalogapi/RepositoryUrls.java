/*
 * Carries two base URLs read from JSON, one for catalog items and one for banners. Jackson ignores
 * other keys, and a URL missing from the JSON stays null.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RepositoryUrls {

	@JsonProperty("itemRepositoryUrl")
	private String itemRepositoryUrl;
	@JsonProperty("bannerRepositoryUrl")
	private String bannerRepositoryUrl;

	public String getItemRepositoryUrl() {
		return itemRepositoryUrl;
	}

	public void setItemRepositoryUrl(String itemRepositoryUrl) {
		this.itemRepositoryUrl = itemRepositoryUrl;
	}

	public String getBannerRepositoryUrl() {
		return bannerRepositoryUrl;
	}

	public void setBannerRepositoryUrl(String bannerRepositoryUrl) {
		this.bannerRepositoryUrl = bannerRepositoryUrl;
	}
}
