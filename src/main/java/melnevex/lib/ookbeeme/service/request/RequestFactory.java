/*
 * Builds the app's network requests without sending any of them. Each public method assembles a
 * URL from a host, the path constants below and the caller's values, then wraps it in a
 * SpringAndroidSpiceRequest subclass whose loadDataFromNetwork does the call when the caller
 * executes it. Most URLs start from getBaseUrl(). Some use the fixed auth base, the payment host,
 * the account-detail host or the library service host instead. Account-bound methods put the
 * ApiClient's user id into the path and hand the ApiClient to the request object, and most user
 * paths also carry APP_SUFFIX, which is fixed when the class loads.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ApiResult;
import melnevex.lib.ookbeeme.service.AuthResponse;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.catalogapi.HeaderConfigRequest;
import melnevex.lib.ookbeeme.service.catalogapi.PromotionResponse;
import melnevex.lib.catalog.MagazineInfo2;
import evtetix.api.NonceResponse;
import melnevex.libv3.service.request.RequestManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryManageJsonRequest;
import melnevex.lib.ookbeeme.service.subscription.CorporateInfoLoader;
import melnevex.lib.ookbeeme.service.subscription.CorporateInfoResponse;
import melnevex.lib.ookbeeme.service.account.DeviceRegistrationLoader;
import melnevex.lib.ookbeeme.service.magazine.LibraryCoreRequest;
import melnevex.lib.ookbeeme.service.magazine.MagazineInfoRequest;
import melnevex.lib.ookbeeme.service.magazine.MagazineSubscriptionResponse;
import melnevex.lib.ookbeeme.service.magazine.SkipAddingIssuesRequest;
import melnevex.lib.ookbeeme.service.reward.FacebookShareRequest;
import melnevex.lib.ookbeeme.service.reward.FacebookShareResponse;
import melnevex.lib.ookbeeme.service.reward.RedeemMsisdnRequest;
import melnevex.lib.ookbeeme.service.reward.RedeemMsisdnResponse;
import melnevex.lib.ookbeeme.service.reward.RedeemStatusRequest;
import melnevex.lib.ookbeeme.service.reward.RedeemStatusResponse;
import melnevex.lib.ookbeeme.service.reward.RedeemVoucherRequest;
import melnevex.lib.ookbeeme.service.reward.TimeSpentRequest;
import melnevex.lib.ookbeeme.service.request.offer.TrialStartRequest;
import melnevex.lib.ookbeeme.service.reward.TrialStatusRequest;
import melnevex.lib.ookbeeme.service.reward.TrialStatusResponse;
import melnevex.lib.ookbeeme.service.subscription2.PlanListResponse;
import melnevex.lib.ookbeeme.service.subscription2.PurchaseEligibilityRequest;
import melnevex.lib.ookbeeme.service.subscription2.PurchaseEligibilityResponse;
import melnevex.lib.ookbeeme.service.subscription2.ReferralCodeRequest;
import melnevex.lib.ookbeeme.service.subscription2.ReferralCodeResponse;
import melnevex.lib.ookbeeme.service.subscription2.SubscriptionPlanRequest;
import melnevex.lib.ookbeeme.service.subscription2.SubscriptionPlanResponse;
import melnevex.lib.ookbeeme.service.redemption.FacebookRedeemLoader;
import melnevex.lib.ookbeeme.service.redemption.RedeemLoader;
import melnevex.lib.ookbeeme.service.redemption.RedeemOutcomeResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemWithCodeLoader;
import melnevex.lib.ookbeeme.service.redemption.RedemptionCheckLoader;
import melnevex.lib.ookbeeme.service.redemption.RedemptionCheckResponse;
import melnevex.lib.ookbeeme.service.redemption.RedemptionStatusLoader;
import melnevex.lib.ookbeeme.service.redemption.RedemptionStatusResponse;
import melnevex.lib.ookbeeme.service.collection.ResultListDataLoader;
import melnevex.lib.ookbeeme.service.collection.ResultListDataResponse;
import melnevex.lib.ookbeeme.service.collection.ResultPageLoader;
import melnevex.lib.ookbeeme.service.collection.ResultPageResponse;
import melnevex.lib.ookbeeme.service.packages.PackageRequest;
import melnevex.lib.ookbeeme.service.packages.PackageResponse;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * Holds one RequestManager set up with the user service base URL. The factory methods build their
 * URLs from getBaseUrl() and constants rather than from this client, so they can be called without
 * using it.
 */
public class RequestFactory {


    /**
     * Root for magazine and other non-shelf library items. Used both alone and as the prefix of
     * the magazine subscription paths.
     */
    private static final String LIBRARY_PATH = "/library";
    /**
     * Root for books and audio. manageLibraryItem and getLibrary add a "/books" or "/audio"
     * segment after it.
     */
    private static final String SHELF_PATH = "/shelf";
    private static final String MAGAZINE_SUBSCRIPTION_PATH = "/magazine/subscription";
    private static final String PERMISSION_PATH = "/permission";

    private static final String AUTHORIZED_DEVICES_PATH = "/authorizeddevices";
    private static final String REDEEM_PATH = "/redeem";
    private static final String OTP_SMS_PATH = "/otpsms";
    private static final String SEND_PATH = "/send";
    private static final String IS_PAID_PATH = "/isPaid";
    /**
     * Has no leading slash because registerPush adds the "/" itself after the device segment.
     */
    private static final String REGISTER_PUSH_PATH = "registerpush";
    /**
     * Ends with "product=" so the product code can be appended directly as the query value.
     */
    private static final String CAN_PURCHASE_PATH = "/canPurchase?product=";
    /**
     * Ends with "referralCode=" so canUseReferralCode can append its value directly.
     */
    private static final String CAN_USE_REFERRAL_PATH = "/canusereferralcode?referralCode=";
    private static final String PLANS_PATH = "/plans";

    /**
     * Has no leading slash, like the other segments appended straight to getBaseUrl(). The base
     * URL must therefore end with "/" for these URLs to come out well formed.
     */
    private static final String MELNEVEX_USER_PATH = "meauth/melnevex/user/";
    private static final String REGISTER_PATH = "/register";
    private static final String BOOK_PREFIX = "book/";
    private static final String MAGAZINE_ISSUE_PREFIX = "magazineissue/";
    private static final String PAGES_PATH = "/pages";
    private static final String DOWNLOAD_PDF_PATH = "/download/pdf";
    /**
     * Ends with "id=" so getPageUrls and getPageUrlsById can append a single page, a range or an
     * id directly.
     */
    private static final String PAGE_PDF_URLS_PATH = "/content/page/pdf/urls?id=";
    /**
     * The id query is already part of the constant, so getXmlMetaUrls appends nothing after it.
     */
    private static final String META_XML_URLS_PATH = "/content/meta/xml/urls?id=0";
    private static final String CONTENT_PATH = "/content/";
    private static final String DOWNLOAD_EPUB_PATH = "/download/epub";
    private static final String RESET_PASSWORD_PATH = "resetpassword";
    private static final String ASSET_PREFIX = "asset/";
    private static final String URLS_ID_QUERY = "/urls?id=";

