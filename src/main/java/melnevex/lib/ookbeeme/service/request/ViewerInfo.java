/*
 * Jackson model for viewer data: the page list, its metadata URL, the viewer config and member
 * info, each read from its own key.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewerInfo {

	@JsonProperty("metadataUrl")
	private String metadataUrl;

	/**
	 * The list starts empty, so getPages returns a list when pages is absent.
	 */
	@JsonProperty("pages")
	private List<PageInfo> pages = new ArrayList<PageInfo>();

	public List<PageInfo> getPages() {
		return pages;
	}

	/**
	 * This is null when viewerConfig is absent, so callers of getViewerConfig must check before
	 * use.
	 */
	@JsonProperty("viewerConfig")
	private ViewerConfig viewerConfig;

    @JsonProperty("info")
    private MemberInfo info;

	public String getMetadataUrl() {
		return metadataUrl;
	}

    public ViewerConfig getViewerConfig(){
        return viewerConfig;
    }

    public MemberInfo getInfo() {
        return info;
    }
}
