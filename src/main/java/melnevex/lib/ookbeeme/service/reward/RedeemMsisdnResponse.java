/*
 * Reply to the msisdn redemption, with an OtpRequestResult from the charging package as its data.
 */
package melnevex.lib.ookbeeme.service.reward;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.purchase.charging.OtpRequestResult;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemMsisdnResponse extends ApiResponse<OtpRequestResult> {
}
