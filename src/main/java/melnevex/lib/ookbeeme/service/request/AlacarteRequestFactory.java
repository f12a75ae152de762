/*
 * Abstract factory for the RoboSpice requests that fetch an item's Greelane index and the URLs of
 * one of its chapters. Subclasses pick the endpoints, and the returned requests are only built
 * here, not run.
 */
package melnevex.lib.ookbeeme.service.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.asset.LaneAssetListResponse;
import melnevex.lib.ookbeeme.service.asset.LaneAssetResponse;

/**
 * Builds the requests for the lane (Greelane) files of an item the user bought.
 */
public abstract class AlacarteRequestFactory {

    public abstract SpringAndroidSpiceRequest<LaneAssetResponse> requestGreelaneIndex(int userId, String appId,
            String contentId, ContentType contentType);

    public abstract SpringAndroidSpiceRequest<LaneAssetListResponse> requestGreelanePrivateUrl(int userId, String appId,
            String contentId, String chapterId, ContentType contentType);
}
