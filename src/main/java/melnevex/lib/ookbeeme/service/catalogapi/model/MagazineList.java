/*
 * Holds the decoded "items" array of magazine entries. It starts as an empty ArrayList, so a
 * payload without "items" gives an empty list. setList swaps in the given list itself.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineList implements ItemListHolder<MagazineItem> {
	@JsonProperty("items")
	private List<MagazineItem> items = new ArrayList<MagazineItem>();
	
	@Override
	public void setList(List<MagazineItem> list) {
		items = list;
	}
	
	@Override
	public List<MagazineItem> getList() {
		return items;
	}

}
