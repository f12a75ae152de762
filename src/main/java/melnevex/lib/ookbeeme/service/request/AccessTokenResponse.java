package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of an access token authorisation; the payload is the signed-in client.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenResponse extends ApiResponse<ApiClient> {
}
