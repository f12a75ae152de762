package melnevex.lib.ookbeeme.service.audiobook;

/**
 * Flat banner entry of four strings. Unlike BannerItem, it has no price and no nested widgets
 * list.
 */
@org.b.a.a.i_2(ignoreUnknown=true)
public class BannerInfo {
	@org.b.a.a.m(value="imageUrl")	
	private String imageUrl;
	
	@org.b.a.a.m(value="title")	
	private String title;
	
	@org.b.a.a.m(value="description")	
	private String description;
	
	@org.b.a.a.m(value="linkUrl")	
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
