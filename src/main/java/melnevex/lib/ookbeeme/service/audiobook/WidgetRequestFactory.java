/*
 * Builds RoboSpice requests against the audio catalogue service for the category list, one
 * category, one widget, one audio item, keyword search and share data. Each URL is the catalogue
 * base plus an app-scoped path, and no method passes a token. Search also reads the current user
 * profile to decide whether to ask for mature titles to be hidden.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.preferences.LibrarySyncHelper;

public class WidgetRequestFactory {

    private String getBaseUrl() {
        return ApiUrls.getAudioCatalogServiceUrl();
    }

    public SpringAndroidSpiceRequest<WidgetSectionResponse> getCategories(String appId) {
        String url = getBaseUrl() + "/app/" + appId + "/widget/category";
        return new WidgetSectionLoader(url);
    }

    public SpringAndroidSpiceRequest<PromoListResponse> getCategory(String appId, String categoryId) {
        String url = getBaseUrl() + "/app/" + appId + "/widget/category/" + categoryId;
        return new PromoListLoader(url);
    }

    public SpringAndroidSpiceRequest<RankedBookListResponse> getWidget(String appId, String widgetId) {
        String url = getBaseUrl() + "/app/" + appId + "/widget/" + widgetId;
        return new RankedBookLoader(url);
    }


    public SpringAndroidSpiceRequest<BookDetailResponse> getAudio(String appId, String audioId) {
        String url = getBaseUrl() + "/app/" + appId + "/audio/" + audioId;
        return new BookDetailLoader(url);
    }

    public SpringAndroidSpiceRequest<AudioBookInfoList> searchWidgets(String keyword, String appId, int start, int length) {
        // Arguments are concatenated directly into the query, e.g. keyword "sea", app "A", start 0
        // and length 20 give <base>app/A/widget/search?keyword=sea&start=0&length=20.
        String url = getBaseUrl() + "app/" + appId + "/widget/search?keyword=" + keyword + "&start=" + start + "&length=" + length;
        // False when there is no user profile; otherwise it follows the profile's mature-content
        // setting, and only true appends &hideMature=true.
        boolean hideMature = (AppConfigHolder.getConfig().getUserProfile() != null) ? LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getConfig().getUserProfile()) : false;
        if (hideMature) {
            url = url + "&hideMature=true";
        }
        return new SearchLoader(url);
    }

    public SpringAndroidSpiceRequest<BannerListResponse> getAudioShare(String audioId, String appId) {
        String url = getBaseUrl() + "app/" + appId + "/audio/share/" + audioId;
        // The anonymous request uses the raw SpringAndroidSpiceRequest type and captures url; the
        // GET runs through the request's own RestTemplate.
        return new SpringAndroidSpiceRequest(BannerListResponse.class) {
            @Override
            public BannerListResponse loadDataFromNetwork() throws Exception {
                return fetchAudioShare();
            }

            public BannerListResponse fetchAudioShare() throws Exception {
                BannerListResponse result = getRestTemplate().getForObject(url, BannerListResponse.class);
                return result;
            }
        };
    }
}
