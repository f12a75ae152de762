package melnevex.lib.ookbeeme.service.request;

import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The account's credentials, kept as the JSON object under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CredentialsResponse extends ApiResponse<Map<String, Object>> {
}
