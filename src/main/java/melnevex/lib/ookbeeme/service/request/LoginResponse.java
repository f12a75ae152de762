package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of a sign-in; the payload is the signed-in client.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends ApiResponse<ApiClient> {
}
