/*
 * ApiResponse wrapper whose payload is the fetched UserProfile record.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileResponse extends ApiResponse<UserProfile> {
}
