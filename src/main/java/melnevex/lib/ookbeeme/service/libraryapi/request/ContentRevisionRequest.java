/*
 * Issues a GET for the revision number and decodes the reply as a ValueIntegerCore. Unlike the
 * other authorized requests here, it takes its token from the current user instead of from a
 * constructor argument.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;

/**
 * Loads the current revision of a content.
 */
public class ContentRevisionRequest extends BaseRestService<ValueIntegerCore> {

    public ContentRevisionRequest(String url, String appId) {
        super(url, ValueIntegerCore.class, appId);
        // The token is read when the request is built, not when it runs, so the request keeps the
        // token of the user signed in at that moment.
        setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
        setTokenVersion(2);
    }

    @Override
    public ValueIntegerCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ValueIntegerCore.class);
    }
}
