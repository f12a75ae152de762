/*
 * GETs the upload target through getCustomHeaderRest() with the user's token set and no app code,
 * and returns it as UploadTargetResponse.
 */
package melnevex.lib.ookbeeme.service.request;

import melnevex.lib.ookbeeme.service.BaseRestService;

/**
 * Asks where an avatar image may be uploaded.
 */
public class UploadTargetRequest extends BaseRestService<UploadTargetResponse> {

    public UploadTargetRequest(String url, String token) {
        super(url, UploadTargetResponse.class, null);
        setAuthorzieToken(token);
    }

    @Override
    public UploadTargetResponse loadDataFromNetwork() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), UploadTargetResponse.class);
    }
}
