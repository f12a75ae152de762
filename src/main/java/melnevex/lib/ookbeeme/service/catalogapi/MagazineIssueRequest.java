/*
 * Issues a GET to the given URL, used as it stands with no token added here, and returns the reply
 * decoded as a MagazineIssueResponse.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Loads one magazine issue.
 */
public class MagazineIssueRequest extends NetworkDataLoader<MagazineIssueResponse> {

    public MagazineIssueRequest(String url) {
        super(url, MagazineIssueResponse.class);
    }

    @Override
    public MagazineIssueResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), MagazineIssueResponse.class);
    }
}
