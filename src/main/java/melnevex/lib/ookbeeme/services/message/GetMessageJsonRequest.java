/*
 * Same setup as the other message requests: the app code goes to the super constructor, then the
 * token, device id and token version are set. The GET reply maps to GetMessageCore.
 */
package melnevex.lib.ookbeeme.services.message;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Loads the messages between two keys.
 */
public class GetMessageJsonRequest extends BaseRestService<GetMessageCore> {

	public GetMessageJsonRequest(String url, String appCode, String token, int tokenVersion, String deviceId) {
		super(url, GetMessageCore.class, appCode);
		setAuthorzieToken(token);
		setDeviceId(deviceId);
		setTokenVersion(tokenVersion);
	}

	@Override
	public GetMessageCore loadDataFromNetwork() throws Exception {
		return getCustomHeaderRest().getForObject(getUrl(), GetMessageCore.class);
	}
}
