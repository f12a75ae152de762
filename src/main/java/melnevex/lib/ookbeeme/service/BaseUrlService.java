package melnevex.lib.ookbeeme.service;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

/**
 * Base of the cart tracking requests. The URL of a request is getBaseUrl() followed by its query
 * parameters.
 */
public abstract class BaseUrlService {

    private static final String TRACKING_URL = "https://cart-tracking.example/";

    private String accessToken;
    private String retailerCode;

    public BaseUrlService(String accessToken, String retailerCode) {
        this.accessToken = accessToken;
        this.retailerCode = retailerCode;
    }

    /**
     * Ends with the "?" or "&" that the query parameters follow.
     */
    public String getBaseUrl() {
        return TRACKING_URL + "track?rc=" + retailerCode + "&sid=" + accessToken + "&";
    }

    public abstract SpringAndroidSpiceRequest<Object> buildItemUrl(String itemId, String itemUrl, String uas);

    public abstract SpringAndroidSpiceRequest<Object> addToCart(String[] itemIds, String uas);

    /**
     * A view of one item; itemUrl, when set, is the item the user came from.
     */
    public SpringAndroidSpiceRequest<Object> createRequest(String itemId, String itemUrl, String uas) {
        return buildItemUrl(itemId, itemUrl, uas);
    }

    public SpringAndroidSpiceRequest<Object> createRequest(String[] itemIds, String uas) {
        return addToCart(itemIds, uas);
    }
}
