/*
 * Posts the given JSON string to the URL with the caller's token and no app id, and returns the
 * stored avatar as AvatarCommitResponse.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Commits an uploaded avatar; the body is the upload target's JSON as given.
 */
public class AvatarCommitRequest extends BaseRestService<AvatarCommitResponse> {

    /**
     * Posted as the body unchanged; nothing here parses or checks it.
     */
    private String uploadJson;

    public AvatarCommitRequest(String url, String token, ApiClient account, String uploadJson) {
        super(url, AvatarCommitResponse.class, null);
        setAuthorzieToken(token);
        this.uploadJson = uploadJson;
    }

    @Override
    public AvatarCommitResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().postForObject(getUrl(), uploadJson, AvatarCommitResponse.class);
    }
}
