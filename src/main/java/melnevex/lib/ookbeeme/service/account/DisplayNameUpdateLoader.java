/*
 * Sends the new display name as a PATCH with a JSON body, using a new OkHttp client instead of the
 * shared REST template, and parses the reply by hand. A successful reply is gunzipped if needed
 * and read as UTF-8 JSON. Its data object is then wrapped twice to form the returned ApiResult.
 */
package melnevex.lib.ookbeeme.service.account;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

import org.json.JSONObject;

public class DisplayNameUpdateLoader extends AuthorizedRequest {

    private String displayName;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return updateDisplayName();
    }

    public DisplayNameUpdateLoader(String urlSuffix, ApiClient apiClient, String displayName) {
        super(ApiResult.class, urlSuffix, apiClient);
        this.displayName = displayName;
    }

    public ApiResult updateDisplayName() throws Exception {
        try {
            JSONObject requestJson = new JSONObject();
            // JSONObject.put declares a checked JSONException, which is dropped here. A null name
            // makes put remove the key, so the body becomes {}.
            try {
                requestJson.put("displayName", displayName);
            } catch (Exception e) {
            }

            OkHttpClient okHttpClient = new OkHttpClient();
            MediaType JSON = MediaType
                    .parse("application/json; charset=utf-8");
            Request.Builder requestBuilder = new Request.Builder()
                    .url(getUrl())
                    .patch(RequestBody.create(JSON, requestJson.toString()));
            Response response = okHttpClient.newCall(addOkHttpHeaderTemplete(requestBuilder)).execute();
            try {


            // A non-2xx status throws an IOException, which the outer catch prints. That case, any
            // parse error and a body without a data key all end at the bare Exception at the
            // bottom.
            if (response.isSuccessful()) {

                InputStream responseStream = response.body().byteStream();
                // The stream is wrapped only when the headers mark it as gzip, so the bytes read
                // below are the decoded JSON.
                if (isResponseGzip(response.headers())) {
                    GZIPInputStream gis = new GZIPInputStream(responseStream);
                    responseStream = gis;
                }
                byte[] bytes = AppUtils.readBytes(responseStream);
                responseStream.close();

                String resultString = new String(bytes, "UTF-8");

                JSONObject resultData = new JSONObject(resultString);
                if (resultData.has("data")) {
                    ApiResult apiResult = new ApiResult();
                    evtetix.api.ApiResult apiResultData = new evtetix.api.ApiResult(resultData.getJSONObject("data"));
                    apiResult.setData(apiResultData);
                    return apiResult;
                }
            } else {
                throw new IOException("Unexpected code " + response);
            }
            } finally {
                // Runs on every exit from the inner block, including the return, so the response
                // body is released even when parsing fails.
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception();
    }
}
