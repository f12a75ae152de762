/*
 * Request body for updating a bookmark, serialized with only its markName and pageIndex.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateSyncBookmarkRequestInfo {
	@JsonProperty("markName")
	private String markName;

	@JsonProperty("pageIndex")
	private int pageIndex;

	public UpdateSyncBookmarkRequestInfo() {

	}

	/**
	 * pageIndexName is stored as markName; the empty constructor above is the one Jackson uses
	 * when it builds the object.
	 */
	public UpdateSyncBookmarkRequestInfo(String pageIndexName, int pageIndex) {
		this.markName = pageIndexName;
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

}
