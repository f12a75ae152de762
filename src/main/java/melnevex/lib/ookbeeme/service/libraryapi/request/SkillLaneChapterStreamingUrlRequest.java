/*
 * Fetches a chapter's streaming URLs with an authorised GET and returns them as
 * SkillLaneChapterStreamingUrlResult.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;

/**
 * Loads the streaming URLs of a SkillLane chapter; the sync flag goes in the query.
 */
public class SkillLaneChapterStreamingUrlRequest extends BaseRestService<SkillLaneChapterStreamingUrlResult> {

    public SkillLaneChapterStreamingUrlRequest(String url, String appId, boolean isSyncEnabled) {
        // The flag is appended as the whole query: url ".../chapters/7" with true becomes
        // ".../chapters/7?isSyncEnabled=true", so url must not already carry a query.
        super(url + "?isSyncEnabled=" + isSyncEnabled, SkillLaneChapterStreamingUrlResult.class, appId);
        // The current user's token is read once, when the request is built, not when it runs.
        setAuthorzieToken(ServiceLocator.getInstance().getAccountService().getAccountManager().getCurrentUser().getAccessToken());
        setTokenVersion(2);
    }

    @Override
    public SkillLaneChapterStreamingUrlResult loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), SkillLaneChapterStreamingUrlResult.class);
    }
}
