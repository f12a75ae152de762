/*
 * Unwraps the response's "d" object into an AuthResponse, with parseCore delegating to parseData.
 * getJSONObject throws JSONException when "d" is missing or is not an object.
 */
package evtetix.api;

import melnevex.lib.ookbeeme.service.AuthResponse;
import melnevex.lib.task.FacebookAuthRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponseParser extends FacebookAuthRequest {

    @Override
    protected Object parseCore(JSONObject response) throws JSONException {
        return parseData(response);
    }

    protected AuthResponse parseData(JSONObject response) throws JSONException {
        JSONObject jsonObject = response.getJSONObject("d");
        return new AuthResponse(jsonObject);
    }
}
