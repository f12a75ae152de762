/*
 * ApiResponse wrapper whose payload is the ApiResult of a device removal.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoveDeviceResponse extends ApiResponse<ApiResult> {
}
