package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is an ApiResult. ExtendBorrowRequest returns this type.
 */
@i_2(ignoreUnknown = true)
public class ExtendBorrowResponse extends ApiResponse<ApiResult> {
}
