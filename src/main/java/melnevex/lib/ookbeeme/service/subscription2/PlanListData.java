/*
 * Groups two lists from one payload, with "disneyPlans" bound as DisneyPlan and "plans" as
 * SubscriptionPlan. Both start empty, so a payload lacking a key leaves that getter returning an
 * empty list.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlanListData {

    @JsonProperty("disneyPlans")
    private List<DisneyPlan> disneyPlans = new ArrayList<>();
    @JsonProperty("plans")
    private List<SubscriptionPlan> plans = new ArrayList<>();

    public List<DisneyPlan> getDisneyPlans() {
        return disneyPlans;
    }

    public List<SubscriptionPlan> getPlans() {
        return plans;
    }
}
