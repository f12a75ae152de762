package melnevex.lib.ookbeeme.service.purchase;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m;

@i_2(ignoreUnknown = true)
public class PurchaseItemList {
    @m("items")
	private List<PurchaseItem> items = new ArrayList<PurchaseItem>();

	public List<PurchaseItem> getItems() {
		return items;
	}

	/**
	 * Replaces the list reference, and a null argument is stored as given.
	 */
	public void setItems(List<PurchaseItem> items) {
		this.items = items;
	}
}
