package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is an ApiResult, filled by RemoveDeviceRequest's own parser.
 */
@i_2(ignoreUnknown = true)
public class RemoveDeviceResponse extends ApiResponse<ApiResult> {
}
