/*
 * Passes the app code to the super constructor and sets the token, device id and token version. It
 * then GETs the URL into SenderCore through getCustomHeaderRest().
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads a message sender.
 */
public class SenderJsonRequest extends BaseRestService<SenderCore> {

	public SenderJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, SenderCore.class, appCode);
		setAuthorzieToken(token);
		setDeviceId(deviceId);
		setTokenVersion(tokenVersion);
	}

	@Override
	public SenderCore loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), SenderCore.class);
	}
}
