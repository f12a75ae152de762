/*
 * Builds RoboSpice requests for a user's audiobook library, chapters, downloads, free claims,
 * wishlist, purchase checks, revisions and sync. Most URLs sit on the audio user service base; the
 * catalogue-side chapter and mp4 paths use RequestFactory's base instead. Many methods choose
 * between two auth schemes by version: 2 builds URLs from api.getUserId() and the static
 * AppConfig.appCode and passes the access token with token version 2. Scheme 3 uses
 * api.getTokenUserId() and, mostly, the configured app id, and hands the whole ApiClient to a
 * token-aware request. getChapters and getDownloadSource first route between offline storage,
 * catalogue paths and the per-user library.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.RequestFactory;
import melnevex.lib.config.AppConfig;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.preferences.LibrarySyncHelper;
import evtetix.AuthManager;
import core.storage.LocalLibraryStore;

public class LibraryRequestFactory {

    /**
     * Paths are appended directly to this value, starting with "app/" or "user/" and no separator.
     */
    private String getBaseUrl() {
        return ApiUrls.getAudioUserUrl();
    }

    /**
     * Token scheme selectors compared against the version arguments; 2 is also forwarded to the
     * version-2 request constructors.
     */
    public static final int TOKEN_VERSION_3 = 3;
    public static final int TOKEN_VERSION_2 = 2;

    /**
     * Branch order matters: offline mode wins over everything, then a config app name equal to
     * AppConfig.appCode, then the library flag. Only the last fallback honours version. Example:
     * online with matching app name and bookId 12 gives <RequestFactory
     * base>app/<appCode>/audio/12/chapters with token version 2, whatever version was passed.
     */
    public SpringAndroidSpiceRequest<AudioWidgetInfoResponse> getChapters(final ApiClient api, final int bookId, final int version) {
        SpringAndroidSpiceRequest<AudioWidgetInfoResponse> req = null;


        if (AppConfig.isOffline()) {
            req = getLocalChapters(bookId);
        } else if (AppConfigHolder.getConfig().getAppName().equals(AppConfig.appCode)) {
            String url2 = RequestFactory.getBaseUrl() + "app/" + AppConfig.appCode + "/audio/" + bookId + "/chapters";
            req = new ChapterListRequest(url2, AppConfig.appCode, api.getAccessToken(), TOKEN_VERSION_2);
        } else if (LibrarySyncHelper.checkLibraryFlag(null, 2) == 0) {
            // flag check passed: chapters come from the AIS_102 catalogue
            String url2 = RequestFactory.getBaseUrl() + "app/AIS_102/audio/" + bookId + "/chapters";
            req = new ChapterListRequest(url2, "AIS_102", api.getAccessToken(), TOKEN_VERSION_2);
        } else {
            req = getLibraryChapters(api, bookId, version);
        }
        return req;
    }

    /**
     * The session user's id string must parse as an int, otherwise NumberFormatException is
     * thrown.
     */
    public SpringAndroidSpiceRequest<AudioWidgetInfoResponse> getLocalChapters(int audioId) {
        return LocalLibraryStore.getInstance().getChapters(
                Integer.parseInt(AuthManager.getInstance().getSession().getUser().getId()), audioId);
    }

    /**
     * Version 2 uses the numeric user id with ChapterListRequest, and version 3 uses the token
     * user id with AudioChapterRequest. Both keep AppConfig.appCode in the path, and any other
     * version returns null.
     */
    public SpringAndroidSpiceRequest<AudioWidgetInfoResponse> getLibraryChapters(final ApiClient api, final int bookId, final int version) {
        SpringAndroidSpiceRequest<AudioWidgetInfoResponse> req = null;
        String appCode = AppConfig.appCode;
        if (version == TOKEN_VERSION_2) {
            String url = getBaseUrl() + "app/" + appCode + "/user/" +
                    api.getUserId() + "/library/" + bookId + "/chapters";
            req = new ChapterListRequest(url, appCode, api.getAccessToken(), TOKEN_VERSION_2);
        } else if (version == TOKEN_VERSION_3) {
            String url = getBaseUrl() + "app/" + appCode + "/user/" +
                    api.getTokenUserId() + "/library/" + bookId + "/chapters";
            req = new AudioChapterRequest(url, api);
        }

        return req;
    }

    /**
     * App and user ids come from the caller; no token or ApiClient is handed to the request here.
     */
    public SpringAndroidSpiceRequest<CustomerInfoResponse> getLibraryItem(String appId, String userId, int itemId) {
        String url = getBaseUrl() + "app/" + appId + "/user/" + userId + "/library/" + itemId;
        return new CatalogLoader(url);
    }

    /**
     * Version 3 differs from 2 in both path parts: the configured app id replaces
     * AppConfig.appCode and the token user id replaces the numeric one. Any other version returns
     * null.
     */
    public SpringAndroidSpiceRequest<AudioLibraryListResponse> getLibraryItems(final ApiClient api, int version) {
        SpringAndroidSpiceRequest<AudioLibraryListResponse> req = null;

        if (version == TOKEN_VERSION_2) {
            String url = getBaseUrl() + "app/" + AppConfig.appCode + "/user/" + api.getUserId() + "/library";
            req = new LibraryListRequest(url, AppConfig.appCode, api.getAccessToken(), TOKEN_VERSION_2);
        } else if (version == TOKEN_VERSION_3) {
            String url = getBaseUrl() + "app/" + AppConfigHolder.getConfig().getAppId() + "/user/" + api.getTokenUserId() + "/library";
            req = new AudioLibraryRequest(url, api);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }
        return req;
    }

    /**
     * Builds the same request as getLibraryItems with version 2, fixed to that scheme.
     */
    public SpringAndroidSpiceRequest<AudioLibraryListResponse> getLibraryList(final ApiClient api) {
        String url = getBaseUrl() + "app/" + AppConfig.appCode + "/user/" + api.getUserId() + "/library";
        return new LibraryListRequest(url, AppConfig.appCode, api.getAccessToken(), TOKEN_VERSION_2);
    }

    public SpringAndroidSpiceRequest<AudioPackagesResponse> getPlans(String appId, String userId) {
        String url = getBaseUrl() + "app/" + appId + "/user/" + userId + "/plans";
        AudioPackagesRequest request = new AudioPackagesRequest(url);
        return null;
    }


    /**
     * Shares its URLs with getLibraryDetail; only the request classes differ. Any other version
     * returns null.
     */
    public SpringAndroidSpiceRequest<ApiResult> getLibraryBook(final ApiClient api, final int bookId, int version) {
        SpringAndroidSpiceRequest<ApiResult> req = null;
        if (version == TOKEN_VERSION_2) {
            String url = getBaseUrl() + "app/" + AppConfig.appCode + "/user/" + api.getUserId() + "/library/" + bookId;
            req = new LibraryBookRequest(url, AppConfig.appCode, api.getAccessToken(), TOKEN_VERSION_2);
        } else if (version == TOKEN_VERSION_3) {
            String url = getBaseUrl() + "app/" + AppConfigHolder.getConfig().getAppId() + "/user/" + api.getTokenUserId() + "/library/" + bookId;
            req = new CustomerInfoUpdateRequest(url, api);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }

        return req;
    }

    /**
     * Version 2 builds a LibraryDetailRequest and version 3 a CustomerInfoRequest over the same
     * library item URL.
     */
    public SpringAndroidSpiceRequest<ApiResult> getLibraryDetail(final ApiClient api, final int bookId, final int version) {
        SpringAndroidSpiceRequest<ApiResult> req = null;
        if (version == TOKEN_VERSION_2) {
            String url = getBaseUrl() + "app/" + AppConfig.appCode + "/user/" + api.getUserId() + "/library/" + bookId;
            req = new LibraryDetailRequest(url, AppConfig.appCode, api.getAccessToken(), TOKEN_VERSION_2);
        } else if (version == TOKEN_VERSION_3) {
            String url = getBaseUrl() + "app/" + AppConfigHolder.getConfig().getAppId() + "/user/" + api.getTokenUserId() + "/library/" + bookId;
            req = new CustomerInfoRequest(url, api);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }

        return req;
    }

    /**
     * Uses the same four-way routing as getChapters. The two catalogue branches go through
     * getDownloadMp4, which ignores version, and only the final fallback uses it.
     */
    public SpringAndroidSpiceRequest<AuthorInfoResponse> getDownloadSource(final ApiClient api, final int bookId, final int version) {
        SpringAndroidSpiceRequest<AuthorInfoResponse> req = null;
        if (AppConfig.isOffline()) {
            req = getLocalDownload(bookId);
        } else if (AppConfigHolder.getConfig().getAppName().equals(AppConfig.appCode)) {
            req = getDownloadMp4(AppConfig.appCode, api, bookId, version);
        } else if (LibrarySyncHelper.checkLibraryFlag(null, 2) == 0) {
            req = getDownloadMp4("AIS_102", api, bookId, version);
        } else {
            req = getDownload(AppConfig.appCode, api, bookId, version);
        }
        return req;
    }

    /**
     * As in getLocalChapters, the session user id must parse as an int.
     */
    public SpringAndroidSpiceRequest<AuthorInfoResponse> getLocalDownload(int bookId) {
        return LocalLibraryStore.getInstance().getDownloads(
                Integer.parseInt(AuthManager.getInstance().getSession().getUser().getId()), bookId);
    }

    /**
     * Always uses RequestFactory's base and token version 2, e.g. appCode "AIS_102" and bookId 5
     * give <base>app/AIS_102/audio/5/download/mp4.
     */
    private SpringAndroidSpiceRequest<AuthorInfoResponse> getDownloadMp4(final String appCode, final ApiClient api, final int bookId, final int version) {
        String url = RequestFactory.getBaseUrl() + "app/" + appCode + "/audio/" + bookId + "/download/mp4";
        SpringAndroidSpiceRequest<AuthorInfoResponse> req = new DownloadRequest(url, appCode, api.getAccessToken(), TOKEN_VERSION_2);
        return req;
    }

    /**
     * Version 2 puts the caller's appCode in the path, while version 3 uses the configured app id
     * instead.
     */
    public SpringAndroidSpiceRequest<AuthorInfoResponse> getDownload(final String appCode, final ApiClient api, final int bookId, final int version) {
        SpringAndroidSpiceRequest<AuthorInfoResponse> req = null;
        if (version == TOKEN_VERSION_2) {
            String url = getBaseUrl() + "app/" + appCode + "/user/" + api.getUserId() + "/library/" + bookId + "/download";
            req = new DownloadRequest(url, appCode, api.getAccessToken(), TOKEN_VERSION_2);
        } else if (version == TOKEN_VERSION_3) {
            String url = getBaseUrl() + "app/" + AppConfigHolder.getConfig().getAppId() + "/user/" + api.getTokenUserId() + "/library/" + bookId + "/download";
            req = new DownloadTokenRequest(url, api);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }
        return req;
    }

    /**
     * Both variants POST with an empty body to a getfree URL.
     */
    public SpringAndroidSpiceRequest<BooleanValueResponse> getFreeItem(final ApiClient api, final String bookId, final int version) {
        String url = null;
        SpringAndroidSpiceRequest<BooleanValueResponse> req = null;

        if (version == TOKEN_VERSION_2) {
            url = getBaseUrl() + "app/" + AppConfig.appCode + "/user/" + api.getUserId() + "/getfree/" + bookId;
            req = new BaseRestService<BooleanValueResponse>(url, BooleanValueResponse.class, AppConfig.appCode) {

                @Override
                public BooleanValueResponse loadDataFromNetwork() throws Exception {
                    return fetchFreeItem();
                }

                public BooleanValueResponse fetchFreeItem() throws Exception {
                    // The token is read from api at fetch time, not at construction, so a token
                    // refreshed in between is the one sent.
                    this.setAuthorzieToken(api.getAccessToken());
                    this.setTokenVersion(TOKEN_VERSION_2);
                    BooleanValueResponse response = getCustomHeaderRest().postForObject(this.getUrl(),
                            null, BooleanValueResponse.class);
                    return response;
                };
            };

        } else {
            if (version == TOKEN_VERSION_3) {
                // Version 3 builds the path from the configured app id and the token user id.
                url = getBaseUrl() + "app/" + AppConfigHolder.getConfig().getAppId() + "/user/" + api.getTokenUserId() + "/getfree/" + bookId;
            } else {
                new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
            }
            // Receives the ApiClient itself and posts through getAuthorRest rather than setting a
            // token by hand.
            req = new AuthorizedRequest<BooleanValueResponse>(BooleanValueResponse.class, url, api) {

                @Override
                public BooleanValueResponse loadDataFromNetwork() throws Exception {
                    return fetchFreeItem();
                }

                public BooleanValueResponse fetchFreeItem() throws Exception {
                    return getAuthorRest().postForObject(this.getUrl(), null, BooleanValueResponse.class);
                };
            };

        }
        return req;
    }

    // WISHLIST
    public SpringAndroidSpiceRequest<ApiResult> deleteFromWishlistByPath(String authorToken, int appId, int userId, String appCode, String path) {
        // The wish id is the last "/" segment of path, e.g. "/app/x/audio/31" gives 31; a
        // non-numeric tail throws NumberFormatException before any request is built.
        String wishId = path.split("/")[path.split("/").length - 1];
        return deleteFromWishlist(authorToken, appId, userId, appCode, Integer.parseInt(wishId));
    }

    public SpringAndroidSpiceRequest<ApiResult> deleteFromWishlist(String authorToken, int appId, int userId, String appCode, int wishId) {
        // The path uses the appCode argument, while the request is constructed with
        // AppConfig.appCode, the caller's token and the numeric appId.
        String url = getBaseUrl() + "app/" + appCode + "/user/" + userId + "/wishlist/delete/" + wishId;
        return new WishlistDeleteRequest(url, AppConfig.appCode, authorToken, appId);
    }


    public SpringAndroidSpiceRequest<BooleanValueResponse> getWishlistStatusByPath(String authorToken, int appId, int userId, String appCode, String path) {
        // Same path parsing as deleteFromWishlistByPath.
        String wishId = path.split("/")[path.split("/").length - 1];
        return getWishlistStatus(authorToken, appId, userId, appCode, Integer.parseInt(wishId));
    }

    public SpringAndroidSpiceRequest<BooleanValueResponse> getWishlistStatus(String authorToken, int appId, int userId, String appCode, int wishId) {
        String url = getBaseUrl() + "app/" + appCode + "/user/" + userId + "/wishlist/status/" + wishId;
        return new WishlistStatusRequest(url, AppConfig.appCode, authorToken, appId);
    }

    public SpringAndroidSpiceRequest<BooleanValueResponse> addToWishlistByPath(String authorToken, int appId, int userId, String appCode, String path) {
        // Same path parsing as deleteFromWishlistByPath.
        String wishId = path.split("/")[path.split("/").length - 1];
        return addToWishlist(authorToken, appId, userId, appCode, Integer.parseInt(wishId));
    }

    public SpringAndroidSpiceRequest<BooleanValueResponse> addToWishlist(String authorToken, int appId, int userId, String appCode, int wishId) {
        String url = getBaseUrl() + "app/" + appCode + "/user/" + userId + "/wishlist/add/" + wishId;
        return new WishlistAddRequest(url, AppConfig.appCode, authorToken, appId);
    }

    public SpringAndroidSpiceRequest<AudioBookInfoList> getWishlist(String authorToken, int appId, int userId, String appCode, boolean hideMature) {
        String url = getBaseUrl() + "app/" + appCode + "/user/" + userId + "/wishlist";
        // hideMature is handed to WishlistRequest rather than added to the URL here.
        return new WishlistRequest(url, AppConfig.appCode, authorToken, appId, hideMature);
    }


    // WISHLIST

    public SpringAndroidSpiceRequest<BooleanValueResponse> requestCanPurchase(final ApiClient api, final String appCode, final String bookId, final int version) {
        // Unlike the other library URLs this one has no app segment, e.g. user 9 and book "15"
        // give <base>user/9/canpurchase/15. The check is a GET with token version 2, and the token
        // is read from api when fetched.
        String url = getBaseUrl() + "user/" + api.getUserId() + "/canpurchase/" + bookId;
        BaseRestService<BooleanValueResponse> req = new BaseRestService<BooleanValueResponse>(url, BooleanValueResponse.class, AppConfig.appCode) {
            @Override
            public BooleanValueResponse loadDataFromNetwork() throws Exception {
                return fetchCanPurchase();
            }

            public BooleanValueResponse fetchCanPurchase() throws Exception {
                this.setAuthorzieToken(api.getAccessToken());
                this.setTokenVersion(TOKEN_VERSION_2);
                BooleanValueResponse response = getCustomHeaderRest().getForObject(this.getUrl(), BooleanValueResponse.class);
                return response;
            };
        };
        return req;
    }

    public SpringAndroidSpiceRequest<CountResponse> getRevision(final ApiClient api, final int bookId) {
        // Built with the version-2 style path (numeric user id, AppConfig.appCode) but handed the
        // ApiClient.
        String url = getBaseUrl() + "app/" + AppConfig.appCode + "/user/" + api.getUserId() + "/library/" + bookId + "/revision";
        return new AuthorInfoRequest(url, api);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> syncLibrary(final int userId, final List<ShelfItemRequest> shelfItems) {
        // The user id comes from the caller and no token or ApiClient is passed; the shelf items
        // go to ShelfUpdateLoader as given.
        String url = getBaseUrl() + "app/" + AppConfig.appCode + "/user/" + userId + "/sync";
        return new ShelfUpdateLoader(url, AppConfig.appCode, shelfItems);
    }

}
