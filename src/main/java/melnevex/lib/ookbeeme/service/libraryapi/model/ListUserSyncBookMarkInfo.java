/*
 * Wraps the items array of a bookmark reply; Jackson fills the list and skips any other keys.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The synced bookmarks of a book.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListUserSyncBookMarkInfo {

	/**
	 * Starts as an empty list, so getList is not null when the reply leaves out items.
	 */
	@JsonProperty("items")
	private List<UserSyncBookMarkInfo> items = new ArrayList<UserSyncBookMarkInfo>();

	public List<UserSyncBookMarkInfo> getList() {
		return items;
	}
}
