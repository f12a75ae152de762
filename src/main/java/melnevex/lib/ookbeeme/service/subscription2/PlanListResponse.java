/*
 * ApiResponse whose data is a PlanListData holding both plan lists.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PlanListResponse extends ApiResponse<PlanListData> {
}
