/*
 * Abstract builder of the RoboSpice requests for a book's or issue's Greelane index and for the
 * URLs of one content item in it. Subclasses choose the endpoints, and the requests are returned
 * without being run.
 */
package melnevex.lib.ookbeeme.service.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.asset.LaneAssetListResponse;
import melnevex.lib.ookbeeme.service.asset.LaneAssetResponse;

/**
 * Builds the requests for the lane (Greelane) files of a book or magazine issue.
 */
public abstract class BaseDownloadService {

    public abstract SpringAndroidSpiceRequest<LaneAssetResponse> requestGreelaneIndex(int issueNo, String appId,
            String bookId, ContentType type);

    public abstract SpringAndroidSpiceRequest<LaneAssetListResponse> requestGreelanePrivateUrl(int issueNo, String appId,
            String bookId, String contentId, ContentType type);
}
