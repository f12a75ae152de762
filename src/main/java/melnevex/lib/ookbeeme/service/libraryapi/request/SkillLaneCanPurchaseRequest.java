/*
 * Sends an authorised GET to the URL and returns the server's yes/no answer as ValueBooleanCore.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

/**
 * Asks whether the user may buy a SkillLane course.
 */
public class SkillLaneCanPurchaseRequest extends BaseRestService<ValueBooleanCore> {

    public SkillLaneCanPurchaseRequest(String url, String appId) {
        super(url, ValueBooleanCore.class, appId);
        // The current user's token is read once, at construction, so a request built before an
        // account switch keeps the earlier user's token.
        setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
        setTokenVersion(2);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ValueBooleanCore.class);
    }
}
