package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is a DeviceList. FetchDevicesRequest returns this type.
 */
@i_2(ignoreUnknown = true)
public class DeviceListResponse extends ApiResponse<DeviceList> {
}
