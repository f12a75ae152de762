package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.subscription2.PlanListData;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The plans the user can buy; the payload is a PlanListData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchasablePlansResponse extends ApiResponse<PlanListData> {
}
