/*
 * Models a ranked book entry parsed from JSON: rank, sale date, store product ids, author, price
 * as text, and display strings. Like the other widget holders it nests children of its own type
 * under widgets, and both getList/setList from ItemListHolder and getWidgets/setWidgets read and
 * replace that same list. Unknown keys are ignored and absent ones leave null or 0.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class RankedBookItem implements ItemListHolder<RankedBookItem> {
	/**
	 * Set from the JSON key rank; 0 when absent.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="rank")
	private int rank;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="saleDate")
	private String saleDate;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="appStoreProductId")
	private String appStoreProductId;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="googlePlayProductId")
	private String googlePlayProductId;
	
	/**
	 * Bound to the JSON key autherName; a key named authorName in the response is ignored and
	 * leaves this null.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="autherName")
	private String authorName;
	
	/**
	 * Price is kept as text, not a number, so no formatting happens here.
	 */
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
	 * Starts empty, so both list getters return a list unless the JSON or a setter supplies null.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="widgets")
	private List<RankedBookItem> widgets = new ArrayList<RankedBookItem>();

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}

	public String getAppStoreProductId() {
		return appStoreProductId;
	}

	public void setAppStoreProductId(String appStoreProductId) {
		this.appStoreProductId = appStoreProductId;
	}

	/**
	 * Returns an empty string instead of null when the key is absent; appStoreProductId has no
	 * such default.
	 */
	public String getGooglePlayProductId() {
		return googlePlayProductId==null?"":googlePlayProductId;
	}

	public void setGooglePlayProductId(String googlePlayProductId) {
		this.googlePlayProductId = googlePlayProductId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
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

	@Override
	public List<RankedBookItem> getList() {
		return widgets;
	}

	@Override
	public void setList(List<RankedBookItem> list) {
		this.widgets = list;
	}

	public List<RankedBookItem> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<RankedBookItem> widgets) {
		this.widgets = widgets;
	}

	
}
