package melnevex.lib.ookbeeme.service.cart;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.BaseUrlService;
import melnevex.lib.ookbeeme.service.UrlRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds request URLs by appending query parameters to getBaseUrl(). Values are joined as given,
 * except the inflow item URL, which the request's template encodes, and the cart item list,
 * which goes through encodeItemIds.
 */
public class CartRequests  extends BaseUrlService {
    /**
     * Device id from the constructor, sent as the etc5 parameter on every URL.
     */
    private String etc5Code;
    public CartRequests(String accessToken, String retailerCode, String deviceId) {
        super(accessToken, retailerCode);
        this.etc5Code = deviceId;
    }

    public SpringAndroidSpiceRequest<Object> buildItemUrl(String itemId, String itemUrl, String uas) {
        String url;
        // inflow is added only when itemUrl is non-null. itemId is sent twice, as iid and alt.
        if (itemUrl == null){
            url = getBaseUrl() +  "cid=readoracom&fc=i&iid=" + itemId + "&uid=" + uas + "&etc5=" +etc5Code +"&alt=" + itemId;
        }
        else {
            url = getBaseUrl() +"cid=readoracom&fc=i&iid=" + itemId + "&uid=" + uas + "&etc5=" +etc5Code+"&inflow={inflow}&alt=" + itemId;
            return new UrlRequest(url, itemUrl);
        }
        return new UrlRequest(url);
    }

    public SpringAndroidSpiceRequest<Object> addToCart(String[] itemIds,String uas) {
        if (itemIds == null || itemIds.length == 0) {
            new IllegalArgumentException("itemIds must be item");
        }
        String eItemId = encodeItemIds(itemIds);
        // etc2 carries the id count. For example, ids a, b and c give cart_item=a%2Fb%2Fc&etc2=3.
        String url = getBaseUrl() +"cid=readoracom&fc=c&cart_item=" + eItemId + "&etc2=" + itemIds.length + "&uid=" + uas + "&etc5=" + etc5Code;
        return new UrlRequest(url);
    }

    public SpringAndroidSpiceRequest<Object> createEmptyRequest(String itemId, String itemUrl, String[] itemIds,String uas) {
        // Ignores every argument and returns a request for an empty URL.
        return new UrlRequest("");
    }

    // Joins the ids with "/" and URL-encodes the result
    private String encodeItemIds(String[] itemIds) {
        String encode = Uri.encode(StringUtils.join(itemIds, "/"));
        return encode;
    }

}
