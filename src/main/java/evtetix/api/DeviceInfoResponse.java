/*
 * ApiResponse wrapper whose payload is a single DeviceInfo record.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInfoResponse extends ApiResponse<DeviceInfo> {
}
