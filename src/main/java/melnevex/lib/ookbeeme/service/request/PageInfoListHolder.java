/*
 * Wraps the JSON items array as a list of PageInfo, exposed through ItemListHolder.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageInfoListHolder implements ItemListHolder<PageInfo> {

	/**
	 * The list starts empty, so getList returns a list when items is absent. setList replaces the
	 * reference, and passing null makes it null.
	 */
	@JsonProperty("items")
	private List<PageInfo> items = new ArrayList<PageInfo>();

	@Override
	public void setList(List<PageInfo> list) {
		this.items = list;
	}

	@Override
	public List<PageInfo> getList() {
		return items;
	}
}