    public static final String TRIAL_1D_FB_INVITE = "trial-1d-fb-invite";
    private static final String TRIAL_PATH = "trial";

    private static final String TRIAL_START_PATH = "trial/start";
    private static final String TRIAL_PAUSE_PATH = "trial/pause";


    private static final String CLAIM_PATH = "claim";
    private static final String OFFER_PATH = "offer";
    /**
     * Offer code used as a path segment by claimFacebookOffer, claimShareOffer and getOffer.
     */
    private static final String FACEBOOK_SHARE_OFFER_CODE = "FacebookShare5d-v7yZLW";
    /**
     * Code shared by getFgfRedeemStatus, which puts it in the status query, and redeemFgf, which
     * hands it to RedeemLoader.
     */
    private static final String FGF_OFFER_CODE = "FGF2014-k5j64ef4";

    private static final String REFERRAL_PATH = "/referral";
    private static final String REWARDS_PATH = "/rewards";
    private static final String TRANSACTIONS_PATH = "transactions";
    private static final String TRIAL_10D_STATUS_QUERY = "status?code=trial-10d";
    /**
     * Ends with "code=" so a redemption code can be appended as the query value.
     */
    private static final String REDEEM_STATUS_PATH = "/redeem/status?code=";
    /**
     * Starts with "&" because it is always appended after the code query value.
     */
    private static final String REDEMPTION_METHOD_QUERY = "&redemptionMethod=0";

    private static final String LIBRARY_BOOK_PATH = "/library/book";
    private static final String LIBRARY_MAGAZINE_PATH = "/library/magazine";
    private static final String LIBRARY_ALL_PATH = "/library/all";
    private static final String LIBRARY_REMOVE_PATH = "/library/remove";
    private static final String FLAGS_PATH = "/flags";
    private static final String USER_INFO_PATH = "/userInfo";

    private static final String PERMISSIONS_PATH = "/permissions";

    /**
     * Used with String.format: %d takes the integer user id and %s takes the app code. The user id
     * must therefore be an integer type, or format throws.
     */
    private static final String SUBSCRIPTION_FORMAT = "user/%d/app/%s/subscription";


    public static final String TICKET_0D_FB_INVITE = "ticket-0d-fb-invite";
    public static final String TRIAL_5D_FB = "trial-5d-fb";
    public static final String TRIAL_7D_PREM_FB = "trial-7d-prem.disney-fb";

    public static final String TRIAL_15D_FB = "trial-15d-fb";
    /**
     * Used by getTrialRedeemStatus as the code in the redeem status query.
     */
    public static final String TRIAL_10D = "trial-10d";


    public static final String PARTNER_ID = "11431500191905";

    public static final String APP_CODE_OB = "ob";
    public static final String APP_CODE_AU = "au";
    private static final String AUTH_BASE_URL = "https://auth.api.example/";
    private static final String ACCESS_TOKEN_PATH = "meauth/accesstoken/";
    private static final String REFRESH_PATH = "refresh";
    private static final String NONCE_PATH = "meauth/nonce/";
    private static final String NEXT_PATH = "next";
    private static final String MELNEVEX_AUTH_PATH = "meauth/melnevex/";
    private static final String AUTHORIZE_PATH = "authorize";
    private static final String FACEBOOK_AUTHORIZE_PATH = "meauth/facebook/authorize";
    private static final String FACEBOOK_CONNECT_PATH = "meauth/facebook/connect";
    private static final String FACEBOOK_DISCONNECT_PATH = "meauth/facebook/disconnect";
    private static final String SAMSUNG_AUTHORIZE_PATH = "meauth/samsung/authorize";
    private static final String SAMSUNG_CONNECT_PATH = "meauth/samsung/connect";
    private static final String SAMSUNG_DISCONNECT_PATH = "meauth/samsung/disconnect";
    private static final String VALIDATE_PATH = "/validate";
    private static final String USER_PATH = "user/";
    /**
     * Static, so the app code is read once when the class is initialised. AppConfigHolder must
     * therefore have its app code set before anything touches RequestFactory, and later changes to
     * the app code are not reflected here. With app code "ob" this is "/app/ob".
     */
    private static final String APP_SUFFIX = "/app/" + AppConfigHolder.getInstance().getAppCode();

    /**
     * Has no leading slash. It is appended either after getBaseUrl() or after a user id plus an
     * explicit "/".
     */
    private static final String APP_PATH = "app/";

    /**
     * Created in the constructor and exposed through getClient. Each RequestFactory instance has
     * its own manager.
     */
    private RequestManager client;

    /**
     * Sets the manager's base URL from getBaseUrl() once, at construction. If the user service URL
     * changes later, this client keeps the old one, while the factory methods pick up the new one
     * on each call.
     */
    public RequestFactory() {
        client = new RequestManager();
        client.setBaseUrl(getBaseUrl());
    }

    public RequestManager getClient() {
        return client;
    }

    /**
     * Called by nearly every factory method, so the host is looked up each time a URL is built and
     * is not cached in this class.
     */
    public static String getBaseUrl() {
        return ApiUrls.getUserServiceUrl();
    }


    /**
     * The URL comes out as base + "user/<userId>/app/<appCode>/flags". The app code here is the
     * parameter, not APP_SUFFIX.
     */
    public SpringAndroidSpiceRequest<FlagsResponse> loadFlags(final String userId, final String appCode, final ApiClient account) {

        return new AuthorizedRequest<FlagsResponse>(FlagsResponse.class,
                getBaseUrl() + USER_PATH + userId + "/" + APP_PATH + appCode + FLAGS_PATH, account) {
            @Override
            public FlagsResponse loadDataFromNetwork() throws Exception {
                // getAuthorRest() comes from AuthorizedRequest and was given the account in the
                // constructor call above. The response is read from getUrl(), which is the URL
                // passed to that constructor.
                RestHttpWrapper rest = getAuthorRest();
                FlagsResponse response = rest.getForObject(getUrl(), FlagsResponse.class);
                return response;
            }
        };
    }

