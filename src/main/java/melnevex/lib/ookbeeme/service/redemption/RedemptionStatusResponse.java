/*
 * Response envelope whose payload type is RedemptionStatus; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.redemption;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedemptionStatusResponse extends ApiResponse<RedemptionStatus> {

}
