package melnevex.lib.task;

import android.text.TextUtils;

import melnevex.lib.debug.dialog.model.DebugOverride;
import melnevex.lib.preferences.SettingsHolder;

import org.apache.commons.lang3.StringUtils;

/**
 * Base URLs of the backend services; most of them can be switched by a debug override.
 */
public class ApiUrls {

    /**
     * Ends with an open query parameter, so getWidgetBaseUrl returns a prefix rather than a
     * complete URL, and no secure or override handling is applied to it.
     */
    private static final String WIDGET_BASE_URL = "http://widget.example/getwidget.aspx?appid=";

    private static final String SERVICE_V4_SHOP_DEV_URL = "https://shop-v4-dev.example/";
    private static final String SHOP_URL = "https://shop.example/";

    private static final String BOOK_SERVICE_URL = "https://bookservice.example/bookservice.asmx/";
    
    public static final String PAYMENT_STG_URL = "http://payment-stg.example";
    public static final String PAYMENT_PROD_URL = "http://payment.example"; 
    
    /**
     * Plain-http counterpart of BOOK_SERVICE_URL; getBookServiceUrl returns it only when secure is
     * off and the configured book URL equals BOOK_SERVICE_URL exactly.
     */
    public static final String BOOK_SERVICE_HTTP_URL = "http://bookservice.example/bookservice.asmx/";

    private static final String AU_USER_URL = "http://audio-user.example/";

    private static final String ME_USER_URL = "https://user.example/";
    /**
     * Already http, so replaceOnce finds nothing to rewrite and getMeUserDevUrl returns this same
     * value whether secure is on or off.
     */
    private static final String ME_USERSVC_DEV_URL = "http://user-dev.example/";

    private static final String PRODUCT_PLACEHOLDER = "product-xxxxx";
    private static final String MESSAGE_URL = "https://message.example/";

    private static final String ME_CATALOG_URL = "https://catalog.example/";
    /**
     * Also plain http, so the secure flag does not change what getMeCatalogDevUrl returns; the
     * same holds for the audio catalog, accounts and user library dev URLs below.
     */
    private static final String ME_CATALOGSVC_DEV_URL = "http://catalog-dev.example/";

    /**
     * Plain http, so getAnalyticsUrl returns this unchanged whatever the secure flag says.
     */
    private static final String ANALYTICS_URL = "http://analytics.example/";
    /**
     * Same string as ANALYTICS_URL, so getAnalyticsAltUrl and getAnalyticsUrl always return equal
     * values.
     */
    private static final String ANALYTICS_ALT_URL = ANALYTICS_URL;

    private static final String AU_CATALOG_URL = "https://audio-catalog.example/";
    private static final String AU_CATALOGSVC_DEV_URL = "http://audio-catalog-dev.example/";

    private static final String ACCOUNTS_URL = "https://accounts.example/";
    /**
     * Same string as ACCOUNTS_URL, so getAccountDetailUrl and getAccountProdUrl return equal
     * values, though each reads a different override key to decide the scheme.
     */
    private static final String ACCOUNTS_ALT_URL = ACCOUNTS_URL;

    private static final String ACCOUNTS_DEV_URL = "http://accounts-dev.example/";
    private static final String ACCOUNTS_MOCK_URL = "https://accounts-mock.example/";

    private static final String USER_LIBRARY_URL = "https://userlibrary.example/";
    private static final String USER_LIBRARY_DEV_URL = "http://userlibrary-dev.example/";

    
    private static final String PAYMENT_ANDROID_URL = "https://payment-android.example/android";
    private static final String PAYMENT_ANDROID_DEV_URL = "https://payment-android-dev.example/android";
  
    
    
    /**
     * Runtime-configured values that start empty; their getters return "" until the matching
     * setter runs, and replaceOnce on "" also yields "".
     */
    private static String bookServiceUrl = "";
    private static String serviceUrl = "";
    /**
     * Has no setter in this class, so getCloudServiceUrl always returns this initial value unless
     * the field is changed here.
     */
    private static String cloudServiceUrl = "http://cloud-service.example/Service.asmx/";
    private static String storeServiceUrl = "";
    private static String storeFallbackUrl = "";

    /**
     * Default used until setOperatorAccountUrl replaces it; returned without any scheme rewriting.
     */
    private static String operatorAccountUrl = "http://operator.example/services/accountservice.svc/json/";
    private static String checkoutUrl = "http://checkout.example/CheckOutEx.aspx";

    
    /**
     * True if secure sockets (https://) should be used.
     */
    public static boolean useSecure = true;
    public static boolean forceHttp = false;

