package evtetix.api;

import evtetix.RestRequest;

public class FetchDeviceRequest extends RestRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchDevice();
    }

    public FetchDeviceRequest(String url) {
        super(url, DeviceInfoResponse.class);
    }

    /**
     * Reads the given URL into a DeviceInfoResponse. ApiEndpoints builds this request in
     * createDeviceInfoRequest.
     */
    public DeviceInfoResponse fetchDevice() throws Exception {
        return createRestTemplate().getForObject(
                getUrl(),
                DeviceInfoResponse.class
        );
    }
}