    /**
     * Unlike loadFlags, the user id is read from the account, so account must not be null.
     */
    public SpringAndroidSpiceRequest<UserInfoResponse> getUserInfo(final ApiClient account, final String appCode)
    {
        return new AuthorizedRequest<UserInfoResponse>(UserInfoResponse.class,
                getBaseUrl() + USER_PATH + account.getUserId() + "/" + APP_PATH + appCode + USER_INFO_PATH, account) {
            @Override
            public UserInfoResponse loadDataFromNetwork() throws Exception {
                RestHttpWrapper rest = getAuthorRest();
                UserInfoResponse response = rest.getForObject(getUrl(), UserInfoResponse.class);
                return response;
            }
        };
    }

    /**
     * Posts the token as form fields. The device id gets the same "deva/" prefix that
     * authorizeMelnevex and registerPush use, so keep the three in step.
     */
    public SpringAndroidSpiceRequest<AccessTokenResponse> authorizeAccessToken(final String accessToken) {

        // The URL is base + "authorize", with no user segment. The token travels in the body, not
        // in the path.
        return new NetworkDataLoader<AccessTokenResponse>(getBaseUrl() + AUTHORIZE_PATH, AccessTokenResponse.class) {

            @Override
            public AccessTokenResponse loadDataFromNetwork() throws Exception {
                // The form fields are built inside loadDataFromNetwork. AppConfig.deviceId and the
                // app code are therefore read when the request runs, not when this factory method
                // is called.
                Map<String, String> formData = new HashMap<String, String>();
                formData.put("accessToken", accessToken);
                formData.put("deviceId", "deva/" + AppConfig.deviceId);
                formData.put("appCode", AppConfigHolder.getInstance().getAppCode());
                return getCustomHeaderRest().postForObject(getUrl(), formData, AccessTokenResponse.class);
            }
        };
    }

    /**
     * Builds base + "user/<userId>" + APP_SUFFIX + "/isPaid". The userId string and the account
     * are passed separately, so they are not checked against each other.
     */
    public SpringAndroidSpiceRequest<PaidStatusResponse> checkPaid(String userId, ApiClient acc) {

        return new PaidStatusRequest(getBaseUrl() + USER_PATH + userId +
                APP_SUFFIX + IS_PAID_PATH, acc);

    }

    public SpringAndroidSpiceRequest<PurchaseResponse> submitPurchaseForUser(ApiClient acc, String purchaseToken,
                                                       String signature, String productCode) {

        // getUserId() yields a number, turned into a string for the path, e.g. 42 gives
        // ".../me/42/submitpurchase".
        String userId = String.valueOf(acc.getUserId());

        // APP_SUFFIX starts with "/", so the payment URL is joined to it with nothing in between.
        return new PurchaseRequest(ApiUrls.getPaymentUrl() + APP_SUFFIX + "/me/" + userId +
                "/submitpurchase", purchaseToken, signature, acc, productCode);
    }

    /**
     * The Melnevex id is read from the current session rather than passed in, so a session holding
     * an account is needed. The account and product code are handed over as null.
     */
    public SpringAndroidSpiceRequest<PurchaseResponse> submitVendorPurchase(String purchaseToken,
                                                      String signature, String vendorCode) {

        return new PurchaseRequest(ApiUrls.getPaymentUrl() + APP_SUFFIX + "/melnevex/"
                + ServiceLocator.getInstance().getUserManager().getSession().getAccount().getMelnevexId() +
                "/submitpurchase?vendorCode=" + vendorCode, purchaseToken, signature, null, null);
    }

    /**
     * Same URL as submitVendorPurchase, plus a productcode query. productCodeField is appended
     * right after the product code with no separator, so any separator it needs must be part of
     * the value itself.
     */
    public SpringAndroidSpiceRequest<PurchaseResponse> submitProductPurchase(String purchaseToken,
                                                       String signature,
                                                       String vendorCode,
                                                       String productCode,
                                                       String productCodeField ) {

        // Like submitVendorPurchase, this reads the Melnevex id from the current session while the
        // URL is built, so a session with an account must exist at call time.
        return new PurchaseRequest(ApiUrls.getPaymentUrl() + APP_SUFFIX + "/melnevex/"
                + ServiceLocator.getInstance().getUserManager().getSession().getAccount().getMelnevexId() +
                "/submitpurchase?vendorCode=" + vendorCode +
                "&productcode="+productCode +
                productCodeField , purchaseToken, signature,null, null);
    }


    /**
     * Built on the fixed auth base constant rather than getBaseUrl(), so the configured user
     * service host does not affect this URL.
     */
    @Deprecated
    public SpringAndroidSpiceRequest<NonceResponse> getNonce() {

        return new NonceRequest(AUTH_BASE_URL + NONCE_PATH + NEXT_PATH);

    }

    /**
     * All four values are passed through unchanged to TokenRequest. The URL is base +
     * "meauth/accesstoken/refresh".
     */
    public SpringAndroidSpiceRequest<TokenResponse> refreshToken(String accessToken,
                                           String nonce,
                                           int expire, String signature) {


        return new TokenRequest(getBaseUrl() + ACCESS_TOKEN_PATH + REFRESH_PATH,
                accessToken, nonce, expire, signature);


    }

    /**
     * Uses the fixed auth base. The Melnevex id appears both in the path
     * (".../meauth/melnevex/<id>/authorize") and as a request argument.
     */
    public SpringAndroidSpiceRequest<SocialAuthResponse> authorizeMelnevex(String melnevexId,
                                                   String userName, String password,
                                                   String deviceId,
                                                   String appCode,
                                                   String developerKey,
                                                   String clientKey) {

        String url = AUTH_BASE_URL + MELNEVEX_AUTH_PATH + melnevexId
                + "/" + AUTHORIZE_PATH;
        // The caller passes the raw device id, and the "deva/" prefix is added here.
        return new MelnevexAuthRequest(url
                , melnevexId, userName, password,
                "deva/" + deviceId, appCode, developerKey, clientKey);
    }

    /**
     * Goes to the fixed auth base and passes null for the extra field. authorizeFacebook is the
     * variant that uses getBaseUrl() and forwards extra.
     */
    @Deprecated
    public SpringAndroidSpiceRequest<SocialAuthResponse> authorizeFacebookLegacy(String accessToken,
                                                     String facebookId, String email, String name, String appCode) {

        return new FacebookAuthRequest(AUTH_BASE_URL + FACEBOOK_AUTHORIZE_PATH,
                accessToken, facebookId, email, name,null, appCode);
    }

