package melnevex.lib.task.result;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Envelope of the v4 service replies; the same "data" and "error" as ApiResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseResultBase<T> extends ApiResponse<T> {
}
