/*
 * Request item for a library sync, carrying an item key, a removal flag, a timestamp string and an
 * item type under their JSON keys.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncLibraryRequestIncludeAudioInfo {
	@JsonProperty("key")
	private String key;
	@JsonProperty("isRemove")
	private boolean isRemove;
	@JsonProperty("timeStamp")
	private String timeStamp;
	@JsonProperty("itemType")
	private String itemType;

	public SyncLibraryRequestIncludeAudioInfo() {

	}

	/**
	 * The bookID argument becomes key, and type is lower-cased, so "Book" is sent as "book"; a
	 * null type throws NullPointerException here, while setItemType stores its argument unchanged.
	 */
	public SyncLibraryRequestIncludeAudioInfo(String bookID, boolean isRemove, String timeStamp, String type) {
		this.key = bookID;
		this.isRemove = isRemove;
		this.timeStamp = timeStamp;
		this.itemType = type.toLowerCase();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isRemove() {
		return isRemove;
	}

	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
}
