/*
 * Holds SubscriptionPlan items bound by Jackson from "items" and exposes them through
 * ItemListHolder. The list starts empty, and setList swaps in the passed list itself.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanList implements ItemListHolder<SubscriptionPlan> {

    @JsonProperty("items")
    private List<SubscriptionPlan> items = new ArrayList<>();

    @Override
    public void setList(List<SubscriptionPlan> list) {
        items = list;
    }

    @Override
    public List<SubscriptionPlan> getList() {
        return items;
    }
}