    /**
     * Same path as authorizeFacebookLegacy, but on the configured base URL and with the caller's
     * extra value.
     */
    public SpringAndroidSpiceRequest<SocialAuthResponse> authorizeFacebook(String accessToken,
                                                     String facebookId, String email, String name, String extra,String appCode) {
        String url = getBaseUrl() + FACEBOOK_AUTHORIZE_PATH;

        return new FacebookAuthRequest(url,
                accessToken, facebookId, email, name, extra, appCode);
    }

    /**
     * Builds base + "meauth/samsung/authorize". The Samsung id and token go to the request object,
     * not into the URL.
     */
    public SpringAndroidSpiceRequest<SocialAuthResponse> authorizeSamsung(String accessToken, String samsungId,
                                                    String email, String name, String appCode) {
        String url = getBaseUrl() + SAMSUNG_AUTHORIZE_PATH;
        return new SamsungAuthRequest(url, accessToken, samsungId, email, name, appCode);
    }

    /**
     * The HTTP method is chosen by the caller and handed to LibraryManageJsonRequest, so the same
     * URL serves every operation the caller picks on that item.
     */
    public SpringAndroidSpiceRequest<Boolean> manageLibraryItem(org.springframework.http.HttpMethod libRequest,
                                                                  ApiClient account,
                                                                  String bookId,
                                                                  int contentType) {
        String libRoot;
        String contentPathPrefix;
        // BOOK and DISNEYBOOK share the books shelf. E.g. book id "b1" for user 5 and app "ob"
        // gives ".../user/5/app/ob/shelf/books/b1".
        if (contentType == ContentType.BOOK.getIntValue()
                || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            libRoot = SHELF_PATH;
            contentPathPrefix = "/books/";
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            libRoot = SHELF_PATH;
            contentPathPrefix = "/audio/";
        } else {
            libRoot = LIBRARY_PATH;
            contentPathPrefix = "/";
        }
        String url = getBaseUrl() + "user/" + account.getUserId() +
                APP_SUFFIX + libRoot + contentPathPrefix + bookId;

        return new LibraryManageJsonRequest(url, libRequest, account, bookId);
    }

    /**
     * Uses the same URL as cancelMagazineSubscription. The operation depends only on the request
     * class used (SkipAddingIssuesRequest here), and isFree is passed to it.
     */
    public SpringAndroidSpiceRequest<MagazineSubscriptionResponse> subscribeMagazine(ApiClient account,
                                                                  String magazineId, boolean isFree) {
        String url = getBaseUrl() + "user/" + account.getUserId() +
                APP_SUFFIX + LIBRARY_PATH + MAGAZINE_SUBSCRIPTION_PATH + "/" + magazineId;

        return new SkipAddingIssuesRequest(url, account, isFree);
    }

    /**
     * Same URL as subscribeMagazine, wrapped in LibraryCoreRequest instead.
     */
    public SpringAndroidSpiceRequest<Boolean> cancelMagazineSubscription(ApiClient account,
                                                     String magazineId) {

        String url = getBaseUrl() + "user/" + account.getUserId() +
                APP_SUFFIX + LIBRARY_PATH + MAGAZINE_SUBSCRIPTION_PATH + "/" + magazineId;

        return new LibraryCoreRequest(url, account);
    }

