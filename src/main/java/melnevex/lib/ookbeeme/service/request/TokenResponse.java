package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of a token refresh; the payload is the client with its new token.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse extends ApiResponse<ApiClient> {
}
