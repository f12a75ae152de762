/*
 * Sends a PUT carrying a one-key JSON body to the request URL through the authorized client's
 * execute. It then reads the raw response body itself and turns its "data" object into a
 * MagazineSubscription inside a MagazineSubscriptionResponse. Parse problems do not throw; they
 * yield a response holding an empty subscription.
 */
package melnevex.lib.ookbeeme.service.magazine;

import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.json.JSONException;
import org.json.JSONObject;

public class SkipAddingIssuesRequest extends AuthorizedRequest {

    /**
     * Set once at construction and written into the body of each PUT this request makes.
     */
    private boolean skipAddingIssues;
    private ApiClient client;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        MagazineSubscriptionResponse response = putSkipAddingIssues();
        return response;
    }

    public SkipAddingIssuesRequest(String url, ApiClient apiClient, boolean isSkip) {
        super(MagazineSubscriptionResponse.class, url, apiClient);
        this.skipAddingIssues = isSkip;
        this.client = apiClient;
    }

    public MagazineSubscriptionResponse putSkipAddingIssues() throws Exception {
        // Built before execute and declared final so the anonymous RequestCallback can capture it.
        final JSONObject body = new JSONObject();
        body.put("SkipAddingIssues", skipAddingIssues);
        return getAuthorRest().execute(getUrl(), HttpMethod.PUT, new RequestCallback() {
            @Override
            public void doWithRequest(ClientHttpRequest clientRequest) throws IOException {
                // With true, the bytes written are the text {"SkipAddingIssues":true}, encoded
                // with the platform's default charset.
                clientRequest.getBody().write(body.toString().getBytes());
            }
        }, new ResponseExtractor<MagazineSubscriptionResponse>() {
            @Override
            public MagazineSubscriptionResponse extractData(ClientHttpResponse clientResponse) throws IOException {
                return parse(clientResponse);
            }

            // Reads the whole stream into bytes with AppUtils.readBytes, closes it, and decodes
            // the bytes as UTF-8 before parsing.
            public MagazineSubscriptionResponse parse(ClientHttpResponse clientResponse) throws IOException {
                InputStream contentStream = clientResponse.getBody();
                byte[] contentBytes = AppUtils.readBytes(contentStream);
                contentStream.close();
                String content = new String(contentBytes, "UTF-8");
                // Text that is not a JSON object, or a "data" value that is not an object, raises
                // JSONException, which is printed before falling to the fallback below. An object
                // without "data" reaches the fallback with no exception.
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.has("data")) {
                        MagazineSubscriptionResponse responseSubscription = new MagazineSubscriptionResponse();
                        responseSubscription.setData(new MagazineSubscription(jsonObject.getJSONObject("data")));
                        return responseSubscription;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // no usable "data" object: answer with an empty subscription
                MagazineSubscriptionResponse responseSubscription = new MagazineSubscriptionResponse();
                responseSubscription.setData(new MagazineSubscription());
                return responseSubscription;
            }
        });
    }
}
