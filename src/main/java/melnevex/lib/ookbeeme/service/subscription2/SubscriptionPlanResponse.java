/*
 * ApiResponse wrapper whose data is a PlanList of SubscriptionPlan items, with unknown JSON keys
 * ignored.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionPlanResponse extends ApiResponse<PlanList> {
}