    /**
     * Chooses between the production and development payment URLs. With no override, or an
     * override whose URL is empty, production is used; an override with a URL and isProduction
     * false selects getPaymentDevUrl.
     */
    public static String getPaymentUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_payment_redeem_googleplay");
        boolean useProduction = true;
        // The empty-URL test means a stored override without a URL leaves both the production and
        // secure defaults in effect.
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getPaymentProdUrl() : getPaymentDevUrl());
    }
    
    public static String getPaymentDevUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_payment_redeem_googleplay");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? PAYMENT_ANDROID_DEV_URL : StringUtils.replaceOnce(PAYMENT_ANDROID_DEV_URL , "https://", "http://"));
    }

    /**
     * Same scheme logic as getPaymentDevUrl, applied to the production payment URL.
     */
    public static String getPaymentProdUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_payment_redeem_googleplay");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? PAYMENT_ANDROID_URL : StringUtils.replaceOnce(PAYMENT_ANDROID_URL , "https://", "http://"));
    }
    
    /**
     * Returned as is: no override lookup and no scheme rewriting.
     */
    public static String getAudioUserUrl() {
        return AU_USER_URL;
    }

    /**
     * Picks the production or development user service URL from the override's isProduction flag,
     * defaulting to production.
     */
    public static String getUserServiceUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_userapi_service");
        boolean useProduction = true;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getMeUserUrl() : getMeUserDevUrl());
    }

    /**
     * The scheme is taken from the same override key that getUserServiceUrl uses for the
     * environment.
     */
    public static String getMeUserUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_userapi_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ME_USER_URL : StringUtils.replaceOnce(ME_USER_URL, "https://", "http://"));
    }

    public static String getMeUserDevUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_userapi_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ME_USERSVC_DEV_URL : StringUtils.replaceOnce(ME_USERSVC_DEV_URL, "https://", "http://"));
    }

    /**
     * Has no development variant: the override can only switch the scheme of MESSAGE_URL.
     */
    public static String getMessageUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_messageapi_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? MESSAGE_URL : StringUtils.replaceOnce(MESSAGE_URL, "https://", "http://"));
    }

    /**
     * Always returns the constant PRODUCT_PLACEHOLDER, with no override lookup.
     */
    public static String getMessageProduct() {
        return PRODUCT_PLACEHOLDER;
    }

    public static String getAnalyticsUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_analytic_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ANALYTICS_URL : StringUtils.replaceOnce(ANALYTICS_URL, "https://", "http://"));
    }

    /**
     * Reads the same override key as getAnalyticsUrl, so one override sets the scheme for both.
     */
    public static String getAnalyticsAltUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_analytic_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ANALYTICS_ALT_URL : StringUtils.replaceOnce(ANALYTICS_ALT_URL, "https://", "http://"));
    }

    /**
     * Chooses getMeCatalogUrl or getMeCatalogDevUrl by the catalog override's isProduction flag;
     * production when no override with a URL exists.
     */
    public static String getCatalogServiceUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_catalog_service");
        boolean useProduction = true;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getMeCatalogUrl() : getMeCatalogDevUrl());
    }

    public static String getMeCatalogUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_catalog_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ME_CATALOG_URL : StringUtils.replaceOnce(ME_CATALOG_URL, "https://", "http://"));
    }

    public static String getMeCatalogDevUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_catalog_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ME_CATALOGSVC_DEV_URL : StringUtils.replaceOnce(ME_CATALOGSVC_DEV_URL, "https://", "http://"));
    }

    /**
     * Production audio catalog URL. Its override key is shared with getAuCatalogDevUrl and
     * getAudioCatalogServiceUrl.
     */
    public static String getAuCatalogUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_audiocatalog_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? AU_CATALOG_URL : StringUtils.replaceOnce(AU_CATALOG_URL, "https://", "http://"));
    }

    public static String getAuCatalogDevUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_audiocatalog_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? AU_CATALOGSVC_DEV_URL : StringUtils.replaceOnce(AU_CATALOGSVC_DEV_URL, "https://", "http://"));
    }

    /**
     * Dispatches to the audio catalog production or development getter by isProduction, defaulting
     * to production.
     */
    public static String getAudioCatalogServiceUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_audiocatalog_service");
        boolean useProduction = true;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getAuCatalogUrl() : getAuCatalogDevUrl());
    }

    /**
     * Uses its own override key, separate from the account service key, and only switches the
     * scheme.
     */
    public static String getAccountDetailUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_useraccountdetail_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ACCOUNTS_ALT_URL : StringUtils.replaceOnce(ACCOUNTS_ALT_URL, "https://", "http://"));
    }

    /**
     * Chooses between the production and development account URLs. The mock URL is never picked
     * here and is reachable only through getAccountMockUrl.
     */
    public static String getAccountServiceUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_account_service");
        boolean useProduction = true;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getAccountProdUrl() : getAccountDevUrl());
    }

    public static String getAccountProdUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_account_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ACCOUNTS_URL : StringUtils.replaceOnce(ACCOUNTS_URL, "https://", "http://"));
    }

    public static String getAccountDevUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_account_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? ACCOUNTS_DEV_URL : StringUtils.replaceOnce(ACCOUNTS_DEV_URL, "https://", "http://"));
    }

    /**
     * Returned as is, without override or scheme handling.
     */
    public static String getAccountMockUrl() {
        return ACCOUNTS_MOCK_URL;
    }

    /**
     * Gives exactly the same result as getUserLibraryServiceUrl, including its override handling.
     */
    public static String getUserLibraryBaseUrl() {
        return getUserLibraryServiceUrl();
    }

    /**
     * Production unless an override with a URL sets isProduction false, which selects
     * getUserLibraryDevUrl.
     */
    public static String getUserLibraryServiceUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_userlibrary_service");
        boolean useProduction = true;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getUserLibraryProdUrl() : getUserLibraryDevUrl());
    }

    public static String getUserLibraryProdUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_userlibrary_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? USER_LIBRARY_URL : StringUtils.replaceOnce(USER_LIBRARY_URL, "https://", "http://"));
    }

    public static String getUserLibraryDevUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_userlibrary_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? USER_LIBRARY_DEV_URL : StringUtils.replaceOnce(USER_LIBRARY_DEV_URL, "https://", "http://"));
    }

    /**
     * Production shop URL by default; an override with a URL and isProduction false selects the v4
     * dev URL.
     */
    public static String getShopV4Url() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_shopv4_service");
        boolean useProduction = true;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getShopV4ProdUrl() : getShopV4DevUrl());
    }

    public static String getShopV4DevUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_shopv4_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? SERVICE_V4_SHOP_DEV_URL : StringUtils.replaceOnce(SERVICE_V4_SHOP_DEV_URL, "https://", "http://"));
    }

    public static String getShopV4ProdUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_shopv4_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl())) {
            reallyUseSecure = debugOverride.isSecure();
        }
        return (reallyUseSecure ? SHOP_URL : StringUtils.replaceOnce(SHOP_URL, "https://", "http://"));
    }

    /**
     * Unlike the other dispatchers, both branches return runtime-configured fields: production
     * gives storeServiceUrl and otherwise storeFallbackUrl. Each is "" until its setter has run.
     */
    public static String getStoreUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_store_service");
        boolean useProduction = true;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            useProduction = debugOverride.isProduction();
        return (useProduction ? getStoreServiceUrl() : getStoreFallbackUrl());
    }

    public static String getStoreServiceUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_store_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        return (reallyUseSecure ? storeServiceUrl : StringUtils.replaceOnce(StringUtils.replaceOnce(storeServiceUrl, "https://", "http://"), "/jsons/", "/json/"));
    }

    public static String getStoreFallbackUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_store_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        // The same two rewrites as getStoreServiceUrl, applied to the fallback URL.
        return (reallyUseSecure ? storeFallbackUrl : StringUtils.replaceOnce(StringUtils.replaceOnce(storeFallbackUrl, "https://", "http://"), "/jsons/", "/json/"));
    }

    public static String getBookServiceUrl() {
        DebugOverride debugOverride = (DebugOverride) SettingsHolder.DebugSettings.getUrlOverrides().get("key_debug_url_bookservice_service");
        boolean reallyUseSecure = useSecure;
        if (debugOverride != null && !TextUtils.isEmpty(debugOverride.getUrl()))
            reallyUseSecure = debugOverride.isSecure();
        // If bookServiceUrl is null, equals returns false, so null is returned as stored.
        return ((reallyUseSecure || !BOOK_SERVICE_URL.equals(bookServiceUrl)) ? bookServiceUrl : BOOK_SERVICE_HTTP_URL);
    }

    /**
     * Stores the value without checks; getBookServiceUrl reads it on every call.
     */
    public static void setBookServiceUrl(String newBookServiceUrl) {
        bookServiceUrl = newBookServiceUrl;
    }

    /**
     * Plain stored value with no override or scheme handling; it stays "" until setServiceUrl is
     * called.
     */
    public static String getServiceUrl() {
        return serviceUrl;
    }

    public static String getCloudServiceUrl() {
        return cloudServiceUrl;
    }

    public static void setServiceUrl(String newServiceUrl) {
        serviceUrl = newServiceUrl;
    }

    /**
     * Stored as given. The scheme and "/jsons/" rewrites happen on each read in
     * getStoreServiceUrl, not here.
     */
    public static void setStoreServiceUrl(String newServiceUrl) {
        storeServiceUrl = newServiceUrl;
    }

    /**
     * Stored as given. getStoreFallbackUrl applies the rewrites when it reads the value.
     */
    public static void setStoreFallbackUrl(String newFallbackUrl) {
        storeFallbackUrl = newFallbackUrl;
    }

    public static String getOperatorAccountUrl() {
        return operatorAccountUrl;
    }

    /**
     * The parameter shadows the field, so the class name qualifies the assignment target.
     */
    public static void setOperatorAccountUrl(String operatorAccountUrl) {
        ApiUrls.operatorAccountUrl = operatorAccountUrl;
    }

    public static String getWidgetBaseUrl() {
        return WIDGET_BASE_URL;
    }

    public static String getCheckoutUrl() {
        return checkoutUrl;
    }

    /**
     * Replaces the default checkout URL; getCheckoutUrl returns it without scheme handling.
     */
    public static void setCheckoutUrl(String checkoutUrl) {
        ApiUrls.checkoutUrl = checkoutUrl;
    }
}
