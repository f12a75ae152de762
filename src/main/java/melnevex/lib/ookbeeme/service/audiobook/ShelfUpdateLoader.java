/*
 * Posts a batch of shelf changes: the constructor stores the items and attaches the current user's
 * access token, and loadDataFromNetwork runs submitShelfUpdate, which wraps the items under the
 * key Items and reads the reply as ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class ShelfUpdateLoader extends BaseRestService {

	private List<ShelfItemRequest> items;

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return submitShelfUpdate();
	}

	public ShelfUpdateLoader(String url, String timeStamp, List<ShelfItemRequest> items) {
		super(url, ValueBooleanCore.class, timeStamp);
		this.items = items;
		setTokenVersion(2);
		// The token is read here, at construction, not when the request is sent.
		setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
	}

	public ValueBooleanCore submitShelfUpdate() throws Exception {
		Map<String, ShelfItemRequest[]> request = new HashMap<String, ShelfItemRequest[]>();
		// The list is read at send time, so it must not be null; an empty list sends an empty
		// array.
		request.put("Items", items.toArray(new ShelfItemRequest[items.size()]));
		return getCustomHeaderRest().postForObject(getUrl(), request, ValueBooleanCore.class, new Object[0]);

	}
}
