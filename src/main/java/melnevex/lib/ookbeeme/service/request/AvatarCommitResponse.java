package melnevex.lib.ookbeeme.service.request;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The stored avatar, kept as the JSON object under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvatarCommitResponse extends ApiResponse<Map<String, Object>> {
}
