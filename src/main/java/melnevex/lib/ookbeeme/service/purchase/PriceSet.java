package melnevex.lib.ookbeeme.service.purchase;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Either price or priceRecurring stays null when it is not set.
 */
@i_2(ignoreUnknown = true)
public class PriceSet {
    @m("price")
	private PriceInfo2 price;
    @m("priceRecurring")
	private PriceInfo2 priceRecurring;

	public PriceInfo2 getPrice() {
		return price;
	}

	public PriceInfo2 getPriceRecurring() {
		return priceRecurring;
	}
}
