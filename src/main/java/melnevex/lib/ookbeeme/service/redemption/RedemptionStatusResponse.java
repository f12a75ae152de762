package melnevex.lib.ookbeeme.service.redemption;

import org.b.a.a.i_2;

import melnevex.lib.ookbeeme.service.ApiResponse;

/**
 * Concrete subclass that fixes the response type to RedemptionStatus.
 */
@i_2(ignoreUnknown = true)
public class RedemptionStatusResponse extends ApiResponse<RedemptionStatus> {

}
