/*
 * Builds, without sending, the RoboSpice requests for the user library service: library lists,
 * restore and delete, device sync, collections, bookmark and last-page sync, SkillLane courses,
 * and a few account and shelf calls. Most methods join the base from
 * ApiUrls.getUserLibraryServiceUrl() to path pieces that have no leading slash, so that base needs
 * its trailing "/". Each method then hands the URL to a dedicated request class that does the HTTP
 * work. Two path orders are in use, "user/{id}/app/{app}/…" and "app/{app}/user/{id}/…". The
 * SkillLane methods use Uri.Builder instead. requestCartStatus reads the local payment cart and
 * makes no call.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audiobook.BooleanValueInfo;
import melnevex.lib.ookbeeme.service.audiobook.BooleanValueResponse;
import melnevex.lib.ookbeeme.service.audiobook.LibraryRequestFactory;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.RemovedItemInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.RestoreAlacarteCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SubmitSyncBookMarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.SyncLibraryRequestIncludeAudioInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UpdateSyncBookmarkRequestInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueIntegerCore;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibraryRenameRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.CollectionLibrarySyncRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.ContentRevisionRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.DeleteAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.GetMagazineLibraryJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.InitSyncLibraryRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.RestoreAlacarteJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneCanPurchaseRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneChapterStreamingUrlRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLaneCourseInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SkillLanePurchaseFreeRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkDeleteRequest;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncBookmarkUpdateRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageGetInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLatestPageSubmitRequest;
import melnevex.lib.ookbeeme.service.libraryapi.request.SyncLibraryRequest;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.request.AccountData;
import melnevex.lib.ookbeeme.service.request.PasswordChangeRequest;
import melnevex.lib.ookbeeme.service.request.TestUserResponse;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.preferences.LibrarySyncHelper;

/**
 * Available services for Client Library API
 */
public class ClientLibraryAPIService {

    /****************
     * API to handle library , content, revision
     *****************/


    private static final String ACTION_GET_ALL_INCLUDE_AUDIO_LIBRARY = "/library/include/audio/all";

    /**
     * Appended right after the app id, so the book list URL reads
     * "<base>user/{userId}/app/{appId}/library/book".
     */
    private static final String ACTION_GET_BOOK_LIBRARY = "/library/book";

    /**
     * Has the same path shape as the book list, with only the last segment changed.
     */
    private static final String ACTION_GET_MAGAZINE_LIBRARY = "/library/magazine";

    /**
     * Path of the list fetched by requestGetDeleteItem, which is parsed into the same model as the
     * other library lists.
     */
    private static final String ACTION_GET_DELETE_ITEM = "/library/remove";

    /**
     * The list, restore and delete methods join it with "/" and then either a library type or a
     * content id.
     */
    private static final String ACTION_LIBRARY = "/library";

    /**
     * Has no leading slash because it always follows the base URL directly, and the base supplies
     * the separator.
     */
    private static final String PATH_USR = "user/";

    /**
     * Used both right after the base URL and after "user/{id}/", where the caller has already
     * added the "/".
     */
    private static final String ACTION_APP = "app/";

    //UserSupport
    private static final String ACTION_CHECK_USER_TEST = "/flags";

    /**
     * Built once in the constructor and handed out by getGreelaneFactory, so every caller shares
     * this one factory and its base URL.
     */
    private GreelaneAlacarteRequestFactory greelaneFactory;


    /**
     * Read on every call and not cached, so each request uses whatever ApiUrls returns at the
     * moment the request is built.
     */
    private String getUrlapiPath() {
        return ApiUrls.getUserLibraryServiceUrl();

    }


    public ClientLibraryAPIService() {
        // Points the factory at the library service URL; without setUrl the factory would fall
        // back to ApiUrls.getUserServiceUrl().
        greelaneFactory = new GreelaneAlacarteRequestFactory();
        greelaneFactory.setUrl(getUrlapiPath());
    }


