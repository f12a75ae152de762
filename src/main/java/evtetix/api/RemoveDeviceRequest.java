/*
 * Removes one authorized device by sending DELETE to its URL, then parses the reply by hand rather
 * than through message converters. Any body that reaches the extractor yields a
 * RemoveDeviceResponse. If a "data" object is present it becomes the ApiResult; otherwise a failed
 * result with the message "Fail" is built.
 */
package evtetix.api;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import evtetix.RestRequest;
import melnevex.lib.AppUtils;

public class RemoveDeviceRequest extends RestRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return removeDevice();
    }

    public RemoveDeviceRequest(String url) {
        super(url, RemoveDeviceResponse.class);
    }

    public RemoveDeviceResponse removeDevice() throws Exception {
        return (RemoveDeviceResponse) createRestTemplate()
                .execute(getUrl(), org.springframework.http.HttpMethod.DELETE, new org.springframework.web.client.RequestCallback() {
                    @Override
                    public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {

                    }
                }, new org.springframework.web.client.ResponseExtractor() {

                    @Override
                    public Object extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
                        return parseResponse(response);
                    }

                    public RemoveDeviceResponse parseResponse(org.springframework.http.client.ClientHttpResponse response) throws IOException {

                        InputStream inputStream = response.getBody();
                        // The whole body is read and decoded as UTF-8 before parsing.
                        byte[] data = AppUtils.readBytes(inputStream);
                        inputStream.close();

                        String result = new String(data, "UTF-8");

                        try {
                            JSONObject json = new JSONObject(result);

                            // getJSONObject throws when data holds a non-object value. That
                            // JSONException, like one from invalid JSON, falls through to the
                            // failure result.
                            if (json.has("data")) {
                                RemoveDeviceResponse response1 = new RemoveDeviceResponse();

                                response1.setData(new ApiResult(json.getJSONObject("data")));
                                return response1;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached when the body has no data object or is not JSON. success is
                        // false, and getMessage returns "Fail".
                        RemoveDeviceResponse response1 = new RemoveDeviceResponse();
                        ApiResult apiResult = new ApiResult();
                        apiResult.setSuccess(false);
                        apiResult.setMessage("Fail");
                        response1.setData(apiResult);
                        return response1;
                    }
                });
    }
}