    /**
     * Builds base + "user/<id>" + APP_SUFFIX + "/redeem". The code and machine id go to
     * RedeemWithCodeLoader, not into the URL. redeemFgf uses the same URL.
     */
    public SpringAndroidSpiceRequest<ApiResult> redeemCode(ApiClient account,
                                     String code,
                                     String machineId) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + REDEEM_PATH;
        return new RedeemWithCodeLoader(url, account, code, machineId);
    }

    /**
     * Only BOOK and AUDIO map to shelf paths. Every other content type value, including ones that
     * manageLibraryItem sends to the shelf, reads the "/library" root.
     */
    public SpringAndroidSpiceRequest<LibraryCore> getLibrary(ApiClient account,
                                                                       int contentType) {

        String path = LIBRARY_PATH;
        if (contentType == ContentType.BOOK.getIntValue()) {
            path = SHELF_PATH + "/books";
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            path = SHELF_PATH + "/audio";
        }

        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + path;

        return new LibraryJsonRequest(url, account);
    }

    /**
     * Same URL that getLibrary builds for ContentType.BOOK.
     */
    public SpringAndroidSpiceRequest<LibraryCore> getBookShelf(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + SHELF_PATH + "/books";
        return new LibraryJsonRequest(url, account);
    }

    /**
     * Same URL that getLibrary builds for ContentType.AUDIO.
     */
    public SpringAndroidSpiceRequest<LibraryCore> getAudioShelf(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + SHELF_PATH + "/audio";
        return new LibraryJsonRequest(url, account);
    }


    /**
     * The list URL is the subscription path with no magazine id. subscribeMagazine and
     * cancelMagazineSubscription add "/<magazineId>" to it.
     */
    public SpringAndroidSpiceRequest<MagazineInfo2> getMagazineSubscriptions(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() +
                APP_SUFFIX + LIBRARY_PATH + MAGAZINE_SUBSCRIPTION_PATH;
        return new MagazineInfoRequest(url, account);
    }

    /**
     * Has no user or app segment. The account is used only by PageListRequest.
     */
    @Deprecated
    public SpringAndroidSpiceRequest<PageListResponse> getBookPages(ApiClient account,
                                                                      String bookId) {
        String url =
                getBaseUrl() + BOOK_PREFIX + bookId + PAGES_PATH;
        return new PageListRequest(url, account, bookId);
    }

    /**
     * A content type of exactly 1 selects the "book/" path, and any other value selects
     * "magazineissue/". Both read the app code at call time rather than through APP_SUFFIX.
     */
    public SpringAndroidSpiceRequest<PageInfoResponse> getPdfDownload(ApiClient account,
                                                                            final String bookId,
                                                                            int contentType) {
        final String url = contentType == 1 ?
                getBaseUrl() + APP_PATH + AppConfigHolder.getInstance().getAppCode() +
                        "/" + BOOK_PREFIX +
                        bookId + DOWNLOAD_PDF_PATH :
                getBaseUrl() + APP_PATH + AppConfigHolder.getInstance().getAppCode() +
                        "/" + MAGAZINE_ISSUE_PREFIX +
                        bookId + DOWNLOAD_PDF_PATH;
        return new AuthorizedRequest<PageInfoResponse>(PageInfoResponse.class,
                url, account) {
            @Override
            public PageInfoResponse loadDataFromNetwork() throws Exception {
                RestHttpWrapper rest = getAuthorRest();
                // The request reads the final url captured from the enclosing method, which is the
                // same string given to the constructor.
                PageInfoResponse response = rest.getForObject(url, PageInfoResponse.class);
                return response;
            }
        };
    }


    /**
     * The user id in the path comes from the current session, not from the account argument, which
     * is only handed to CorporateInfoLoader. A session with an account must exist when this is
     * called.
     */
    public SpringAndroidSpiceRequest<CorporateInfoResponse> getCorporate(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + ServiceLocator.getInstance().getUserManager().getSession().getAccount().getUserId() +
                APP_SUFFIX + "/corporate";
        return new CorporateInfoLoader(url, account);
    }

    /**
     * start and end are turned into the id query value. When they differ, end is excluded: start
     * 3, end 6 gives "3-5". When they are equal, that single page is requested: start 4, end 4
     * gives "4".
     */
    public SpringAndroidSpiceRequest<FileInfoListResponse> getPageUrls(ApiClient account,
                                                                             String bookId,
                                                                             int start,
                                                                             int end) {

        String idValue = start == end ? "" + start : start + "-" + (end - 1);

        String url =
                getBaseUrl() + BOOK_PREFIX + bookId + PAGE_PDF_URLS_PATH + idValue;
        return new PageUrlsRequest(url, account);
    }


    /**
     * MAGAZINE and NEWSPAPER use the "magazineissue/" path. Every other value, including null,
     * falls through to "book/".
     */
    public SpringAndroidSpiceRequest<DownloadListResponse> getEpubDownload(ApiClient account,
                                                                                 final String bookId,
                                                                                 ContentType contentType) {

        String url;
        if(contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            url = getBaseUrl() + APP_PATH + AppConfigHolder.getInstance().getAppCode() +
                    "/" + MAGAZINE_ISSUE_PREFIX +
                    bookId + DOWNLOAD_EPUB_PATH;
        }
        else {
            url = getBaseUrl() + APP_PATH + AppConfigHolder.getInstance().getAppCode() +
                    "/" + BOOK_PREFIX +
                    bookId + DOWNLOAD_EPUB_PATH;
        }

        return new AuthorizedRequest<DownloadListResponse>(DownloadListResponse.class,
                url, account) {
            @Override
            public DownloadListResponse loadDataFromNetwork() throws Exception {
                RestHttpWrapper rest = getAuthorRest();
                DownloadListResponse response = rest.getForObject(getUrl(), DownloadListResponse.class);
                return response;
            }
        };
    }

    /**
     * pageId is appended as given, so it can be any id form the service accepts in that query.
     */
    public SpringAndroidSpiceRequest<FileInfoListResponse> getPageUrlsById(ApiClient account,
                                                                             String bookId,
                                                                             String pageId) {
        String url =
                getBaseUrl() + BOOK_PREFIX + bookId + PAGE_PDF_URLS_PATH + pageId;
        return new PageUrlsRequest(url, account);
    }

    /**
     * The URL is fully fixed apart from bookId.
     */
    public SpringAndroidSpiceRequest<FileInfoListResponse> getXmlMetaUrls(ApiClient account,
                                                                                String bookId) {
        String url =
                getBaseUrl() + BOOK_PREFIX + bookId + META_XML_URLS_PATH;
        return new MetaXmlUrlsRequest(url, account);
    }

    /**
     * The asset type "jpg" is fixed in the path. ids are comma-joined for the query, e.g.
     * ["3","9"] gives ".../content/asset/jpg/urls?id=3,9".
     */
    public SpringAndroidSpiceRequest<FileInfoListResponse> getAssetUrls(ApiClient account,
                                                                              String bookId,
                                                                              String idUnused,
                                                                              List<String> ids) {
        String idValue = joinIds(ids);

        String url =
                getBaseUrl() + BOOK_PREFIX + bookId + CONTENT_PATH + ASSET_PREFIX + "jpg" +
                        URLS_ID_QUERY + idValue;
        return new PageUrlsRequest(url, account);
    }

    /**
     * The device segment uses the same "deva/" prefix as the auth calls, and AppConfig.deviceId is
     * read while the URL is built.
     */
    public SpringAndroidSpiceRequest<ApiResult> registerPush(ApiClient account,
                                                               String deviceToken, String appCode) {

        // A user id of -1 is mapped to 0, so an account with id -1 registers under
        // ".../user/0/...". Other ids are used as they are.
        int accountId = account.getUserId();
        if (accountId == -1)
            accountId = 0;


        String url = getBaseUrl() + USER_PATH + accountId +
                APP_SUFFIX + AUTHORIZED_DEVICES_PATH +
                "/deva/" + AppConfig.deviceId + "/" + REGISTER_PUSH_PATH;

        return new DeviceRegistrationLoader(url, account, deviceToken, appCode);
    }

    /**
     * Builds base + "meauth/melnevex/user/<id>/register". All profile fields go to
     * RegisterRequest, not into the URL.
     */
    public SpringAndroidSpiceRequest<AuthResponse> registerMelnevex(String melnevexId,
                                            String userName,
                                            String password,
                                            String email,
                                            String profilePic,
                                            String firstName,
                                            String lastName,
                                            String appCode) {
        String url = getBaseUrl() + MELNEVEX_USER_PATH + melnevexId + REGISTER_PATH;

        return new RegisterRequest(url, melnevexId,
                userName, password, email, profilePic, firstName, lastName, appCode);
    }

    /**
     * Same URL as registerMelnevex. Only the extra body fields differ.
     */
    public SpringAndroidSpiceRequest<AuthResponse> registerMelnevexExtended(String melnevexId,
                                            String userName,
                                            String password,
                                            String email,
                                            String profilePic,
                                            String firstName,
                                            String lastName,
                                            String appCode,
                                            String firebaseAppInstanceId,
                                            String registerAppCode,
                                            String extra) {
        String url = getBaseUrl() + MELNEVEX_USER_PATH + melnevexId + REGISTER_PATH;

        return new RegisterRequest(url, melnevexId,
                userName, password, email, profilePic, firstName, lastName, appCode, firebaseAppInstanceId,
                registerAppCode,extra);
    }

    public SpringAndroidSpiceRequest<ValidateResponse> validateMelnevex(String melnevexId) {
        String url = getBaseUrl() + MELNEVEX_USER_PATH + melnevexId +
                VALIDATE_PATH;

        // Only the URL is needed. The Melnevex id is part of the path, e.g.
        // ".../meauth/melnevex/user/<id>/validate".
        return new CustomHeaderRequest(url);
    }

    /**
     * The Melnevex id is not in the URL. It is handed to SamsungConnectRequest along with the
     * Samsung token and id.
     */
    public SpringAndroidSpiceRequest<AuthResponse> connectSamsung(String melnevexId,
                                                                     String samsungToken,
                                                                     String samsungId, String email,
                                                                     String name) {
        String url = getBaseUrl() + SAMSUNG_CONNECT_PATH;
        return new SamsungConnectRequest(url, melnevexId,
                samsungToken, samsungId, email, name);
    }

    /**
     * Same pattern as connectSamsung, with extra, appCode and forceUpdate also passed through to
     * FacebookConnectRequest.
     */
    public SpringAndroidSpiceRequest<AuthResponse> connectFacebook(String melnevexId,
                                                                          String facebookToken,
                                                                          String facebookId,
                                                                          String email,
                                                                          String name,
                                                                          String extra,
                                                                          String appCode,
                                                                          boolean forceUpdate) {
        String url = getBaseUrl() + FACEBOOK_CONNECT_PATH;
        return new FacebookConnectRequest(url, melnevexId,
                facebookToken, facebookId, email, name, extra, appCode, forceUpdate);
    }

    /**
     * Uses a fixed disconnect path. The Melnevex id, token and Facebook id are all passed to
     * FacebookDisconnectRequest.
     */
    public SpringAndroidSpiceRequest<ApiResult> disconnectFacebook(String melnevexId,
                                                        String facebookToken,
                                                        String facebookId) {
        String url = getBaseUrl() + FACEBOOK_DISCONNECT_PATH;
        return new FacebookDisconnectRequest(url, melnevexId,
                facebookToken, facebookId);
    }

    /**
     * Builds base + "user/<id>" + APP_SUFFIX + "/plans".
     */
    public SpringAndroidSpiceRequest<PlanListResponse> getPlans(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() +
                APP_SUFFIX + PLANS_PATH;

        return new SubscriptionPlanRequest(url, account);
    }

    /**
     * The app code here is read on every call through String.format, not from APP_SUFFIX. User 42
     * with app code "ob" gives base + "user/42/app/ob/subscription".
     */
    public SpringAndroidSpiceRequest<SubscriptionPlanResponse> getSubscription(ApiClient account) {
        String url = getBaseUrl() + String.format(SUBSCRIPTION_FORMAT, account.getUserId(), AppConfigHolder.getInstance().getAppCode());

        return new AuthorizedRequest<SubscriptionPlanResponse>(SubscriptionPlanResponse.class,
                url, account) {
            @Override
            public SubscriptionPlanResponse loadDataFromNetwork() throws Exception {
                RestHttpWrapper rest = getAuthorRest();
                SubscriptionPlanResponse response = rest.getForObject(getUrl(), SubscriptionPlanResponse.class);
                return response;
            }
        };
    }

    /**
     * productCode is appended to the query as given, with no encoding done here.
     */
    @Deprecated
    public SpringAndroidSpiceRequest<PurchaseEligibilityResponse> canPurchase(ApiClient account,
                                                                                        String productCode) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() +
                APP_SUFFIX + CAN_PURCHASE_PATH + productCode;

        return new PurchaseEligibilityRequest(url, account);
    }

    /**
     * Despite its name, the appCode argument becomes the referralCode query value as given.
     */
    public SpringAndroidSpiceRequest<ReferralCodeResponse> canUseReferralCode(ApiClient account,
                                                                                        String appCode) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() +
                APP_SUFFIX + CAN_USE_REFERRAL_PATH + appCode;

        return new ReferralCodeRequest(url, account);
    }

    /**
     * The URL is just base + "user/<id>", with no app segment.
     */
    public SpringAndroidSpiceRequest<UserInfoResponse> getUser(ApiClient acc) {

        String url = getBaseUrl() + USER_PATH + acc.getUserId();
        return new UserInfoRequest(url, acc);
    }


    public SpringAndroidSpiceRequest<AccountLoginResponse> getProfile(String accessToken,
                                                                        int melnevexId,
                                                                        String appCode) {

        // Account-detail host, not the user API. Melnevex id 7 gives ".../melnevex/7/profile", the
        // same URL updateProfile uses.
        String url = ApiUrls.getAccountDetailUrl() + "melnevex/" + melnevexId  + "/profile";

        return new ProfileFetchRequest(url, accessToken, appCode);
    }

    /**
     * Same URL as getProfile. Authorization comes from the access token, not from an ApiClient.
     */
    public SpringAndroidSpiceRequest<ApiResult> updateProfile(String accessToken,
                                        int melnevexId,
                                        String firstName,
                                        String lastName,
                                        String displayName,
                                        String emailAddress,
                                        String mobileNumber) {
        String url = ApiUrls.getAccountDetailUrl() + "melnevex/" + melnevexId  + "/profile";

        ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest(url,
                accessToken, firstName, lastName, displayName,
                emailAddress, mobileNumber);
        return profileUpdateRequest;
    }

    /**
     * Account-detail host, with the Melnevex id in the path:
     * ".../melnevex/<id>/security/password".
     */
    @Deprecated
    public SpringAndroidSpiceRequest<ApiResult> changePassword(int melnevexId,
                                           String accessToken, String oldPassword, String newPassword) {

        String url = ApiUrls.getAccountDetailUrl() + "melnevex/" + melnevexId  + "/security/password";
        PasswordChangeRequest request = new PasswordChangeRequest(url, accessToken, oldPassword, newPassword);
        return request;
    }

    /**
     * Same host and id layout as changePassword, ending in "/security/credentials".
     */
    @Deprecated
    public SpringAndroidSpiceRequest<CredentialsResponse> getCredentials(int melnevexId,
                                   String accessToken) {

        String url = ApiUrls.getAccountDetailUrl() + "melnevex/" + melnevexId  + "/security/credentials";
        CredentialsRequest request = new CredentialsRequest(url, accessToken);
        return request;
    }


    /**
     * The image format is fixed to jpg in the query, and userId fills the Melnevex path segment.
     */
    @Deprecated
    public SpringAndroidSpiceRequest<UploadTargetResponse> getAvatarUploadTarget(String accessToken, int userId) {

        String url = ApiUrls.getAccountDetailUrl() + "melnevex/" + userId  + "/avatar/uploadtarget?imageFormat=jpg";
        UploadTargetRequest request = new UploadTargetRequest(url, accessToken);
        return request;

    }

    /**
     * Builds ".../melnevex/<userId>/avatar/commit". uploadJson is passed unchanged to
     * AvatarCommitRequest.
     */
    @Deprecated
    public SpringAndroidSpiceRequest<AvatarCommitResponse> commitAvatar(String accessToken, int userId, ApiClient account, String uploadJson) {

        String url = ApiUrls.getAccountDetailUrl() + "melnevex/" + userId  + "/avatar/commit";
        AvatarCommitRequest request = new AvatarCommitRequest(url, accessToken, account, uploadJson);
        return request;

    }
    
    /**
     * The target URL comes entirely from the caller, and nothing is built here. The buffer is
     * handed to AvatarUploadRequest as is.
     */
    @Deprecated
    public SpringAndroidSpiceRequest<AvatarCommitResponse> uploadAvatar(String accessToken, int userId, ApiClient acc, byte [] buffer, String url) {

        AvatarUploadRequest request = new AvatarUploadRequest(url, accessToken, acc, buffer);
        return request;

    }




    /**
     * Targets the same offer path as claimShareOffer, but the user segment is the given melnevexId
     * string instead of the account's user id. Neither path has an app segment.
     */
    public SpringAndroidSpiceRequest<FacebookShareResponse> claimFacebookOffer(String melnevexId,
                                                                                  String fbToken,
                                                                                  String facebookId,
                                                                                  String fbName,
                                                                                  String fbUserName) {

        // The user segment is the melnevexId string exactly as passed, so the caller decides which
        // id appears in the path.
        String url = getBaseUrl() + USER_PATH + melnevexId
                + "/" + OFFER_PATH + "/" + FACEBOOK_SHARE_OFFER_CODE + "/" +
                CLAIM_PATH;

        return new FacebookShareRequest(url, fbToken, facebookId, fbName, fbUserName);

    }


    /**
     * Library service host, with the app segment before the user segment, the reverse of the user
     * service layout: ".../app/<appId>/user/<melnevexId>/promotion/<promotionId>".
     */
    public SpringAndroidSpiceRequest<PromotionResponse> getPromotion(String appId,
                                               int melnevexId,
                                               String accessToken,
                                               int promotionId) {


        String url =
                ApiUrls.getUserLibraryServiceUrl() + APP_PATH + appId + "/" +
                        USER_PATH + melnevexId + "/promotion/" + promotionId;

        PromotionRequest request = new PromotionRequest(url, appId, accessToken);
        return request;

    }


    /**
     * Same path as claimFacebookOffer, but the user id comes from the account and the account is
     * given to FacebookRedeemLoader.
     */
    public SpringAndroidSpiceRequest<RedeemOutcomeResponse> claimShareOffer(ApiClient account,
                                                                  String facebookAppId,
                                                                  String token,
                                                                  String postId) {
        String url = getBaseUrl() + USER_PATH + account.getUserId()
                + "/offer/" + FACEBOOK_SHARE_OFFER_CODE + "/claim";
        return new FacebookRedeemLoader(url, account, facebookAppId, token, postId);
    }

    /**
     * Values that redeemFacebookOffer hands to FacebookRedeemLoader together with id.
     */
    public enum FacebookShareType {
        FacebookPostId,
        FacebookFriendId,
        FacebookOfferCode

    }

    /**
     * meOnly=true is fixed in the query. The share type, token, id and offer code are all passed
     * to the loader rather than placed in the URL.
     */
    public SpringAndroidSpiceRequest<RedeemOutcomeResponse> redeemFacebookOffer(ApiClient account,
                                                          String facebookAppId,
                                                          FacebookShareType shareType ,
                                                          String facebookToken,
                                                          String id,
                                                          String offerCode) {
        String url = getBaseUrl() + USER_PATH + account.getUserId()
                + APP_SUFFIX + "/redeem?meOnly=true";
        return new FacebookRedeemLoader(url, account, facebookAppId, shareType, facebookToken, id ,offerCode);
    }

    /**
     * The claim path without the trailing "/claim", for the same offer code.
     */
    public SpringAndroidSpiceRequest<RedemptionStatusResponse> getOffer(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId()
                + "/" + OFFER_PATH + "/" + FACEBOOK_SHARE_OFFER_CODE;

        return new RedemptionStatusLoader(url, account);
    }

    /**
     * code fills the status query, e.g. code "abc" gives ".../redeem/status?code=abc".
     */
    public SpringAndroidSpiceRequest<RedemptionStatusResponse> getRedeemStatus(ApiClient account,
                                                                   String code) {
        String url = getBaseUrl() + USER_PATH + account.getUserId()
                + APP_SUFFIX + REDEEM_STATUS_PATH + code;

        return new RedemptionStatusLoader(url, account);
    }

    /**
     * Like getRedeemStatus with the FGF code fixed, plus the redemptionMethod parameter appended
     * after it.
     */
    public SpringAndroidSpiceRequest<RedemptionCheckResponse> getFgfRedeemStatus(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId()
                + APP_SUFFIX + REDEEM_STATUS_PATH + FGF_OFFER_CODE + REDEMPTION_METHOD_QUERY;

        return new RedemptionCheckLoader(url, account);

    }

    /**
     * Same "/redeem" URL as redeemCode. The fixed FGF code is given to RedeemLoader instead of a
     * caller code.
     */
    public SpringAndroidSpiceRequest<RedeemResponse> redeemFgf(ApiClient account) {

        String url = getBaseUrl() + USER_PATH + account.getUserId()
                + APP_SUFFIX + REDEEM_PATH;


        return new RedeemLoader(url, account, FGF_OFFER_CODE);
    }

    /**
     * Trial paths have no app segment: base + "user/<id>/trial".
     */
    public SpringAndroidSpiceRequest<TrialStatusResponse> getTrial(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + "/" + TRIAL_PATH;

        return new TrialStatusRequest(url, account);

    }

    /**
     * Builds base + "user/<id>/trial/start".
     */
    public SpringAndroidSpiceRequest<ApiResult> startTrial(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + "/" + TRIAL_START_PATH;
        return new TrialStartRequest(url, account);
    }

    /**
     * minutes is passed to TimeSpentRequest and does not appear in the URL.
     */
    public SpringAndroidSpiceRequest<ApiResult> pauseTrial(ApiClient account, int minutes) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + "/" + TRIAL_PAUSE_PATH;
        return new TimeSpentRequest(url, account, minutes);
    }

    /**
     * username is placed in the path as given, e.g. ".../meauth/melnevex/user/<name>/resetpassword".
     */
    public SpringAndroidSpiceRequest<ApiResult> validateResetPassword(String username) {
        String url = getBaseUrl() + MELNEVEX_USER_PATH + username + "/" + RESET_PASSWORD_PATH;
        return new HeaderConfigRequest(url);
    }

    /**
     * Builds ".../user/<id>" + APP_SUFFIX + "/uihelper/daysremaining".
     */
    public SpringAndroidSpiceRequest<PackageResponse> getDaysRemaining(ApiClient account) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + "/uihelper" + "/daysremaining";
        return new PackageRequest(url, account);
    }

    /**
     * sendOtpSms targets "/redeem/otpsms/send", while verifyOtpSms targets "/redeem/otpsms"
     * without "/send". The phone number and code go to the request body object.
     */
    public SpringAndroidSpiceRequest<RedeemMsisdnResponse> sendOtpSms(ApiClient account, String phoneNumber, String code) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + REDEEM_PATH + OTP_SMS_PATH + SEND_PATH;
        return new RedeemMsisdnRequest(url, account, phoneNumber, code);
    }

    /**
     * pin, transaction id, code and app are all passed to RedeemVoucherRequest. The URL holds only
     * the user and app.
     */
    public SpringAndroidSpiceRequest<ApiResult> verifyOtpSms(ApiClient account, String pin, String transId, String code, String app) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + REDEEM_PATH + OTP_SMS_PATH;
        return new RedeemVoucherRequest(url, account, pin, transId, code, app);
    }

    /**
     * Builds ".../user/<id>" + APP_SUFFIX + "/referral".
     */
    public SpringAndroidSpiceRequest<ResultPageResponse> getReferral(ApiClient account, String app) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + REFERRAL_PATH;
        return new ResultPageLoader(url, account);
    }

    /**
     * Builds ".../user/<id>" + APP_SUFFIX + "/rewards/transactions".
     */
    public SpringAndroidSpiceRequest<ResultListDataResponse> getRewardTransactions(ApiClient account, String app) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + REWARDS_PATH + "/" + TRANSACTIONS_PATH;
        return new ResultListDataLoader(url, account);
    }

    /**
     * The redeem status query uses the fixed TRIAL_10D code: ".../redeem/status?code=trial-10d".
     */
    public SpringAndroidSpiceRequest<RedeemStatusResponse> getTrialRedeemStatus(ApiClient account, String app) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + REDEEM_STATUS_PATH + TRIAL_10D;
        return new RedeemStatusRequest(url, account);
    }

    /**
     * Builds ".../user/<id>" + APP_SUFFIX + "/mzine".
     */
    @Deprecated
    public SpringAndroidSpiceRequest<PackageCountriesResponse> getMzine(ApiClient account, String app) {
        String url = getBaseUrl() + USER_PATH + account.getUserId() + APP_SUFFIX + "/mzine";
        return new MzineRequest(url, account);
    }

    /**
     * Same anonymous AuthorizedRequest pattern as getSubscription: it fetches getUrl() with the
     * account's authorized rest helper.
     */
    public SpringAndroidSpiceRequest<PermissionsResponse> getPermissions(final ApiClient account) {

        String url = getBaseUrl() + USER_PATH + account.getUserId()
                + APP_SUFFIX + PERMISSIONS_PATH;

        return new AuthorizedRequest<PermissionsResponse>(PermissionsResponse.class,
                url, account) {
            @Override
            public PermissionsResponse loadDataFromNetwork() throws Exception {
                RestHttpWrapper rest = getAuthorRest();
                PermissionsResponse response = rest.getForObject(getUrl(), PermissionsResponse.class);
                return response;
            }
        };
    }

    /**
     * Joins the ids with commas in list order and no spaces. ["a","b","c"] gives "a,b,c", an empty
     * list gives "", and a null list throws NullPointerException in the for-each.
     */
    private String joinIds(List<String> ids) {
        String finalId = "";
        boolean first = true;
        for (String id : ids) {
            if (first) {
                first = false;
                finalId += id;
            } else {
                finalId += "," + id;
            }
        }
        return finalId;
    }



    // Builds a compact list of the pages in the range that are not downloaded yet, e.g. "1-3,7".
    public static String compressRanges(int startPage, int endPage, ArrayList<Integer> downloadedPages) {
        // The single space marks that nothing has been written yet. It also lets a lone first
        // number be turned into a range, and it is stripped at the end.
        String id = " ";
        for (int i = startPage; i <= endPage; i++) {
            boolean downloaded = false;
            // Linear scan of the downloaded list for each page. Order and duplicates in the list
            // do not matter, and entries above endPage are skipped.
            for (int j = 0; j < downloadedPages.size(); j++) {
                if (downloadedPages.get(j) > endPage) {
                    downloaded = false;
                    continue;
                }
                if (i == downloadedPages.get(j)) {
                    downloaded = true;
                    break;
                }
            }
            // Downloaded pages are left out, which breaks any open range at that page.
            if (downloaded) continue;
            // If we didn't download the previous one the range is now broken.
            // Otherwise we create a range
            if (id.endsWith(" ")) {
                // This is the first missing page, so it is written after the marker space: page 1
                // gives " 1".
                id += i;
            } else if (id.endsWith("-" + (i - 1))) {
                // An open range ending at the previous page is extended, e.g. "1-2" becomes "1-3"
                // when page 3 is also missing.
                id = id.replace("-" + (i -1), "-" + i);
            } else if (id.endsWith("," + (i - 1))) {
                // A single number after a comma becomes a range, e.g. "1-3,7" becomes "1-3,7-8".
                id = id.replace("," + (i - 1), "," + (i -1) + "-" + i);
            } else if (id.endsWith(" " + (i - 1))) {
                // The lone first number becomes a range and its marker space is dropped, e.g. " 1"
                // becomes "1-2".
                id = id.replace(" " + (i -1), (i -1) + "-" + i);
            } else {
                // There is a gap since the last missing page, so a new entry starts. E.g. pages 1
                // to 7 with 4, 5 and 6 downloaded give "1-3" and then ",7".
                id += "," + i;
            }
        }
        // Removes any remaining space, so if every page is downloaded the result is the empty
        // string.
        return id.replaceAll(" ", "");
    }


}
