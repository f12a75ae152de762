package melnevex.lib.ookbeeme.service.redemption;

import org.b.a.a.i_2;

import melnevex.lib.ookbeeme.service.ApiResponse;
import melnevex.lib.ookbeeme.service.ApiResult;

/**
 * Concrete subclass whose payload type is ApiResult.
 */
@i_2(ignoreUnknown = true)
public class RedeemSessionResponse extends ApiResponse<ApiResult> {
}
