/*
 * Fetches the authorized-device list with a GET on its URL. The template's converters map the body
 * to a DeviceListResponse, and RestRequest supplies the headers.
 */
package evtetix.api;

import evtetix.RestRequest;

public class FetchDevicesRequest extends RestRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchDevices();
    }

    public FetchDevicesRequest(String url) {
        super(url, DeviceListResponse.class);
    }

    public DeviceListResponse fetchDevices() throws Exception {
        return createRestTemplate().getForObject(
                getUrl(),
                DeviceListResponse.class
        );
    }
}
