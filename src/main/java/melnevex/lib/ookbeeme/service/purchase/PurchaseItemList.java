/*
 * Holds the "items" array of PurchaseItem entries. It starts empty, so a missing key still yields
 * a list, and setItems replaces the reference without copying.
 */
package melnevex.lib.ookbeeme.service.purchase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseItemList {
    @JsonProperty("items")
	private List<PurchaseItem> items = new ArrayList<PurchaseItem>();

	public List<PurchaseItem> getItems() {
		return items;
	}

	public void setItems(List<PurchaseItem> items) {
		this.items = items;
	}
}
