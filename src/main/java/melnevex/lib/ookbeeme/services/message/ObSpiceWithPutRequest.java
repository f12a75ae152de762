/*
 * Base for RoboSpice requests that load JSON through an Apache HttpClient PUT.
 * getDefaultHttpClient builds the request with getHttp. getHttp adds headers from the credential
 * fields inherited from BaseRestService. The response body is unzipped when the entity is
 * gzip-encoded, then decoded and parsed as a JSON object.
 */
package melnevex.lib.ookbeeme.services.message;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.AppUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public abstract class ObSpiceWithPutRequest<T> extends BaseRestService<T> {

    public ObSpiceWithPutRequest(String url, Class<T> clazz, String cacheName) {
        super(url, clazz, cacheName);
    }
    
    /**
     * Returns the parsed body only when the status is exactly 200. Any other status, including
     * other 2xx codes, throws a bare Exception. A new client is created on each call, and its
     * connection manager is shut down in finally on every path.
     */
    protected JSONObject getDefaultHttpClient() throws Exception {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(getHttp());
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                InputStream inputStream = httpEntity.getContent();
                try {
                    if(isResultGzip(httpEntity)) {
                        inputStream = new GZIPInputStream(inputStream);
                    }

                    // The body is decoded as UTF-8 whatever charset the server declares.
                    byte[] byteCon = AppUtils.toByteArray(inputStream);
                    String resultStr = new String(byteCon,"UTF-8");
                    return new JSONObject(resultStr);
                } finally {
                    inputStream.close();
                }

            } else {
                throw new Exception();
            }
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Matches only the exact value "gzip". A missing header, a null value, "GZIP" or "gzip,
     * deflate" all leave the stream as is.
     */
    private boolean isResultGzip(HttpEntity httpEntity) {
        boolean isGzip = false;
        Header header = httpEntity.getContentEncoding();
        if(header != null) {
            String content_encode = header.getValue();
            if(content_encode != null) {
                if(content_encode.equals("gzip")) {
                    isGzip = true;
                }
            }
        }
        return isGzip;
    }

    /**
     * Only the URL and headers are set; no request body is attached. Each header is added only
     * when its field is set. The token is sent as Token token="...". TokenVersion is sent only
     * when above zero, so the default 0 sends none.
     */
    private HttpPut getHttp() {
        HttpPut httpPut = new HttpPut(getUrl());
        if(mAuthorizeToken != null) {
            httpPut.addHeader("Authorization", "Token token=\"" + mAuthorizeToken + "\"");
        }
        if (mAppCode != null)
            httpPut.addHeader("Melnevex-AppCode", "" + mAppCode);

        if (mTokenVersion > 0)
            httpPut.addHeader("TokenVersion", "" + mTokenVersion);

        if (mDeviceId != null)
            httpPut.addHeader("DeviceId", "" + mDeviceId);

        return httpPut;
    }
    
}
