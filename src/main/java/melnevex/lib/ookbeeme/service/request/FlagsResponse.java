package melnevex.lib.ookbeeme.service.request;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user's flags for the app, kept as the JSON object under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FlagsResponse extends ApiResponse<Map<String, Object>> {
}
