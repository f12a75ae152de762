/*
 * Passes the app code up, then sets the token, device id and token version. It GETs the URL
 * through getCustomHeaderRest() into GetCountNewMessageCore.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Counts the messages newer than a given one.
 */
public class GetCountNewMessageJsonRequest extends BaseRestService<GetCountNewMessageCore> {

	public GetCountNewMessageJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, GetCountNewMessageCore.class, appCode);
		setAuthorzieToken(token);
		setDeviceId(deviceId);
		setTokenVersion(tokenVersion);
	}

	@Override
	public GetCountNewMessageCore loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), GetCountNewMessageCore.class);
	}
}
