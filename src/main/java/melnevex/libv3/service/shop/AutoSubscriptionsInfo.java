package melnevex.libv3.service.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A magazine subscription offer: how many issues it gives and its prices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AutoSubscriptionsInfo implements Serializable {
    @JsonProperty("issueAmount")
    private int issueAmount;
    @JsonProperty("subListPrices")
    private List<PriceInfo> subListPrices = new ArrayList<PriceInfo>();

    public int getIssueAmount() {
        return issueAmount;
    }

    /**
     * The prices of the given payment method, in the order sent.
     */
    public List<PriceInfo> getSubListPricesByMethod(String method) {
        List<PriceInfo> prices = new ArrayList<PriceInfo>();
        for (PriceInfo price : subListPrices) {
            if (method != null && method.equals(price.getMethod())) {
                prices.add(price);
            }
        }
        return prices;
    }
}
