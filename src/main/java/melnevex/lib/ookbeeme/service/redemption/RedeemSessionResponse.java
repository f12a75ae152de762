/*
 * Response envelope whose payload type is the service ApiResult; unknown JSON keys are ignored.
 */
package melnevex.lib.ookbeeme.service.redemption;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.ApiResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemSessionResponse extends ApiResponse<ApiResult> {
}
