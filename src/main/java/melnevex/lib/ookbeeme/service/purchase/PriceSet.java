/*
 * Pairs a "price" entry with a "priceRecurring" entry for the same item; either one is null when
 * its key is absent from the JSON.
 */
package melnevex.lib.ookbeeme.service.purchase;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceSet {
    @JsonProperty("price")
	private PriceInfo2 price;
    @JsonProperty("priceRecurring")
	private PriceInfo2 priceRecurring;

	public PriceInfo2 getPrice() {
		return price;
	}

	public PriceInfo2 getPriceRecurring() {
		return priceRecurring;
	}
}
