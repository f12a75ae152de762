/*
 * Holds one banner's image URL, title, description and link URL, bound from JSON keys of the same
 * names through the field annotations, with unknown keys ignored. Each field has a plain getter
 * and setter and no value is checked, so absent keys stay null.
 */
package melnevex.lib.ookbeeme.service.audiobook;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class BannerInfo {
	@org.codehaus.jackson.annotate.JsonProperty(value="imageUrl")
	private String imageUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="title")
	private String title;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="description")
	private String description;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="linkUrl")
	private String linkUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
