/*
 * Holds the decoded "items" array typed as DisneyBookItem, so each decoded element reports
 * isDisney as true. It starts empty, and setList stores the reference it is given.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DisneyBookList implements ItemListHolder<DisneyBookItem> {
	@JsonProperty("items")
    private List<DisneyBookItem> items = new ArrayList<DisneyBookItem>();
		
	@Override
	public void setList(List<DisneyBookItem> list) {
		items = list;
	}
	
	@Override
	public List<DisneyBookItem> getList() {
		return items;
	}
}
