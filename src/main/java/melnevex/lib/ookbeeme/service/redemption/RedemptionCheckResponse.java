/*
 * Response envelope whose payload type is RedemptionCheck; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.redemption;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedemptionCheckResponse extends ApiResponse<RedemptionCheck> {

}
