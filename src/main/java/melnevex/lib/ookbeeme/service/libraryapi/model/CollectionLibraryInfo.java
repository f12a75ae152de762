package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One item on a user's shelf: the item's type and key, the shelf name and when it was synced.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionLibraryInfo {

	@JsonProperty("itemType")
	private String itemType;

	@JsonProperty("key")
	private String key;

	@JsonProperty("syncTimeStamp")
	private String syncTimeStamp;

	@JsonProperty("collectionName")
	private String collectionName;

	public String getItemType() {
		return itemType;
	}

	public String getKey() {
		return key;
	}

	public String getSyncTimeStamp() {
		return syncTimeStamp;
	}

	public String getCollectionName() {
		return collectionName;
	}
}