    public SpringAndroidSpiceRequest<TestUserResponse> requestCheckIsUserTest(final String userId, final String appId, final String accessToken){
        // Builds "<base>user/{userId}/app/{appId}/flags" and reads the reply as a
        // TestUserResponse.
        String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + ACTION_CHECK_USER_TEST;
        return new BaseRestService<TestUserResponse>(url,TestUserResponse.class,appId){
            @Override
            public TestUserResponse loadDataFromNetwork() throws Exception {
                // The token version and access token are applied inside loadDataFromNetwork, so
                // they are set each time the request runs, just before the GET.
                setTokenVersion(2);
                setAuthorzieToken(accessToken);
                return getCustomHeaderRest().getForObject(getUrl(),TestUserResponse.class);
            }
        };
    }



    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetBookLibrary(String userId, String appId
            , String accessToken) {
        // Builds "<base>user/{userId}/app/{appId}/library/book" and reuses the magazine JSON
        // request, so books also come back as GetMagazineLibraryCore.
        String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + ACTION_GET_BOOK_LIBRARY;
        return new GetMagazineLibraryJsonRequest(url, appId, accessToken);

    }


    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetMagazineLibrary(String userId, String appId
            , String accessToken) {
        // Same as the book list except for the final "/library/magazine" segment.
        String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + ACTION_GET_MAGAZINE_LIBRARY;
        return new GetMagazineLibraryJsonRequest(url, appId, accessToken);
    }

    /**
     * The signed-in user's library of one type ("all" gives every item, not the include-audio
     * variant): "<base>user/{userId}/app/{appId}/library/all".
     */
    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetAllLibrary(String appId, String libraryType
            , String accessToken) {
        // The user id comes from the current session rather than a parameter, and libraryType
        // becomes the last segment. For example, "magazine" gives
        // "<base>user/{sessionUserId}/app/{appId}/library/magazine".
        String url = getUrlapiPath() + PATH_USR + ServiceLocator.getInstance().getSession().getUserId() + "/" + ACTION_APP + appId + ACTION_LIBRARY + "/" + libraryType;
        return new GetMagazineLibraryJsonRequest(url, appId, accessToken);

    }

