/*
 * ApiResponse wrapper whose payload is the ApiResult of signing out.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogoutResponse extends ApiResponse<ApiResult> {
}
