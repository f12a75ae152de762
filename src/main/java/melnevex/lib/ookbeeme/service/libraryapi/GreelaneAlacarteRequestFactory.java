/*
 * Provides AlacarteRequestFactory's two lane download requests, an index request and a private-URL
 * request for one chapter, against a configurable base URL. The base is set through setUrl. Each
 * method appends a template and fills it with String.format.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import android.text.TextUtils;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.request.AlacarteRequestFactory;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.asset.LaneAssetListResponse;
import melnevex.lib.ookbeeme.service.asset.LaneAssetResponse;
import melnevex.lib.task.ApiUrls;

public class GreelaneAlacarteRequestFactory extends AlacarteRequestFactory {
    /**
     * Filled in order with userId, appId and contentId. For example, 42, "7" and "3001" give
     * "user/42/app/7/book/3001/download/lane/index" after the base.
     */
    private String ACTION_INDEX_JSON_ALACARTE = "user/%s/app/%s/book/%s/download/lane/index";
    /**
     * The fourth placeholder, the contentId query parameter, is filled from chapterId, while the
     * book segment takes contentId.
     */
    private String ACTION_CONTENT_PRIVATE_ALACARTE = "user/%s/app/%s/book/%s/download/lane/private?contentId=%s";
    private String url;

    public void setUrl(String url){
        this.url = url;
    }

    private String getUrlapiPath() {
        // url is null until setUrl is called. TextUtils.isEmpty treats null and "" alike, so both
        // fall back to the user service URL.
        return TextUtils.isEmpty(url) ? ApiUrls.getUserServiceUrl() : this.url;
    }

    @Override
    public SpringAndroidSpiceRequest<LaneAssetResponse> requestGreelaneIndex(int userId, String appId
            , String contentId, ContentType contentType) {
        String url = getUrlapiPath()+ ACTION_INDEX_JSON_ALACARTE;
        String formattedUrl = String.format(url,userId,appId,contentId);
        BaseRestService<LaneAssetResponse> baseRestService =
                new BaseRestService<LaneAssetResponse>(formattedUrl,LaneAssetResponse.class,appId){
                    @Override
                    public LaneAssetResponse loadDataFromNetwork() throws Exception {
                        return getCustomHeaderRest().getForObject(getUrl(),LaneAssetResponse.class);
                    }
                };
        // The token is read from the session at build time and attached to the BaseRestService.
        baseRestService.setAuthorzieToken(ServiceLocator.getInstance().getAccount().getSession().getApiClient().getAccessToken());
        return baseRestService;
    }

    @Override
    public SpringAndroidSpiceRequest<LaneAssetListResponse> requestGreelanePrivateUrl(int userId, String appId
            , String contentId, String chapterId, ContentType contentType) {
        String url = getUrlapiPath()+ ACTION_CONTENT_PRIVATE_ALACARTE;
        String formattedUrl = String.format(url,userId,appId,contentId,chapterId);
        // Receives the session's ApiClient itself rather than a copied token, and does the GET
        // through AuthorizedRequest's rest template.
        AuthorizedRequest<LaneAssetListResponse> baseRestService = new AuthorizedRequest<LaneAssetListResponse>(LaneAssetListResponse.class, formattedUrl, ServiceLocator.getInstance().getAccount().getSession().getApiClient()) {
            @Override
            public LaneAssetListResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().getForObject(getUrl(), LaneAssetListResponse.class);
            }
        };
        return baseRestService;
    }




}
