/*
 * Builds the payment requests of the shopping cart. Each public method puts its fields into a map
 * body and hands it to post, which wraps it in a BaseRestService aimed at a path under the cart
 * URL. Most methods start from the shared body made by cart; the iPay request builds its own body.
 * The instance holds no state besides the shared singleton, so the methods can be called in any
 * order.
 */
package melnevex.libv3.service.shop.payment;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.PayItemInfo;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.lib.task.ApiUrls;

/**
 * Builds the payment requests of the shopping cart: web checkout, SMART payments and claims, and
 * iPay. Each posts the cart items with the total to the payment service; nothing is sent until the
 * request is executed.
 */
public class ObServicePaymentContext {

    private static ObServicePaymentContext instance;

    /**
     * Creates the single instance on the first call and returns that same object to every later
     * caller.
     */
    public static ObServicePaymentContext getInstance() {
        if (instance == null) {
            instance = new ObServicePaymentContext();
        }
        return instance;
    }

    /**
     * ".../app/{appCode}/cart/" on the payment host.
     */
    private String getCartUrl() {
        // Rebuilt on every call, so it uses the payment host and app code current when the request
        // is built.
        return ApiUrls.getPaymentUrl() + "/app/" + AppConfig.APP_CODE + "/cart/";
    }

    /**
     * The anonymous subclass posts the map as the request body and maps the answer to resultClass.
     * The map is captured by reference, so any change to it before execution is sent too.
     */
    private <T> SpringAndroidSpiceRequest<T> post(String url, final Map<String, Object> body, final Class<T> resultClass, String accessToken) {
        BaseRestService<T> request = new BaseRestService<T>(url, resultClass, AppConfig.APP_CODE) {
            @Override
            public T loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().postForObject(getUrl(), body, resultClass);
            }
        };
        // A null token sends the request without authorization. Otherwise token version 2 is set
        // alongside it.
        if (accessToken != null) {
            request.setAuthorzieToken(accessToken);
            request.setTokenVersion(2);
        }
        return request;
    }

    /**
     * The items list goes into the body as given, not copied.
     */
    private Map<String, Object> cart(double totalPrice, String callbackUrl, List<PayItemInfo> priceList) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("totalPrice", totalPrice);
        body.put("callbackUrl", callbackUrl);
        body.put("items", priceList);
        return body;
    }

    /**
     * Web checkout through the given gateway; the answer carries the payment page URL.
     */
    public SpringAndroidSpiceRequest<PaymentResultCore> requestPaymentShoppingCart(String accessToken, String gateway, double totalPrice,
                                                                                   String callbackUrl, List<PayItemInfo> priceList, String creditType) {
        // Gateway and credit type are added on top of the shared cart fields.
        Map<String, Object> body = cart(totalPrice, callbackUrl, priceList);
        body.put("gateway", gateway);
        body.put("creditType", creditType);
        return post(getCartUrl() + "checkout", body, PaymentResultCore.class, accessToken);
    }

    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentRegularShoppingCart(String paymentMethod, String accessToken,
                                                                                                    double totalPrice, String callbackUrl, List<PayItemInfo> priceList) {
        Map<String, Object> body = cart(totalPrice, callbackUrl, priceList);
        body.put("paymentMethod", paymentMethod);
        // Same body as the one-time-click request below; only the path, "smart/regular", differs.
        return post(getCartUrl() + "smart/regular", body, SmartPaymentTransactionCore.class, accessToken);
    }

    public SpringAndroidSpiceRequest<SmartPaymentTransactionCore> requestPaymentOneTimeClickShoppingCart(String paymentMethod, String accessToken,
                                                                                                         double totalPrice, String callbackUrl, List<PayItemInfo> priceList) {
        Map<String, Object> body = cart(totalPrice, callbackUrl, priceList);
        body.put("paymentMethod", paymentMethod);
        // Same body as the regular request; only the path, "smart/onetimeclick", differs.
        return post(getCartUrl() + "smart/onetimeclick", body, SmartPaymentTransactionCore.class, accessToken);
    }

    /**
     * Claims the cart with a SMART token for the given phone number.
     */
    public SpringAndroidSpiceRequest<SmartClaimCore> requestSmartClaimWithAccessToken(String accessToken, String token, String msisdn,
                                                                                      double totalPrice, List<PayItemInfo> priceList) {
        // A claim has no callback, so the body carries the "callbackUrl" key with a null value.
        Map<String, Object> body = cart(totalPrice, null, priceList);
        body.put("token", token);
        body.put("msisdn", msisdn);
        return post(getCartUrl() + "smart/claim", body, SmartClaimCore.class, accessToken);
    }

    public SpringAndroidSpiceRequest<iPayPaymentCore> requestPaymentWithIpay(String merchantId, String userId, String email, String callbackUrl,
                                                                             String totalPrice, List<PayItemInfo> priceList) {
        // A body of its own, because the total arrives as a String here and merchant, user and
        // email are added.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("merchantId", merchantId);
        body.put("userId", userId);
        body.put("email", email);
        body.put("callbackUrl", callbackUrl);
        body.put("totalPrice", totalPrice);
        body.put("items", priceList);
        // Passes a null token, so this request goes without authorization.
        return post(getCartUrl() + "ipay", body, iPayPaymentCore.class, null);
    }
}
