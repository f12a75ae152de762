/*
 * Jackson model of one catalogue category: a display title, image and icon URLs, a link, and child
 * categories read from the JSON key subCate. Categories nest to any depth because each child is
 * itself a CategoryInfo. The ItemListHolder methods expose those children as the list, so generic
 * list code can walk the tree.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryInfo implements ItemListHolder<CategoryInfo> {
	
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("iconImageUrl")
	private String iconImageUrl;
	@JsonProperty("title")
	private String title;
	/**
	 * Starts empty so getList returns a list when subCate is absent; setList swaps the reference
	 * rather than copying.
	 */
	@JsonProperty("subCate")
	private List<CategoryInfo> subCategories = new ArrayList<CategoryInfo>();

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
	public void setList(List<CategoryInfo> categoryInfos) {
		this.subCategories = categoryInfos;
	}

	@Override
	public List<CategoryInfo> getList() {
		return subCategories;
	}
}
