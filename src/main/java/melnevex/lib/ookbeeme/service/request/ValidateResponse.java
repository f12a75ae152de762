package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Whether a Melnevex id is valid; the payload is one BooleanValue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidateResponse extends ApiResponse<BooleanValue> {
}
