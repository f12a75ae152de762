/*
 * Holds one catalog section read from JSON: its heading, icon, link and the CatalogItem list it
 * shows, plus an expanded flag that exists only in memory and is set through expand. The display
 * text also serves as the analytics name.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.AnalyticItem;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogSection implements AnalyticItem {

	/**
	 * Not mapped from JSON and starts false. expand sets it to true, and nothing in this class
	 * resets it.
	 */
	private boolean expanded;
	@JsonProperty("displayText")
	private String displayText;
	@JsonProperty("iconImageUrl")
	private String iconImageUrl;
	@JsonProperty("localisedObjects")
	private Object localisedObjects;
	@JsonProperty("localeId")
	private String localeId;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("linkName")
	private String linkName;
	/**
	 * Starts as an empty list, so getItems returns a list when the JSON has no items key.
	 * setItems(null) still stores null.
	 */
	@JsonProperty("items")
	private List<CatalogItem> items = new ArrayList<CatalogItem>();

	public void expand() {
		this.expanded = true;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	@Override
	public String getAnalyticName() {
		return displayText;
	}

	public void setItems(List<CatalogItem> items) {
		this.items = items;
	}

	public List<? extends CatalogItem> getItems() {
		return items;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public String getLocaleId() {
		return localeId;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getLinkName() {
		return linkName;
	}
}
