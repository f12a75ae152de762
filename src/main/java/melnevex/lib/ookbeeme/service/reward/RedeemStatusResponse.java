/*
 * Wraps a RedeemStatus as the data of an ApiResponse, skipping unknown properties.
 */
package melnevex.lib.ookbeeme.service.reward;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemStatusResponse extends ApiResponse<RedeemStatus> {

}
