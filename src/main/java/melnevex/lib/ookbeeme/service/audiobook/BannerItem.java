/*
 * Models a banner entry that can hold child entries of its own type under the JSON key widgets,
 * giving a tree of banners. Through ItemListHolder the child list is read and replaced with
 * getList and setList; the other fields are plain strings with getters and setters, null when
 * their key is absent.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class BannerItem implements ItemListHolder<BannerItem> {
	@org.codehaus.jackson.annotate.JsonProperty(value="price")
	private String price;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="description")
	private String description;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="imageUrl")
	private String imageUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="linkUrl")
	private String linkUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="title")
	private String title;
	
	/**
	 * Starts as an empty list so getList returns a list even when the JSON lacks widgets; a null
	 * in the JSON or setList(null) still makes it null.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="widgets")
	private List<BannerItem> widgets = new ArrayList<BannerItem>();

	@Override
	public List<BannerItem> getList() {
		return widgets;
	}

	@Override
	public void setList(List<BannerItem> list) {
		this.widgets = list;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
