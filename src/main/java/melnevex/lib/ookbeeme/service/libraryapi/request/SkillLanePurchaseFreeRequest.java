/*
 * Posts to the URL with the current user's token and returns the server's ApiResult.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;

/**
 * Redeems a free SkillLane course.
 */
public class SkillLanePurchaseFreeRequest extends BaseRestService<ApiResult> {

    public SkillLanePurchaseFreeRequest(String url, String appId) {
        super(url, ApiResult.class, appId);
        // The token is read at construction, not when the request runs.
        setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
        setTokenVersion(2);
    }

    @Override
    public ApiResult loadDataFromNetwork() throws Exception {
        // The POST body is an empty map; the course to redeem is identified by the URL only.
        Map<String, Object> data = new HashMap<String, Object>();
        return getCustomHeaderRest().postForObject(getUrl(), data, ApiResult.class);
    }
}
