/*
 * Models one widget section parsed from JSON, with image, link and icon URLs, a title, and child
 * sections of its own type under widgets. ItemListHolder's getList and setList read and replace
 * the child list, so sections nest to any depth; unknown keys are ignored and absent strings stay
 * null.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class WidgetSection implements ItemListHolder<WidgetSection> {
	@org.codehaus.jackson.annotate.JsonProperty(value="imageUrl")
	private String imageUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="linkUrl")
	private String linkUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="iconImageUrl")
	private String iconImageUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="title")
	private String title;
	
	/**
	 * Starts as an empty list, so getList returns a list when the JSON omits widgets; a JSON null
	 * or setList(null) replaces it with null.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="widgets")
	private List<WidgetSection> widgets = new ArrayList<WidgetSection>();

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

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void setList(List<WidgetSection> list) {
		this.widgets = list;
	}

	@Override
	public List<WidgetSection> getList() {
		return widgets;
	}
	

}
