/*
 * Posts a Melnevex sign-in and maps the reply to SocialAuthResponse. The constructor only stores
 * its seven values; nothing goes over the network until loadDataFromNetwork runs.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Signs in with a Melnevex user name and password.
 */
public class MelnevexAuthRequest extends NetworkDataLoader<SocialAuthResponse> {

    private String melnevexId;
    private String userName;
    private String password;
    private String deviceId;
    private String appCode;
    private String developerKey;
    private String clientKey;

    public MelnevexAuthRequest(String url, String melnevexId, String userName, String password, String deviceId, String appCode, String developerKey, String clientKey) {
        super(url, SocialAuthResponse.class);
        this.melnevexId = melnevexId;
        this.userName = userName;
        this.password = password;
        this.deviceId = deviceId;
        this.appCode = appCode;
        this.developerKey = developerKey;
        this.clientKey = clientKey;
    }

    @Override
    public SocialAuthResponse loadDataFromNetwork() throws Exception {
        // A fresh map is built on each call, so calling again resends the same seven keys. A null
        // argument is still put in under its key rather than dropped.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("melnevexId", melnevexId);
        data.put("userName", userName);
        data.put("password", password);
        data.put("deviceId", deviceId);
        data.put("appCode", appCode);
        data.put("developerKey", developerKey);
        data.put("clientKey", clientKey);
        // The map goes as the POST body; this class sets no token of its own.
        return getCustomHeaderRest().postForObject(getUrl(), data, SocialAuthResponse.class);
    }
}
