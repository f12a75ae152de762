package melnevex.lib.ookbeeme.service.request;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Where to upload an avatar image, kept as the JSON object under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadTargetResponse extends ApiResponse<Map<String, Object>> {
}
