package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the header-configured checks; the payload is one BooleanValue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomHeaderResponse extends ApiResponse<BooleanValue> {
}
