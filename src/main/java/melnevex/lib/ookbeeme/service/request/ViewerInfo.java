package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * viewerConfig and info stay null when the JSON lacks them; pages keeps its empty list.
 */
@i_2(ignoreUnknown = true)
public class ViewerInfo {

	@m("metadataUrl")
	private String metadataUrl;

	@m("pages")
	private List<PageInfo> pages = new ArrayList<PageInfo>();

	public List<PageInfo> getPages() {
		return pages;
	}

	@m("viewerConfig")
	private ViewerConfig viewerConfig;

    @m("info")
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
