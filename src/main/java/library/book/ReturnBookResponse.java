package library.book;

import evtetix.api.ApiResult;
import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Answer to returning a borrowed book; the payload is an ApiResult.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReturnBookResponse extends ApiResponse<ApiResult> {
}
