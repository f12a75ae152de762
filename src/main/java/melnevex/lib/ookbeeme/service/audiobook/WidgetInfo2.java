/*
 * Jackson model of a catalogue widget: title, description, price as text, image and link URLs, and
 * nested child widgets under the JSON key widgets. getList/setList and getWidgets/setWidgets read
 * and replace the same list, so generic ItemListHolder code and direct callers see one shared
 * collection. Unknown JSON fields are ignored, and the list starts empty so an absent key yields
 * an empty list rather than null.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfo2 implements ItemListHolder<WidgetInfo2> {

	/**
	 * Price is kept as the server's text, unlike AudioBookInfo's int price.
	 */
	@JsonProperty("price")
	private String price;
	@JsonProperty("description")
	private String description;

	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("title")
	private String title;
	@JsonProperty("widgets")
	private List<WidgetInfo2>  widgets= new ArrayList<WidgetInfo2>();
	
	@Override
	public List<WidgetInfo2> getList() {
		return widgets;
	}

	@Override
	public void setList(List<WidgetInfo2> widgetInfos) {
		widgets = widgetInfos;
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

	public List<WidgetInfo2> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<WidgetInfo2> widgets) {
		this.widgets = widgets;
	}
	

}
