/*
 * ApiResponse wrapper whose data is one PurchaseEligibility, with unknown JSON keys ignored.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseEligibilityResponse extends ApiResponse<PurchaseEligibility> {
}
