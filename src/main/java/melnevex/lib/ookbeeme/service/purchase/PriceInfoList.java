/*
 * Wraps the JSON "items" array of PriceInfo2 entries behind the ItemListHolder interface.
 */
package melnevex.lib.ookbeeme.service.purchase;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceInfoList implements ItemListHolder<PriceInfo2> {
    /**
     * The list starts empty, so getList returns a non-null list when the key is missing. setList
     * swaps in the caller's list by reference and does not copy it.
     */
    @JsonProperty("items")
	private List<PriceInfo2> items = new ArrayList<PriceInfo2>();

	@Override
	public void setList(List<PriceInfo2> list) {
		items = list;
	}

	@Override
	public List<PriceInfo2> getList() {
		return items;
	}
}
