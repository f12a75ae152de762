/*
 * Models a promotion entry that can hold child entries of its own type under the JSON key widgets,
 * so promotions nest into a tree. ItemListHolder's getList and setList read and replace that child
 * list; price, description, image URL, link URL and title are plain strings with getters and
 * setters, null when absent.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class PromoItem implements ItemListHolder<PromoItem> {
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
	 * Starts as an empty list, so getList returns a list when the JSON has no widgets key; a JSON
	 * null or setList(null) still leaves null.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="widgets")
	private List<PromoItem> widgets = new ArrayList<PromoItem>();

	@Override
	public List<PromoItem> getList() {
		return widgets;
	}

	@Override
	public void setList(List<PromoItem> list) {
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
