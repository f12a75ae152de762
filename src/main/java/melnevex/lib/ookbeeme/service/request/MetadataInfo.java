package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * The pages JSON field backs the ItemListHolder list.
 */
@i_2(ignoreUnknown = true)
public class MetadataInfo implements ItemListHolder<PageInfo> {

	@m("pages")
	private List<PageInfo> pages = new ArrayList<PageInfo>();

	@m("metadataUrl")
	private String metadataUrl;

	@m("viewerConfig")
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
	 * False when viewerConfig is missing; otherwise the result of its isEnabled.
	 */
	public boolean hasViewerConfig(){
		return viewerConfig != null ? viewerConfig.isEnabled() : false;
	}

}
