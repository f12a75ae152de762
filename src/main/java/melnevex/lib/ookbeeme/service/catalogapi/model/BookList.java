/*
 * Holds the decoded "items" array of book entries. It starts as an empty list, so a response
 * without "items" yields an empty list. setList replaces the reference without copying.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookList implements ItemListHolder<BookItem> {
	@JsonProperty("items")
    private List<BookItem> items = new ArrayList<BookItem>();
		
	@Override
	public void setList(List<BookItem> list) {
		items = list;
	}
	
	@Override
	public List<BookItem> getList() {
		return items;
	}
}
