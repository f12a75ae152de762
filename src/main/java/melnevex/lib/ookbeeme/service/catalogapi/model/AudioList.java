/*
 * Holds the decoded "items" array of audio entries. It starts as an empty list, so a payload
 * without "items" gives an empty list. setList stores the reference it is given.
 */
package melnevex.lib.ookbeeme.service.catalogapi.model;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioList implements ItemListHolder<AudioItem> {
	@JsonProperty("items")
    private List<AudioItem> items = new ArrayList<AudioItem>();
	
	@Override
	public void setList(List<AudioItem> list) {
		items = list;
	}
	
	@Override
	public List<AudioItem> getList() {
		return items;
	}

}
