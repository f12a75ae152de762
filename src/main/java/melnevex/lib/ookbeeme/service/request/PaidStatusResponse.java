package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Whether the user has paid; the payload is one BooleanValue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaidStatusResponse extends ApiResponse<BooleanValue> {
}
