/*
 * Posts a Melnevex id together with Samsung sign-in data and maps the reply to AuthResponse, the
 * same type RegisterRequest returns.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.AuthResponse;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Connects a Samsung account to a Melnevex id.
 */
public class SamsungConnectRequest extends NetworkDataLoader<AuthResponse> {

    private String melnevexId;
    private String samsungToken;
    private String samsungId;
    private String email;
    private String name;

    public SamsungConnectRequest(String url, String melnevexId, String samsungToken, String samsungId, String email, String name) {
        super(url, AuthResponse.class);
        this.melnevexId = melnevexId;
        this.samsungToken = samsungToken;
        this.samsungId = samsungId;
        this.email = email;
        this.name = name;
    }

    @Override
    public AuthResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // Unlike SamsungAuthRequest, no appCode is sent and melnevexId is added.
        data.put("melnevexId", melnevexId);
        // The samsungToken field is sent under the key accessToken, the same key
        // SamsungAuthRequest uses, so renaming the field does not change the wire format.
        data.put("accessToken", samsungToken);
        data.put("samsungId", samsungId);
        data.put("email", email);
        data.put("name", name);
        return getCustomHeaderRest().postForObject(getUrl(), data, AuthResponse.class);
    }
}
