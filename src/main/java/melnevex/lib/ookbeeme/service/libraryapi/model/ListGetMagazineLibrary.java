/*
 * Wraps the items array of a library reply; Jackson fills the list and skips any other keys.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The items of a library reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListGetMagazineLibrary {

	/**
	 * Starts as an empty list, so getList is not null when the reply leaves out items.
	 */
	@JsonProperty("items")
	private List<GetMagazineLibraryInfo> items = new ArrayList<GetMagazineLibraryInfo>();

	public List<GetMagazineLibraryInfo> getList() {
		return items;
	}
}
