/*
 * Jackson model for a page list plus its metadata URL and viewer config. The pages are exposed
 * through ItemListHolder.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetadataInfo implements ItemListHolder<PageInfo> {

	/**
	 * The list starts empty, so getList returns a list when pages is absent.
	 */
	@JsonProperty("pages")
	private List<PageInfo> pages = new ArrayList<PageInfo>();

	@JsonProperty("metadataUrl")
	private String metadataUrl;

	@JsonProperty("viewerConfig")
	private ViewerConfig viewerConfig;

	@Override
	public void setList(List<PageInfo> list) {
		this.pages = list;
	}

	@Override
	public List<PageInfo> getList() {
		return pages;
	}

	public String getMetadataUrl() {
		return metadataUrl;
	}
	/**
	 * Returns false when viewerConfig is absent; otherwise it returns whatever isEnabled reports.
	 */
	public boolean hasViewerConfig(){
		return viewerConfig != null ? viewerConfig.isEnabled() : false;
	}

}
