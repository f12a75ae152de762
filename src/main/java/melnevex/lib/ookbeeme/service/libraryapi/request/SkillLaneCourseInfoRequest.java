/*
 * Fetches a course with an authorised GET and returns it as SkillLaneCourseResult.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;

/**
 * Loads a SkillLane course of the user; the sync flag goes in the query.
 */
public class SkillLaneCourseInfoRequest extends BaseRestService<SkillLaneCourseResult> {

    public SkillLaneCourseInfoRequest(String url, String appId, boolean isSyncEnabled) {
        // Adds the flag as the only query parameter; false gives "?isSyncEnabled=false", so url
        // must arrive without a query of its own.
        super(url + "?isSyncEnabled=" + isSyncEnabled, SkillLaneCourseResult.class, appId);
        // The token is taken from the current user when the request is built.
        setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
        setTokenVersion(2);
    }

    @Override
    public SkillLaneCourseResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), SkillLaneCourseResult.class);
    }
}
