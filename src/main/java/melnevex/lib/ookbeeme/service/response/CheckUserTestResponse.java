package melnevex.lib.ookbeeme.service.response;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Whether the user is enabled for testing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckUserTestResponse extends ApiResponse<TestUserFlags> {
}
