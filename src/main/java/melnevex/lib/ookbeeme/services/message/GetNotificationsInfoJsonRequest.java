/*
 * Passes the app code up, sets the token, device id and token version, and GETs the URL through
 * getCustomHeaderRest(). The reply maps to GetNotificationsCore, and no body is sent.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the user's notifications between two keys.
 */
public class GetNotificationsInfoJsonRequest extends BaseRestService<GetNotificationsCore> {

	public GetNotificationsInfoJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, GetNotificationsCore.class, appCode);
		setAuthorzieToken(token);
		setDeviceId(deviceId);
		setTokenVersion(tokenVersion);
	}

	@Override
	public GetNotificationsCore loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), GetNotificationsCore.class);
	}
}
