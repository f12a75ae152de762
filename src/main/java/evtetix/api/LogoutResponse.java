package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is an ApiResult. SignOutRequest returns this type.
 */
@i_2(ignoreUnknown = true)
public class LogoutResponse extends ApiResponse<ApiResult> {
}
