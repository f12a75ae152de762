package evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;
import org.b.a.a.i_2;

/**
 * Payload is a single DeviceInfo. FetchDeviceRequest returns this type.
 */
@i_2(ignoreUnknown = true)
public class DeviceInfoResponse extends ApiResponse<DeviceInfo> {
}
