/*
 * Request body for submitting a bookmark, serialized by Jackson to the keys markName, pageIndex,
 * chapterIndex, amountPage and type.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitSyncBookMarkRequestInfo {
	@JsonProperty("markName")
	private String markName;

	@JsonProperty("pageIndex")
	private int pageIndex;

	/**
	 * Int fields default to 0, so a chapterIndex or amountPage that is never set through the
	 * constructor or a setter is sent as 0.
	 */
	@JsonProperty("chapterIndex")
	private int chapterIndex;

	@JsonProperty("amountPage")
	private int amountPage;

	@JsonProperty("type")
	private String type;

	/**
	 * Jackson uses this empty constructor when it builds the object while reading it back.
	 */
	public SubmitSyncBookMarkRequestInfo() {

	}

	/**
	 * Fills all five fields in one call; pageIndexName is stored as markName, so the argument name
	 * and the JSON key differ while they carry the same value.
	 */
	public SubmitSyncBookMarkRequestInfo(String pageIndexName, int pageIndex, int chapterIndex, int amountpage, String type) {
		this.markName = pageIndexName;
		this.pageIndex = pageIndex;
		this.chapterIndex = chapterIndex;
		this.amountPage = amountpage;
		this.type = type;
	}

	public String getMarkName() {
		return markName;
	}

	public void setMarkName(String markName) {
		this.markName = markName;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getAmountPage() {
		return amountPage;
	}

	public void setAmountPage(int amountPage) {
		this.amountPage = amountPage;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
