package melnevex.lib.ookbeeme.service;

import java.io.IOException;

import melnevex.lib.ookbeeme.service.request.ApiClient;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the sign-in, registration and connect calls; the payload is the signed-in client.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthResponse extends ApiResponse<ApiClient> {

    public AuthResponse() {
    }

    /**
     * Reads the payload from an already parsed reply object.
     */
    public AuthResponse(JSONObject data) throws JSONException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            setData(mapper.readValue(data.toString(), ApiClient.class));
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
