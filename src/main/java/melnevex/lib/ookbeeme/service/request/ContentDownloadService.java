/*
 * Builds the two requests that fetch lane download data for an item: an index lookup and a
 * private-URL lookup by content id. Each path is a format template prefixed by getUserId(). The
 * newspaper and magazine types use the magazine templates, and every other type uses the book
 * templates. The index request is a token loader given the session account's token, while the
 * private request is an AuthorizedRequest bound to the session account's client. Both methods
 * return the request without running it.
 */
package melnevex.lib.ookbeeme.service.request;

import android.text.TextUtils;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.TokenDataLoader;
import melnevex.lib.ookbeeme.service.asset.LaneAssetListResponse;
import melnevex.lib.ookbeeme.service.asset.LaneAssetResponse;
import melnevex.lib.task.ApiUrls;

public class ContentDownloadService extends BaseDownloadService {

    /**
     * The %s slots are filled in order: app id, then item id, then the content id for the private
     * paths.
     */
    private String bookIndexPath = "app/%s/book/%s/download/lane/index";
    private String bookPrivatePath = "app/%s/book/%s/download/lane/private?contentId=%s";
    private String magazineIndexPath = "app/%s/magazineissue/%s/download/lane/index";
    /**
     * The text matches bookPrivatePath, so both type branches of the private request yield the
     * same path.
     */
    private String magazinePrivatePath = "app/%s/book/%s/download/lane/private?contentId=%s";

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Falls back to ApiUrls.getUserServiceUrl() when no user id is set or it is empty. The result
     * prefixes every path below.
     */
    private String getUserId() {
        return TextUtils.isEmpty(userId) ? ApiUrls.getUserServiceUrl() : userId;
    }

    @Override
    public SpringAndroidSpiceRequest<LaneAssetResponse> requestGreelaneIndex(int issueNo, String appId, String bookId, ContentType type) {

        String indexPath = "";
        if (type == ContentType.NEWSPAPER || type == ContentType.MAGAZINE) {
            // The prefix is concatenated into the format string, so any % inside it is read as a
            // specifier. Example: prefix "u/", app "a1" and book "b2" give
            // "u/app/a1/magazineissue/b2/download/lane/index".
            indexPath = String.format(getUserId() + magazineIndexPath, appId, bookId);
        } else {
            indexPath = String.format(getUserId() + bookIndexPath, appId, bookId);
        }
        TokenDataLoader<LaneAssetResponse> request = new TokenDataLoader<LaneAssetResponse>(
                indexPath, LaneAssetResponse.class, appId) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return fetchLaneAsset();
            }

            public LaneAssetResponse fetchLaneAsset() throws Exception {
                return getCustomHeaderRest().getForObject(getUrl(), LaneAssetResponse.class, new Object[0]);
            }
        };
        // The token is read from the session when the request is built, not when it runs.
        request.setAuthorzieToken(ServiceLocator.getInstance().getSession().getAccount().getAuthor().getToken());
        return request;

    }

    @Override
    public SpringAndroidSpiceRequest<LaneAssetListResponse> requestGreelanePrivateUrl(int issueNo,
                                                                           String appId, String bookId, String contentId, ContentType type) {
        String indexPath = "";
        if (type == ContentType.NEWSPAPER || type == ContentType.MAGAZINE) {
            indexPath = String.format(getUserId() + magazinePrivatePath, appId, bookId,
                    contentId);
        } else {
            indexPath = String.format(getUserId() + bookPrivatePath, appId, bookId, contentId);
        }
        // The session's client is captured here. Calling refreshAuthore on the request picks up a
        // newer one.
        AuthorizedRequest<LaneAssetListResponse> request = new AuthorizedRequest<LaneAssetListResponse>(
                LaneAssetListResponse.class, indexPath, ServiceLocator
                .getInstance().getSession().getAccount().getAuthor()) {
            @Override
            public LaneAssetListResponse loadDataFromNetwork() throws Exception {
                return fetchLaneAssetList();
            }

            public LaneAssetListResponse fetchLaneAssetList()
                    throws Exception {
                return getAuthorRest().getForObject(getUrl(), LaneAssetListResponse.class,
                        new Object[0]);
            }
        };
        return request;
    }
}
