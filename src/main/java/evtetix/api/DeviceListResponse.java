/*
 * ApiResponse wrapper whose payload is the DeviceList of authorized devices.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceListResponse extends ApiResponse<DeviceList> {
}
