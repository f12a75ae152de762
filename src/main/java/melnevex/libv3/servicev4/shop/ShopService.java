/*
 * Builds the URLs for shop endpoints (search, also-bought lists, categories, top charts, widgets
 * and SkillLane course data) under the base from ApiUrls.getShopV4Url(), and wraps each one in a
 * RoboSpice request object for the caller to execute. No network work happens here. Search and
 * also-bought URLs are joined by string concatenation and take the mature flag from the caller.
 * Category, top chart and SkillLane methods read the flag from the current user's setting instead,
 * and fall back to false when no user is set. The methods share only the appcode field, so they
 * can be called in any order.
 */
package melnevex.libv3.servicev4.shop;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.AppConfig;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneChapterStreamingUrlRequest;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.service.shop.ObGetWidgetV2;
import melnevex.libv3.servicev4.shop.category.CategoryRequestResult;
import melnevex.libv3.servicev4.shop.pagedetail.UserAlsoBoughtRequest;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtResult;
import melnevex.libv3.servicev4.shop.search.SearchShopRequest;
import melnevex.libv3.servicev4.shop.search.model.SearchShopResult;
import melnevex.libv3.servicev4.shop.skillane.ObGetSkillLaneServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.topchart.TopchartRequestResult;
import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetRequestResult;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;

public class ShopService {
    /**
     * These values are sent as the type query parameter of the search URL. NEWSPAPER searches
     * reuse the magazine value, and any unmatched content type uses the book value.
     */
    private String TYPE_SEARCH_BOOK = "book";
    private String TYPE_SEARCH_MAGAZINE = "magazine";
    private String TYPE_SEARCH_AUDIO = "audio";
    private String TYPE_SEARCH_DISNEY = "disney";
    private String TYPE_SEARCH_SKILLLANE = "skilllane";
    private String TYPE_SEARCH_ALL = "all";
    /**
     * Set once from AppConfig.APP_CODE and used in every path built here, except in methods that
     * take their own appcode argument, where the argument is used instead.
     */
    private String appcode;

    public ShopService() {
        this.appcode = AppConfig.APP_CODE;
    }

    /**
     * The search and also-bought methods join this base to "app/" by plain concatenation, so the
     * separating slash must come from the base itself. The Uri.Builder paths add their own
     * separators.
     */
    private String getUrlapiPath() {
        return ApiUrls.getShopV4Url();
    }

    //******************************
    //******** Hide Mature **********
    //******************************

    private String QUERY_PARAM_HIDEMATURE = "&hideMature=";

    //******************************
    //******** Shop Search *********
    //******************************

    public SpringAndroidSpiceRequest<SearchShopResult> requestGetSearchShopInfoAll(String param, boolean isMatureContent, int start, int length, String appcode, String accessToken) {
        // Only the keyword is percent-encoded, by Uri.encode; the other values are numbers. For
        // example, keyword "a b" with start 0 and length 20 gives
        // ...search?keyword=a%20b&start=0&length=20&type=all&hideMature=false when the flag is
        // false.
        String urlRequest = setHideMatureContent(getUrlapiPath().concat("app/").concat(appcode).concat("/widget/search?keyword=")
                .concat(Uri.encode(param))
                .concat("&start=").concat(String.valueOf(start))
                .concat("&length=").concat(String.valueOf(length))
                .concat("&type=").concat(TYPE_SEARCH_ALL), isMatureContent);

        // The appcode argument, not the field, is used for both the path and the request, along
        // with the caller's access token.
        return new SearchShopRequest(urlRequest, appcode, accessToken);
    }