    public SpringAndroidSpiceRequest<RestoreAlacarteCore> requestRestoreItem(String contentId, String userId, String appId
            , String accessToken) {
        // Restore and delete build the same URL,
        // "<base>app/{appId}/user/{userId}/library/{contentId}". Only the request class differs.
        final String reqUrl = getUrlapiPath() + ACTION_APP + appId + "/" + "user/" + userId + ACTION_LIBRARY + "/" + contentId;
        return new RestoreAlacarteJsonRequest(reqUrl, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<RestoreAlacarteCore> requestDeleteItem(String contentId, String userId, String appId
            , String accessToken) {
        // Same URL as requestRestoreItem; DeleteAlacarteJsonRequest decides what is sent to it.
        final String reqUrl = getUrlapiPath() + ACTION_APP + appId + "/" + "user/" + userId + ACTION_LIBRARY + "/" + contentId;
        return new DeleteAlacarteJsonRequest(reqUrl, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<GetMagazineLibraryCore> requestGetDeleteItem(String userId, String appId
            , String accessToken) {
        // Fetches "<base>user/{userId}/app/{appId}/library/remove" and parses the reply like the
        // other library lists.
        String url = getUrlapiPath() + PATH_USR + userId + "/" + ACTION_APP + appId + ACTION_GET_DELETE_ITEM;
        return new GetMagazineLibraryJsonRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestInitSyncLibrary(String appId, int userId, List<RemovedItemInfo> updateInfo) {
        // The sync calls take an int user id and no access token. For example, userId 42 and appId
        // "7" give "<base>app/7/user/42/initsync". The list is passed to the request unchanged.
        final String url = getUrlapiPath() + ACTION_APP + appId
                + "/" + "user/" + userId + "/initsync";
        return new InitSyncLibraryRequest(url, appId, updateInfo);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSyncLibrary(String appId, int userId, List<SyncLibraryRequestIncludeAudioInfo> updateInfo) {
        // Builds "<base>app/{appId}/user/{userId}/sync/library"; SyncLibraryRequest receives the
        // update list as given.
        final String url = getUrlapiPath() + ACTION_APP + appId
                + "/" + "user/" + userId + "/sync/library";
        return new SyncLibraryRequest(url, appId, updateInfo);
    }

    public SpringAndroidSpiceRequest<ValueIntegerCore> requestContentRevision(String appId, int userId, String contentId) {
        // Returns an integer for one content item, read from
        // ".../user/{userId}/content/revision/{contentId}".
        final String url = getUrlapiPath() + ACTION_APP + appId
                + "/" + "user/" + userId + "/content/revision/" + contentId;
        return new ContentRevisionRequest(url, appId);
    }

    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestGetCollectionLibrary(int userId, String appId, String accessToken) {
        // Uses the literal "/app/" instead of ACTION_APP but keeps the "user/{id}/app/{app}"
        // order. For example, userId 42 and appId "7" give "<base>user/42/app/7/collection".
        final String url = getUrlapiPath() + "user/" + userId + "/app/" + appId + "/collection";
        return new CollectionLibraryGetInfoRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<CollectionLibraryCore> requestSyncCollectionLibrary(int userId, String appId, String accessToken, List<UserMatchingLibraryInfo> updateInfo) {
        // The sync reply is a full CollectionLibraryCore, the same type the get call returns.
        final String url = getUrlapiPath() + "user/" + userId + "/app/" + appId + "/collection/sync";
        return new CollectionLibrarySyncRequest(url, appId, accessToken, updateInfo);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestRenameCollection(int userId, String appId, String accessToken, List<UserMatchingLibraryInfo> updateInfo) {
        // Unlike the collection sync, the rename sync returns only a boolean value.
        final String url = getUrlapiPath() + "user/" + userId + "/app/" + appId + "/collection/rename/sync";
        return new CollectionLibraryRenameRequest(url, appId, accessToken, updateInfo);
    }

    public SpringAndroidSpiceRequest<UserSyncBookMarkCore> requestGetSyncBookmarkInfo(String appId, int userId, String accessToken, String contentId) {
        // Bookmark calls share the prefix "<base>app/{appId}/user/{userId}/usersync/bookmark/".
        // Get, submit ("/sync") and update ("/update") all key on contentId.
        final String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + contentId;
        return new SyncBookmarkGetInfoRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestSubmitSyncBookmark(String appId, int userId, String accessToken, String contentId, SubmitSyncBookMarkRequestInfo info) {
        final String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + contentId + "/sync";
        return new SyncBookmarkSubmitRequest(url, appId, accessToken, info);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestUpdateSyncBookmark(String appId, int userId, String accessToken, String contentId, UpdateSyncBookmarkRequestInfo info) {
        final String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + contentId + "/update";
        return new SyncBookmarkUpdateRequest(url, appId, accessToken, info);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestDeleteSyncBookmark(String appId, int userId, String accessToken, int bookId) {
        // Delete places the int bookId where the other bookmark calls place contentId, so it
        // targets ".../usersync/bookmark/{bookId}".
        final String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/bookmark/" + bookId;
        return new SyncBookmarkDeleteRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<UserSyncLastPageCore> requestGetSyncLatestPage(String appId, int userId, String accessToken, String contentId) {
        // Reads the stored position for one content item from
        // ".../usersync/lastestpage/{contentId}".
        final String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/lastestpage/" + contentId;
        return new SyncLatestPageGetInfoRequest(url, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<ApiResult> requestSubmitSyncLatestPage(String appId, int userId, String accessToken, String contentId
            , String chapterId, int page) {
        // All position data is carried in the path. For example, contentId "c1", chapterId "3" and
        // page 12 give ".../usersync/lastestpage/c1/3/page/12".
        final String url = getUrlapiPath() + ACTION_APP + appId + "/user/" + userId + "/usersync/lastestpage/" + contentId + "/" + chapterId + "/page/" + page;
        return new SyncLatestPageSubmitRequest(url, appId, accessToken);
    }

    //API for SkillLane
    public SpringAndroidSpiceRequest<SkillLaneCourseResult> requestSkillLaneCourse(String appId, String courseId, int userId) {
        // Uri.Builder adds the "/" between segments and percent-encodes each one, so a courseId
        // containing spaces or slashes stays one segment. For example, appId "7", userId 42 and
        // courseId "abc" end in ".../app/7/user/42/skilllane/course/abc".
        String url = Uri.parse(getUrlapiPath()).buildUpon()
                .appendPath("app").appendPath(appId)
                .appendPath("user").appendPath(String.valueOf(userId))
                .appendPath("skilllane").appendPath("course")
                .appendPath(courseId)
                .build().toString();

        // Starts as false. LibrarySyncHelper decides only when AppConfigHolder holds user info, so
        // isSyncEnabled is never called with null.
        boolean isSyncEnabled = false;

        if (AppConfigHolder.getInstance().getUserInfo() != null) {
            isSyncEnabled = LibrarySyncHelper.isSyncEnabled(AppConfigHolder.getInstance().getUserInfo());
        }

        return new SkillLaneCourseInfoRequest(url, appId, isSyncEnabled);
    }

    public SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> requestSkillLaneStreamingUrl(String appId, String courseId, int chapterId, int userId) {
        // Same prefix as the course request, plus "chapter/{chapterId}", with the int written in
        // decimal.
        String url = Uri.parse(getUrlapiPath()).buildUpon()
                .appendPath("app").appendPath(appId)
                .appendPath("user").appendPath(String.valueOf(userId))
                .appendPath("skilllane").appendPath("course")
                .appendPath(courseId).appendPath("chapter")
                .appendPath(String.valueOf(chapterId))
                .build().toString();

        // Uses the same sync check as requestSkillLaneCourse, and the same false default when no
        // user info is held.
        boolean isSyncEnabled = false;
        if (AppConfigHolder.getInstance().getUserInfo() != null) {
            isSyncEnabled = LibrarySyncHelper.isSyncEnabled(AppConfigHolder.getInstance().getUserInfo());
        }

        return new SkillLaneChapterStreamingUrlRequest(url, appId, isSyncEnabled);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> requestCanPurchaseSkillLane(String appId, int userId, String courseId) {
        // Builds ".../skilllane/course/{courseId}/canpurchase"; the boolean value in the reply is
        // the answer. No sync flag is passed here.
        String url = Uri.parse(getUrlapiPath()).buildUpon()
                .appendPath("app").appendPath(appId)
                .appendPath("user").appendPath(String.valueOf(userId))
                .appendPath("skilllane").appendPath("course").appendPath(courseId)
                .appendPath("canpurchase")
                .build().toString();

        return new SkillLaneCanPurchaseRequest(url, appId);
    }

    /**
     * Purchase skill lane product that not need any payment
     */
    public SpringAndroidSpiceRequest<ApiResult> purchaseSkilllaneFreeProduct(String appId, int userId, String courseId) {
        // Builds ".../skilllane/course/{courseId}/redeem/free" and passes it to
        // SkillLanePurchaseFreeRequest with the app id.
        String url = Uri.parse(getUrlapiPath()).buildUpon()
                .appendPath("app").appendPath(appId)
                .appendPath("user")
                .appendPath(String.valueOf(userId))
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(courseId)
                .appendPath("redeem")
                .appendPath("free")
                .build().toString();
        return new SkillLanePurchaseFreeRequest(url, appId);
    }


    /**
     * The account service checks the old password before it takes the new one. The request is
     * sent with the current session's access token.
     */
    public SpringAndroidSpiceRequest<ApiResult> changePassword(String userId, String appId, String oldPassword, String newPassword) {
        // Uses the account detail base, not the library base, and puts userId after a fixed
        // "melnevex/" segment. The token is read from the session when the request is built.
        String url = ApiUrls.getAccountDetailUrl() + "melnevex/" + userId + "/security/password";
        return new PasswordChangeRequest(url, ServiceLocator.getInstance().getSession().getApiClient().getAccessToken(), oldPassword, newPassword);
    }

    /**
     * Puts a free (or earlier owned) audio item on the user's shelf, e.g.
     * "<base>user/42/app/7/shelf/audio/3001"; data.value is true once it is there. The channel is
     * not sent.
     */
    public SpringAndroidSpiceRequest<BooleanValueResponse> requestAddToLibrary(AccountData profile, String linkId, int channel) {
        // The app code from AppConfig replaces a caller-supplied app id, and the user id comes
        // from the profile.
        String url = getUrlapiPath() + PATH_USR + profile.getUserId() + "/" + ACTION_APP + AppConfig.APP_CODE + "/shelf/audio/" + linkId;
        BaseRestService<BooleanValueResponse> request = new BaseRestService<BooleanValueResponse>(url, BooleanValueResponse.class, AppConfig.APP_CODE) {
            @Override
            public BooleanValueResponse loadDataFromNetwork() throws Exception {
                // Posts a null body, so only linkId in the path identifies the item.
                return getCustomHeaderRest().postForObject(getUrl(), null, BooleanValueResponse.class);
            }
        };
        // The token is read from the session when the request is built, not when it runs. A
        // request built before a token change therefore carries the old token, unlike
        // requestCheckIsUserTest.
        request.setAuthorzieToken(ServiceLocator.getInstance().getSession().getApiClient().getAccessToken());
        return request;
    }

    /**
     * Returns the factory created in the constructor, already pointed at the library URL.
     */
    public GreelaneAlacarteRequestFactory getGreelaneFactory() {
        return greelaneFactory;
    }

    /**
     * Adds a free audiobook to the user's library.
     */
    public SpringAndroidSpiceRequest<BooleanValueResponse> addBookToLibrary(ApiClient api, String bookId, int version) {
        // Delegates to a new LibraryRequestFactory on each call; this class keeps no state for it.
        return new LibraryRequestFactory().getFreeItem(api, bookId, version);
    }

    /**
     * Whether the audiobook is in the user's cart, the one the drawer's cart entry shows. That cart
     * is kept on the device (PaymentFragment.PaymentCart), so the answer is read from it.
     */
    public SpringAndroidSpiceRequest<BooleanValueResponse> requestCartStatus(String userName, int tokenVersion, int userId, String appCode, final int audioId) {
        // loadDataFromNetwork here reads only local state. RoboSpice still runs it like any other
        // request and delivers the built response.
        return new SpringAndroidSpiceRequest<BooleanValueResponse>(BooleanValueResponse.class) {
            @Override
            public BooleanValueResponse loadDataFromNetwork() throws Exception {
                BooleanValueInfo info = new BooleanValueInfo();
                // Iterates over a copy of the cart's item list, so the loop works on a snapshot
                // and is not disturbed if the cart changes meanwhile.
                for (PaymentFragment.PaymentItem item : new ArrayList<PaymentFragment.PaymentItem>(PaymentFragment.PaymentCart.getItems())) {
                    // A match needs both the audio content type and the same id as text. For
                    // example, audioId 3001 matches an AUDIO item whose getContentId() is "3001",
                    // but not a non-audio item with that id.
                    if (item.getType() == ContentType.AUDIO.getIntValue() && String.valueOf(audioId).equals(item.getContentId())) {
                        // The loop does not stop at the first match; later matches set true again,
                        // so duplicates do not change the result. With no match, info is left as
                        // constructed.
                        info.setValue(true);
                    }
                }
                // Wrapped in a BooleanValueResponse so callers read it the same way as the
                // network-backed boolean calls.
                BooleanValueResponse response = new BooleanValueResponse();
                response.setData(info);
                return response;
            }
        };
    }
}
