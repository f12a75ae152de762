/*
 * Types an ApiResponse's data as NoContent, the empty class of this package.
 */
package melnevex.lib.ookbeeme.service.reward;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class NoContentResponse extends ApiResponse<NoContent> {
}