    public SpringAndroidSpiceRequest<SearchShopResult> requestGetSearchShopInfoByType(ContentType contentType, boolean isMatureContent, String param, int start, int length, String appcode, String accessToken) {
        String urlRequest = getUrlapiPath().concat("app/").concat(appcode).concat("/widget/search?keyword=")
                .concat(Uri.encode(param)).concat("&start=").concat(String.valueOf(start)).concat("&length=").concat(String.valueOf(length));

        String stringRequest;
        // NONE searches all types, and MAGAZINE and NEWSPAPER share the magazine type. BOOK, a
        // null contentType, or any other value not listed falls through to the book type.
        if (contentType == ContentType.NONE) {
            stringRequest = urlRequest.concat("&type=" + TYPE_SEARCH_ALL);
        } else if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            stringRequest = urlRequest.concat("&type=" + TYPE_SEARCH_MAGAZINE);
        } else if (contentType == ContentType.AUDIO) {
            stringRequest = urlRequest.concat("&type=" + TYPE_SEARCH_AUDIO);
        } else if (contentType == ContentType.DISNEYBOOK) {
            stringRequest = urlRequest.concat("&type=" + TYPE_SEARCH_DISNEY);
        } else if (contentType == ContentType.SKILLLANE) {
            stringRequest = urlRequest.concat("&type=" + TYPE_SEARCH_SKILLLANE);
        } else {
            stringRequest = urlRequest.concat("&type=" + TYPE_SEARCH_BOOK);
        }
        stringRequest = setHideMatureContent(stringRequest, isMatureContent);
        return new SearchShopRequest(stringRequest, appcode, accessToken);
    }

    /**
     * Appends "&hideMature=" followed by the flag as text, so the caller's isMatureContent value
     * becomes the hideMature value itself; for example, true gives "&hideMature=true". The leading
     * "&" relies on the URL already holding a "?". The also-bought URLs end in "?" for this
     * reason, giving "...alsoBought?&hideMature=false".
     */
    private String setHideMatureContent(String url, boolean isMatureContent) {
        return url.concat(QUERY_PARAM_HIDEMATURE + isMatureContent);
    }

    //******************************
    //****** User Also Bought *******
    //******************************

    public SpringAndroidSpiceRequest<UserAlsoBoughtResult> requestBookDetailUserAlsoBought(String code, boolean isMatureContent) {
        // Uses the appcode field, and the code is inserted without encoding. For example, code
        // "B1" gives base + app/{appcode}/book/B1/alsoBought?&hideMature=false.
        String urlBookDetail = getUrlapiPath() + "app/" + appcode + "/book/" + code + "/alsoBought?";
        urlBookDetail = setHideMatureContent(urlBookDetail, isMatureContent);
        return new UserAlsoBoughtRequest(urlBookDetail, appcode);
    }

    public SpringAndroidSpiceRequest<UserAlsoBoughtResult> requestMagazineDetailUserAlsoBought(String mcode, String code, boolean isMatureContent) {
        // mcode goes before the issue segment and code after it; for example, "M1" and "I2" give
        // .../magazine/M1/issue/I2/alsoBought?
        String urlBookDetail = getUrlapiPath() + "app/" + appcode + "/magazine/" + mcode + "/issue/" + code + "/alsoBought?";
        urlBookDetail = setHideMatureContent(urlBookDetail, isMatureContent);
        return new UserAlsoBoughtRequest(urlBookDetail, appcode);
    }

    public SpringAndroidSpiceRequest<UserAlsoBoughtResult> requestNewspaperDetailUserAlsoBought(String mcode, String code, boolean isMatureContent) {
        // Same shape as the magazine URL, but under the newspaper segment.
        String urlBookDetail = getUrlapiPath() + "app/" + appcode + "/newspaper/" + mcode + "/issue/" + code + "/alsoBought?";
        urlBookDetail = setHideMatureContent(urlBookDetail, isMatureContent);
        return new UserAlsoBoughtRequest(urlBookDetail, appcode);
    }

    public SpringAndroidSpiceRequest<UserAlsoBoughtResult> requestAudioDetailUserAlsoBought(String code, boolean isMatureContent) {
        // Audio items use the single-code shape of the book URL.
        String urlBookDetail = getUrlapiPath() + "app/" + appcode + "/audio/" + code + "/alsoBought?";
        urlBookDetail = setHideMatureContent(urlBookDetail, isMatureContent);
        return new UserAlsoBoughtRequest(urlBookDetail, appcode);
    }

    //************************************
    //****** Category Search Shop ********
    //************************************
    public SpringAndroidSpiceRequest<CategoryRequestResult> requestCategory(int contentType) {
        // The mature flag defaults to false and is read from LibrarySyncHelper only when a current
        // user exists. The same guard is repeated in the top chart and SkillLane methods.
        boolean isMatureContent = false;
        if (AppConfigHolder.getInstance().getCurrentUser() != null) {
            isMatureContent = LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getInstance().getCurrentUser());
        }
        // Uri.Builder encodes each appended segment and inserts the slashes itself, so the base
        // needs no trailing slash here.
        Uri.Builder urlBuilder = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appcode).appendPath("widgets");
        // contentType arrives as an int and is compared with each enum's getIntValue(). A value
        // that matches none of the five adds no segment, giving .../widgets/categories.
        if (contentType == ContentType.BOOK.getIntValue()) {
            urlBuilder.appendPath("books");
        } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
            urlBuilder.appendPath("magazines");
        } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
            urlBuilder.appendPath("newspaper");
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            urlBuilder.appendPath("audio");
        } else if (contentType == ContentType.SKILLLANE.getIntValue()) {
            urlBuilder.appendPath("skilllane");
        }
        urlBuilder.appendPath("categories");
        String urlMyLibrary = urlBuilder.build().toString();
        return new ObGetWidgetV2<CategoryRequestResult>(urlMyLibrary, CategoryRequestResult.class, appcode, isMatureContent);
    }


    //************************************
    //****** Topchart ********
    //************************************
    public SpringAndroidSpiceRequest<TopchartRequestResult> requestTopchart(ContentType contentType, int start, int length) {
        boolean isMatureContent = false;
        if (AppConfigHolder.getInstance().getCurrentUser() != null) {
            isMatureContent = LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getInstance().getCurrentUser());
        }

        Uri.Builder urlBuilder = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appcode).appendPath("widgets");
        // Same segment mapping as requestCategory, but compared on the enum itself. NONE,
        // DISNEYBOOK or any other unlisted value gives .../widgets/topchart.
        if (contentType == ContentType.BOOK) {
            urlBuilder.appendPath("books");
        } else if (contentType == ContentType.MAGAZINE) {
            urlBuilder.appendPath("magazines");
        } else if (contentType == ContentType.NEWSPAPER) {
            urlBuilder.appendPath("newspaper");
        } else if (contentType == ContentType.AUDIO) {
            urlBuilder.appendPath("audio");
        } else if (contentType == ContentType.SKILLLANE) {
            urlBuilder.appendPath("skilllane");
        }
        urlBuilder.appendPath("topchart");
        // start and length are sent as encoded query parameters; for example, books with start 0
        // and length 10 give .../widgets/books/topchart?start=0&length=10.
        urlBuilder.appendQueryParameter("start", String.valueOf(start));
        urlBuilder.appendQueryParameter("length", String.valueOf(length));
        String urlMyLibrary = urlBuilder.build().toString();
        return new ObGetWidgetV2<TopchartRequestResult>(urlMyLibrary, TopchartRequestResult.class, appcode, isMatureContent);
    }

    //************************************
    //********* Search Shop Widget *******
    //************************************

    public SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestWidgetInfo(String url) {
        // The URL is used exactly as given, and the mature flag is fixed at false rather than read
        // from the current user.
        return new ObGetWidgetV2<WidgetRequestResultServiceV4>(url, WidgetRequestResultServiceV4.class, appcode, false);
    }

    /**
     * Same as requestWidgetInfo, but the response is parsed into TopchartWidgetRequestResult.
     */
    public SpringAndroidSpiceRequest<TopchartWidgetRequestResult> requestTopchartWidgetInfo(String url) {
        return new ObGetWidgetV2<TopchartWidgetRequestResult>(url, TopchartWidgetRequestResult.class, appcode, false);
    }

    //************************************
    //******* SkillLane Service V4 *****
    //************************************
    public SpringAndroidSpiceRequest<DetailSkillLaneRequestResultServiceV4> requestSkillLaneDetail(String code) {
        boolean isMatureContent = false;
        if (AppConfigHolder.getInstance().getCurrentUser() != null) {
            isMatureContent = LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getInstance().getCurrentUser());
        }
        // Only the code, app code and mature flag are passed; ObGetSkillLaneServiceV4 builds the
        // URL itself.
        return new ObGetSkillLaneServiceV4(code, appcode, isMatureContent);
    }

    public SpringAndroidSpiceRequest<WidgetRequestResultServiceV4> requestSkillLaneFeature() {
        boolean isMatureContent = false;
        if (AppConfigHolder.getInstance().getCurrentUser() != null) {
            isMatureContent = LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getInstance().getCurrentUser());
        }
        // Fixed path .../app/{appcode}/widgets/skilllane/feature, with no query parameters.
        String url = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appcode).appendPath("widgets").appendPath("skilllane").appendPath("feature").build().toString();
        return new ObGetWidgetV2<WidgetRequestResultServiceV4>(url, WidgetRequestResultServiceV4.class, appcode, isMatureContent);
    }

    public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestSkillLaneStreamingUrl(String appcode, String courseCode, int orderNo, int bandWidthKbs) {
        // Uses the appcode argument rather than the field, and orderNo becomes a path segment. For
        // example, course "C1" with orderNo 3 gives
        // .../app/{appcode}/skilllane/course/C1/chapter/3.
        String url = Uri.parse(getUrlapiPath()).buildUpon().appendPath("app").appendPath(appcode).appendPath("skilllane").appendPath("course").appendPath(courseCode).appendPath("chapter").appendPath(String.valueOf(orderNo)).build().toString();
        boolean isMatureContent = false;
        if (AppConfigHolder.getInstance().getCurrentUser() != null) {
            isMatureContent = LibrarySyncHelper.getMatureContentSetting(AppConfigHolder.getInstance().getCurrentUser());
        }
        return new SkillLaneChapterStreamingUrlRequest(url, appcode, isMatureContent);

    }
}
