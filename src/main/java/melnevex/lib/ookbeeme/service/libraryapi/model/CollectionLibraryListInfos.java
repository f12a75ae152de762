/*
 * Wraps the items array of a shelves reply; Jackson fills the list and skips any other keys.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The shelf entries of a shelves reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectionLibraryListInfos {

	/**
	 * Starts as an empty list, so getList is not null when the reply leaves out items.
	 */
	@JsonProperty("items")
	private List<CollectionLibraryInfo> items = new ArrayList<CollectionLibraryInfo>();

	public List<CollectionLibraryInfo> getList() {
		return items;
	}
}
