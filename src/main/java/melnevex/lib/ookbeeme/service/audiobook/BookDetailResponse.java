/*
 * Parses a response into an ApiResponse of BookDetail, ignoring unknown keys.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import melnevex.lib.ookbeeme.service.ApiResponse;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class BookDetailResponse extends ApiResponse<BookDetail> {
}
