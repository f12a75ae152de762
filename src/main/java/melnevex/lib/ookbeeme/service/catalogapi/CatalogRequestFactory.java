/*
 * Builds catalog-service request objects: most methods assemble a URL string from the current
 * catalog base URL, an app segment and content-type paths, then wrap it in a Robospice request
 * typed to the expected response. The factory holds no instance state; APP_BASE_PATH is fixed once
 * when the class loads, while the base URL is read again on every call. Values are joined as
 * given, with no URL encoding, so callers must pass codes and query parts that are already safe to
 * place in a URL. A few methods subclass NetworkDataLoader or AuthorizedRequest inline, routing
 * loadDataFromNetwork to a single GET.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.catalogapi.listing.AudioListRequest;
import melnevex.lib.ookbeeme.service.catalogapi.model.AudioListWrapper;
import melnevex.lib.ookbeeme.service.catalogapi.model.BookListEnvelope;
import melnevex.lib.ookbeeme.service.catalogapi.model.BookListRequest;
import melnevex.lib.ookbeeme.service.catalogapi.listing.BookListEnvelopeRequest;
import melnevex.lib.ookbeeme.service.catalogapi.model.DisneyBookListEnvelope;
import melnevex.lib.ookbeeme.service.catalogapi.model.DisneyBookListRequest;
import melnevex.lib.ookbeeme.service.catalogapi.model.MagazineListEnvelope;
import melnevex.lib.ookbeeme.service.catalogapi.listing.MagazineListEnvelopeRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.FileInfoListResponse;
import melnevex.lib.ookbeeme.service.request.PdfSampleResponse;
import melnevex.lib.ookbeeme.service.request.PromotionRequest;
import melnevex.lib.ookbeeme.service.request.PurchasablePlansResponse;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.v3.config.AppConfigHolder;

public class CatalogRequestFactory {

    private static final String PLAYSTORE_DISNEY_PATH = "/playstore/products/withdisney";
    private static final String MAGAZINES_META_PATH = "/magazines/meta";
    private static final String BOOKS_META_PATH = "/books/meta";
    private static final String AUDIOS_META_PATH = "/audios/meta";
    private static final String DISNEY_BOOKS_META_PATH = "/books/disney/meta";
    private static final String BOOKS_KEYWORD_SEARCH_PATH = "/books/search/keyword/";
    private static final String BOOKS_AUTHOR_SEARCH_PATH = "/books/search/author/";
    private static final String SAMPLE_DOWNLOAD_FORMAT = "%s/download/pdf/sample";
    private static final String CONTENT_ASSETS_PATH = "/contentAssets";
    private static final String PURCHASABLE_PLANS_FORMAT = "/user/%d/uihelper/purchasablePlans";
    private static final String CATALOG_BOOK_PATH = "/catalog/book/1";

    /**
     * When a meta request's maxPermission equals this value, no maximumPermissionLevel parameter
     * is sent; any other value, including 0, is sent as the limit.
     */
    public static final int UNLIMITED_PERMISSION_LEVEL = 88;

    public static final String FGF_LOGO_KEY = "fgflogo";
    public static final String FGF_LOGO_2_KEY = "fgflogo-2";
    public static final String MESSAGE_BANNER_KEY = "messagebanner";
    public static final String TITLE_KEY = "title";
    public static final String AVAILABLE_DATE_KEY = "availableDate";
    public static final String RANK_KEY = "rank";
    public static final String PERMISSION_KEY = "permission";
    public static final String EMPTY_QUERY = "";
    public static final String DESC_ORDER_SUFFIX = " desc";

    private static final String CATALOG_PACKAGE_PATH = "catalogpackage/";
    private static final String CATALOG_PATH = "catalog/";
    private static final String ISSUES_SUFFIX = "/issues";

    private static final String MAGAZINE_PATH = "magazine/";
    private static final String MAGAZINES_PATH = "magazines/";

    private static final String MAGAZINE_ISSUE_PATH = "magazineissue/";

    private static final String BOOK_PATH = "book/";
    private static final String BOOKS_PATH = "books/";

    private static final String AUDIO_PATH = "audio/";
    private static final String AUDIOS_PATH = "audios/";

    private static final String DISNEY_PATH = "disney/";

    private static final String ASSET_IMAGE_PATH = "/asset/image/";

    private static final String PRODUCT_PATH = "/product/";
    private static final String PAYMENT_CHANNELS_PATH = "/paymentchannels";
    private static final String PREVIEW_URLS_PATH = "/previewurls";

    private static final String APP_GLOBAL_PATH = "app/global/";
    /**
     * Evaluated once during class initialisation, so the app config must be set before this class
     * is first touched, and a later change of app id is not picked up; the result is "app/<appId>"
     * with no leading or trailing slash.
     */
    private static final String APP_BASE_PATH = "app/" + AppConfigHolder.getAppConfig().getAppId();

    /**
     * Read on every call, unlike APP_BASE_PATH, so a change in ApiUrls affects only requests built
     * afterwards.
     */
    private String getBaseUrl() {
        return ApiUrls.getCatalogServiceUrl();
    }

    /**
     * Package P and asset key K give base + "catalogpackage/P/asset/image/K".
     */
    public SpringAndroidSpiceRequest<BannerResponse> assetImageRequest(String assetKey, String catalogPackageCode) {
        return new AssetImageRequest(getBaseUrl() +
                CATALOG_PACKAGE_PATH +
                catalogPackageCode +
                ASSET_IMAGE_PATH +
                assetKey);
    }

    public SpringAndroidSpiceRequest<PromotionResponse> playstoreDisneyRequest() {
        return new PromotionRequest(getBaseUrl() + APP_BASE_PATH + PLAYSTORE_DISNEY_PATH);
    }

    public SpringAndroidSpiceRequest<PaymentChannelsResponse> paymentChannelsRequest(String productId) {
        // The product id sits between "/product/" and "/paymentchannels"; the response wraps an
        // ItemsWrapper.
        return new PaymentChannelsRequest(getBaseUrl() + APP_BASE_PATH + PRODUCT_PATH + productId + PAYMENT_CHANNELS_PATH);
    }

    /**
     * Uses the caller's URL unchanged, with no base URL or app path added.
     */
    public SpringAndroidSpiceRequest<PromotionResponse> requestFromUrl(String url) {
        return new PromotionRequest(url);
    }

    public SpringAndroidSpiceRequest<MagazineIssueResponse> magazineIssueRequest(String urlPrefix, String productCode) {
        // Uses the global path rather than the app-specific one: base +
        // "app/global/magazineissue/" + productCode.
        return new MagazineIssueRequest(getBaseUrl() + APP_GLOBAL_PATH + MAGAZINE_ISSUE_PATH + productCode);
    }

    public SpringAndroidSpiceRequest<CatalogObjectResponse> catalogPackageRequest(String body, String langList, String entry_id, boolean force, boolean isContent) {

        // forceHttp switches the host to getMeCatalogDevUrl; otherwise the normal catalog base URL
        // is used.
        String baseUrl = ApiUrls.forceHttp ? ApiUrls.getMeCatalogDevUrl() : getBaseUrl();

        // entry_id, body and langList are joined with no separators added, so body and langList
        // must carry their own "/", "?" or "&"; force and isContent pass straight to
        // CatalogObjectRequest.
        return new CatalogObjectRequest(baseUrl + CATALOG_PACKAGE_PATH + entry_id + body + langList, force, isContent);
    }

    public SpringAndroidSpiceRequest<CategoryListResponse> categoriesRequest(int contentType) {
        // contentType 1 maps to books, 0 to magazines, 3 to audios and 5 to disney, and any other
        // value falls back to books; for example 0 gives base +
        // "app/<appId>/magazines/categories".
        String typePath = BOOKS_PATH;
        if (contentType == 1) {
            typePath = BOOKS_PATH;
        } else if (contentType == 0) {
            typePath = MAGAZINES_PATH;
        } else if (contentType == 3) {
            typePath = AUDIOS_PATH;
        } else if (contentType == 5) {
            typePath = DISNEY_PATH;
        }
        String uriString = getBaseUrl() + APP_BASE_PATH +
                "/" + typePath + "categories";
        return new CategoryListRequest(uriString);
    }

    public SpringAndroidSpiceRequest<CategoryListResponse> subcategoriesRequest(int parentCategoryId, int contentType) {
        String typePath = BOOKS_PATH;
        if (contentType == 1) {
            typePath = BOOKS_PATH;
        } else if (contentType == 0) {
            typePath = MAGAZINES_PATH;
        } else if (contentType == 3) {
            typePath = AUDIOS_PATH;
        } else if (contentType == 5) {
            typePath = DISNEY_PATH;
        }

        // Same type mapping as categoriesRequest; parentCategoryId 12 with contentType 3 gives
        // base + "app/<appId>/audios/category/12/subcategories".
        String uriString = getBaseUrl() + APP_BASE_PATH +
                "/" + typePath + "category/" +
                String.valueOf(parentCategoryId) + "/subcategories";
        return new CategoryListRequest(uriString);
    }

    public SpringAndroidSpiceRequest<CrossSaleResponse2> bookRequest(String bookCode) {
        // Adds "/" before the global path; code "B1" gives base + "/app/global/book/B1".
        String uriString = getBaseUrl() + "/" + APP_GLOBAL_PATH +
                BOOK_PATH + bookCode;
        return new CrossSaleRequest(uriString);
    }

    public SpringAndroidSpiceRequest<CatalogObjectResponse> catalogPackageByCode(String appCode) {
        // URL is base + "/catalogpackage/" + configured app id + "?c=" + appCode; force is fixed
        // to false and isContent to true.
        return (new CatalogObjectRequest(
                getBaseUrl() +
                        "/" + CATALOG_PACKAGE_PATH +
                        AppConfigHolder.getAppConfig().getAppId() +
                        "?c=" +
                        appCode
                , false
                , true));
    }

    public SpringAndroidSpiceRequest<CatalogListResponse> bookListRequest(String url, boolean hasAsset) {
        // The caller supplies the full URL; hasAsset passes through to BookListRequest.
        return new BookListRequest(url, hasAsset);
    }

    public SpringAndroidSpiceRequest<CatalogGroupsResponse> magazineListRequest(String url, boolean hasAsset) {
        return new MagazineListRequest(url, hasAsset);
    }

    public SpringAndroidSpiceRequest<CatalogListResponse> catalogBookRequest(boolean hasAsset) {
        // Fixed path "/catalog/book/1" on the base URL, without the app path.
        return new BookListRequest(getBaseUrl() + CATALOG_BOOK_PATH, hasAsset);
    }

    /**
     * Fetch Cached - Catalog Book response
     *
     * @param uriString,    the URI path to request
     * @param cacheKey,     the key for save cache-content
     * @param etagKey,      the key for save cache-key
     * @param force         the flag for force refresh
     * @return request backed by the etag cache
     */
    public SpringAndroidSpiceRequest<CrossSaleResponse> cachedCatalogRequest(String uriString, String cacheKey, String etagKey, boolean force) {
        // The returned request keeps the last body as JSON under cacheKey and the server ETag in
        // the shared "hashmap_etag" map under etagKey; a 304 returns the cached body, and force or
        // an empty cached list sets the etag-reset flag.
        return new CachedCatalogRequest(uriString, cacheKey, etagKey, force);
    }

    public SpringAndroidSpiceRequest<CatalogListResponse> catalogRequest(int contentType) {
        // Uses the BookListRequest overload that takes contentType instead of hasAsset.
        return new BookListRequest(getBaseUrl() + APP_BASE_PATH + "/" + CATALOG_PATH, contentType);
    }

    public SpringAndroidSpiceRequest<BookIssueResponse> bookIssueRequest(String productCode, int contentType) {
        // magazineissue/ is the default; BOOK and DISNEYBOOK map to book/ and AUDIO to audio/,
        // compared by ContentType int values.
        String pathPrefix = MAGAZINE_ISSUE_PATH;
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            pathPrefix = BOOK_PATH;
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            pathPrefix = AUDIO_PATH;
        }
        String uriString = getBaseUrl() + APP_BASE_PATH + "/" + pathPrefix + productCode;
        return new BookIssueRequest(uriString);
    }

    public SpringAndroidSpiceRequest<WidgetItemListResponse> magazineIssuesRequest(String magazineCode) {
        // Code "M1" gives base + "app/<appId>/magazine/M1/issues".
        String uriString = getBaseUrl() + APP_BASE_PATH + "/" + MAGAZINE_PATH + magazineCode + ISSUES_SUFFIX;
        return new WidgetItemListRequest(uriString);
    }

    public SpringAndroidSpiceRequest<BookListEnvelope> authorSearchBooksRequest(int start, int length, String countries, boolean hideMature, String searchTerms) {
        // The path is fixed; start, length, terms, countries and hideMature are passed to
        // CatalogSearchRequest instead of being placed in the URL here.
        String uriString = getBaseUrl() + APP_BASE_PATH + "/books/search/author";
        return new CatalogSearchRequest(uriString, start, length, searchTerms, countries, hideMature);
    }

    public SpringAndroidSpiceRequest<AudioListWrapper> authorSearchAudiosRequest(int start, int length, String countries, boolean hideMature, String searchTerms) {
        // Same shape as authorSearchBooksRequest, on the audios path and bound to
        // AudioListWrapper.
        String uriString = getBaseUrl() + APP_BASE_PATH + "/audios/search/author";
        return new AudioSearchRequest(uriString, start, length, searchTerms, countries, hideMature);
    }

    public SpringAndroidSpiceRequest<BookListEnvelope> keywordSearchBooksRequest(int start, int length, String countries, boolean hideMature, String searchTerms) {
        String uriString = getBaseUrl() + APP_BASE_PATH + "/books/search/keyword";
        return new CatalogSearchRequest(uriString, start, length, searchTerms, countries, hideMature);
    }

    public SpringAndroidSpiceRequest<BookListEnvelope> keywordSearchDisneyRequest(int start, int length, String countries, boolean hideMature, String searchTerms) {
        // Disney keyword search shares CatalogSearchRequest and the BookListEnvelope result with
        // book search; only the path differs.
        String uriString = getBaseUrl() + APP_BASE_PATH + "/disney/search/keyword";
        return new CatalogSearchRequest(uriString, start, length, searchTerms, countries, hideMature);
    }

    public SpringAndroidSpiceRequest<AudioListWrapper> keywordSearchAudiosRequest(int start, int length, String countries, boolean hideMature, String searchTerms) {
        String uriString = getBaseUrl() + APP_BASE_PATH + "/audios/search/keyword";
        return new AudioSearchRequest(uriString, start, length, searchTerms, countries, hideMature);
    }

    public SpringAndroidSpiceRequest<CatalogProductResponse> bookCrossSaleRequest(String bookCode, int contentType) {
        String uriString = getBaseUrl() + APP_BASE_PATH + "/";
        // Book and Disney book types map to book/, 3 to audio/, and every other contentType to
        // magazine/; the code itself goes to CatalogProductRequest separately.
        if (contentType == 1 || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            uriString += BOOK_PATH;
        } else if (contentType == 3) {
            uriString += AUDIO_PATH;
        } else {
            uriString += MAGAZINE_PATH;
        }
        return new CatalogProductRequest(uriString, bookCode);
    }

    public SpringAndroidSpiceRequest<PreviewUrlsResponse> previewUrlsRequest(String issueCode) {
        // Issue code "I1" gives base + "app/<appId>/magazineissue/I1/previewurls".
        String uriString = getBaseUrl() + APP_BASE_PATH + "/magazineissue/" + issueCode + PREVIEW_URLS_PATH;
        return new PreviewUrlsRequest(uriString);
    }

    public SpringAndroidSpiceRequest<MagazineListEnvelope> magazinesMetaRequest() {
        String uriString = getBaseUrl() + APP_BASE_PATH + MAGAZINES_META_PATH;
        return new MagazineListEnvelopeRequest(uriString);
    }

    public SpringAndroidSpiceRequest<BookListEnvelope> booksMetaRequest(int maxPermission, String keywordSearch, String sortType, String start, String length, String countries, boolean hideMature, String categoryCode) {
        String querySearch = EMPTY_QUERY;
        // The search pair is added only for a non-null, non-empty keyword, as "&" + sortType + "="
        // + keyword.
        if (keywordSearch != null && !keywordSearch.isEmpty()) {
            querySearch = "&" + sortType + "=" + keywordSearch;

            // a "free" filter also limits the permission level to 0
            if (keywordSearch.toLowerCase().contains("free")) {
                // The match ignores case, so "Free" also matches, and it overrides whatever
                // maxPermission was passed, including 88.
                maxPermission = 0;
            }
        }

        // Start "0", length "20", no keyword, hideMature false, countries "1" and categoryCode
        // "rank" give base +
        // "app/<appId>/books/meta?start=0&length=20&hideMature=false&countries=1&orderby=rank".
        String uriString = getBaseUrl() + APP_BASE_PATH + BOOKS_META_PATH +
                "?start=" + start +
                "&length=" + length +
                querySearch +
                "&hideMature=" + String.valueOf(hideMature) +
                "&countries=" + countries +
                "&orderby=" + categoryCode;
        // Skipped only for exactly 88; maxPermission 88 with keyword "free" became 0 above and so
        // sends "&maximumPermissionLevel=0".
        if (maxPermission != UNLIMITED_PERMISSION_LEVEL) {
            uriString += "&maximumPermissionLevel=" + maxPermission;
        }
        return new BookListEnvelopeRequest(uriString);
    }

    public SpringAndroidSpiceRequest<DisneyBookListEnvelope> disneyBooksMetaRequest(String keywordSearch, String sortType, String start, String length, String countries, boolean hideMature, String categoryCode) {
        String querySearch = EMPTY_QUERY;
        if (keywordSearch != null && !keywordSearch.isEmpty()) {
            querySearch = "&" + sortType + "=" + keywordSearch;
        }

        // Same query layout as booksMetaRequest, but with no "free" check and no
        // maximumPermissionLevel parameter.
        String uriString = getBaseUrl() + APP_BASE_PATH + DISNEY_BOOKS_META_PATH +
                "?start=" + start +
                "&length=" + length +
                querySearch +
                "&hideMature=" + String.valueOf(hideMature) +
                "&countries=" + countries +
                "&orderby=" + categoryCode;
        return new DisneyBookListRequest(uriString);
    }

    public SpringAndroidSpiceRequest<AudioListWrapper> audiosMetaRequest(int maxPermission, String keywordSearch, String sortType, String start, String length, String countries, boolean hideMature, String categoryCode) {
        String querySearch = EMPTY_QUERY;
        if (keywordSearch != null && !keywordSearch.isEmpty()) {
            querySearch = "&" + sortType + "=" + keywordSearch;

            // a "free" filter also limits the permission level to 0
            if (keywordSearch.toLowerCase().contains("free")) {
                maxPermission = 0;
            }
        }

        // Same query and permission rules as booksMetaRequest, on the audios meta path.
        String uriString = getBaseUrl() + APP_BASE_PATH + AUDIOS_META_PATH +
                "?start=" + start +
                "&length=" + length +
                querySearch +
                "&hideMature=" + String.valueOf(hideMature) +
                "&countries=" + countries +
                "&orderby=" + categoryCode;
        if (maxPermission != UNLIMITED_PERMISSION_LEVEL) {
            uriString += "&maximumPermissionLevel=" + maxPermission;
        }
        return new AudioListRequest(uriString);
    }

    public SpringAndroidSpiceRequest<CrossSaleResponse2> crossSaleRequest(String appId, String elementId, String marketName) {
        // Uses a fixed host literal instead of getBaseUrl() and the caller's appId instead of the
        // configured one; appId "7", element "e" and market "m" give host +
        // "/app/7/crosssale/e/m".
        String uriString = "https://api-main.example" + "/app/" + appId + "/crosssale/" + elementId + "/" + marketName;
        return new CrossSaleRequest(uriString);
    }

    public SpringAndroidSpiceRequest<BookListEnvelope> searchBooksByKeyword(String keyword) {
        // The keyword is appended straight after "/books/search/keyword/"; "cat" gives base +
        // "app/<appId>/books/search/keyword/cat".
        final String BOOK_SEARCH_URL_FORMAT = getBaseUrl() +
                APP_BASE_PATH +
                BOOKS_KEYWORD_SEARCH_PATH +
                keyword;
        return new BookListEnvelopeRequest(BOOK_SEARCH_URL_FORMAT);
    }

    public SpringAndroidSpiceRequest<BookListEnvelope> searchBooksByKeywordTerm(String keyword) {
        // Builds the same URL as searchBooksByKeyword.
        final String BOOK_SEARCH_URL_FORMAT = getBaseUrl() +
                APP_BASE_PATH +
                BOOKS_KEYWORD_SEARCH_PATH +
                keyword;
        return new BookListEnvelopeRequest(BOOK_SEARCH_URL_FORMAT);
    }

    public SpringAndroidSpiceRequest<PdfSampleResponse> sampleDownloadRequest(String productCode) {

        // format expands to "/book/<code>/download/pdf/sample"; code "B1" gives base +
        // "app/<appId>/book/B1/download/pdf/sample".
        final String format = "/" + BOOK_PATH + String.format(SAMPLE_DOWNLOAD_FORMAT, productCode);
        final String uri = getBaseUrl() + APP_BASE_PATH + format;

        // Anonymous loader whose loadDataFromNetwork issues one GET with the custom-header client
        // and binds the body to PdfSampleResponse.
        return new NetworkDataLoader(uri, PdfSampleResponse.class) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return fetchPdfSample();
            }

            public PdfSampleResponse fetchPdfSample() throws Exception {
                return getCustomHeaderRest().getForObject(getUrl(), PdfSampleResponse.class);
            }
        };
    }

    public SpringAndroidSpiceRequest<FileInfoListResponse> contentAssetsRequest(String productCode, int page, int pageSize) {
        final String format = "/" + BOOK_PATH + String.format(SAMPLE_DOWNLOAD_FORMAT, productCode);
        // Appends "/contentAssets" to the sample path, giving base +
        // "app/<appId>/book/B1/download/pdf/sample/contentAssets" for code "B1".
        final String uri = getBaseUrl() + APP_BASE_PATH + format + CONTENT_ASSETS_PATH;
        return new NetworkDataLoader(uri, FileInfoListResponse.class) {
            @Override
            public Object loadDataFromNetwork() throws Exception {
                return fetchContentAssets();
            }

            public FileInfoListResponse fetchContentAssets() throws Exception {
                return getCustomHeaderRest().getForObject(getUrl(), FileInfoListResponse.class);
            }
        };
    }

    public static String getAppBasePath() {
        // Returns the class-load value, so other code builds paths with the same app id as this
        // factory.
        return APP_BASE_PATH;
    }

    public SpringAndroidSpiceRequest<PurchasablePlansResponse> purchasablePlansRequest(ApiClient apiClient) {

        // %d needs an integral user id; user 42 gives "/user/42/uihelper/purchasablePlans".
        final String path = String.format(PURCHASABLE_PLANS_FORMAT, apiClient.getUserId());
        // Placed directly on the base URL, without the app path.
        final String uri = getBaseUrl() + path;
        // The GET goes through getAuthorRest of an AuthorizedRequest built with apiClient, not
        // through the custom-header client used elsewhere here.
        return new AuthorizedRequest(PurchasablePlansResponse.class, uri, apiClient) {

            @Override
            public Object loadDataFromNetwork() throws Exception {
                return fetchPurchasablePlans();
            }

            public PurchasablePlansResponse fetchPurchasablePlans() throws Exception {
                return getAuthorRest().getForObject(getUrl(), PurchasablePlansResponse.class);
            }

        };
    }
}
