package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Failure;

/**
 * The carrier billing of the payment servers: SMART airtime carts opened for their payment page
 * or claimed with the token of a linked number, and AIS direct charging (a code sent to the
 * number, then purchases charged to the verified number go to the library). The code the SMS
 * "sends" is OTP. Also the web checkout of WEB_PHP and WEB_VN and the iPay orders of WEB_MY, each
 * answered with its payment page.
 */
@SuppressWarnings("unchecked")
class Payments {

    static final String OTP = "123456";

    private final Shop shop;
    private final Accounts accounts;
    /** transaction id -> mobile number waiting for its code */
    private final Map<String, String> pending = new LinkedHashMap<String, String>();
    /** mobile numbers confirmed with their code */
    private final List<String> verified = new ArrayList<String>();
    /** the purchase steps the app logged */
    private final List<Object> log = new ArrayList<Object>();
    /** the iPay orders opened */
    private final List<Object> ipayOrders = new ArrayList<Object>();

    Payments(Shop shop, Accounts accounts) {
        this.shop = shop;
        this.accounts = accounts;
    }

    /** {payment}app/{app}/cart/smart/{regular|onetimeclick} {paymentMethod, totalPrice, items}: an
     *  order for the cart; {"result": {isSuccess, uri}} with the page that charges the airtime. */
    synchronized Object smartOrder(Call c) throws Failure {
        Map<String, Object> a = accounts.user(c, null);
        Object list = c.body.get("items");
        if (!(list instanceof List) || ((List<Object>) list).isEmpty())
            throw new Failure(400, "NoItems", "No items to buy");
        String ref = order(a, "SM", list);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("isSuccess", true);
        r.put("message", "");
        r.put("uri", "https://payments.example/smart/" + c.group(1) + "?ref=" + ref + "&method=" + c.param("paymentMethod"));
        return Shop.one("result", r);
    }

    /** {payment}app/{app}/cart/checkout {gateway, creditType, totalPrice, callbackUrl, items}: the web
     *  checkout of WEB_PHP and WEB_VN (gateway: the channel code, creditType: the channel); an order
     *  for the cart; {"result": {isSuccess, message, url}} with its payment page. */
    synchronized Object checkout(Call c) throws Failure {
        Map<String, Object> a = accounts.user(c, null);
        Object list = c.body.get("items");
        if (!(list instanceof List) || ((List<Object>) list).isEmpty())
            return Shop.one("result", failed("No items to buy"));
        String ref = order(a, "WP", list);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("isSuccess", true);
        r.put("message", "");
        r.put("url", "https://payments.example/" + String.valueOf(c.param("creditType")).toLowerCase() + "/" + c.param("gateway") + "?ref=" + ref);
        return Shop.one("result", r);
    }

    /** {payment}app/{app}/cart/ipay {merchantId, userId, email, totalPrice, items} (no token): an iPay
     *  order; {"data": {isSuccess, requestPaymentUrl}}. */
    synchronized Object ipay(Call c) {
        Object list = c.body.get("items");
        boolean ok = list instanceof List && !((List<Object>) list).isEmpty() && c.param("userId") != null;
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("isSuccess", ok);
        if (ok) {
            ipayOrders.add(c.body);
            data.put("requestPaymentUrl", "https://payments.example/ipay?ref=IP" + c.param("userId") + "-" + ipayOrders.size() + "&amount=" + c.param("totalPrice"));
        }
        return Shop.one("data", data);
    }

    /** Opens an order of the items on the account; its reference, e.g. "WP100001-2". */
    private static String order(Map<String, Object> a, String prefix, Object items) {
        List<Object> orders = (List<Object>) a.get("orders");
        if (orders == null)
            a.put("orders", orders = new ArrayList<Object>());
        String ref = prefix + a.get("userId") + "-" + (orders.size() + 1);
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("ref", ref);
        order.put("items", items);
        orders.add(order);
        return ref;
    }

    /** {payment}app/{app}/cart/smart/claim {token, msisdn, totalPrice, items}: charges the cart to the
     *  number the user linked to SMART one-time click before (the account's "smart": {msisdn,
     *  token}); the items go to the library; {"result": {isSuccess, message}}. */
    synchronized Object smartClaim(Call c) throws Failure {
        Map<String, Object> a = accounts.user(c, null);
        Map<String, Object> link = (Map<String, Object>) a.get("smart");
        if (link == null || !link.get("token").equals(c.param("token")) || !link.get("msisdn").equals(c.param("msisdn")))
            return Shop.one("result", failed("SMART token not valid for this number"));
        Object list = c.body.get("items");
        if (!(list instanceof List) || ((List<Object>) list).isEmpty())
            return Shop.one("result", failed("No items to buy"));
        List<Object> library = (List<Object>) a.get("library");
        for (Object o : (List<Object>) list) {
            String code = String.valueOf(((Map<String, Object>) o).get("purchaseCode")).replaceFirst("^(pc|gp)\\.", "");
            if (shop.item(code) == null)
                throw new Failure(404, "ProductNotFound", "No such product");
            if (!library.contains(code))
                library.add(code);
        }
        Map<String, Object> r = failed("");
        r.put("isSuccess", true);
        return Shop.one("result", r);
    }

    private static Map<String, Object> failed(String message) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("isSuccess", false);
        r.put("message", message);
        return r;
    }

    /** .../directCharging/msisdn/{n}/otpRequest: a code is sent to the number;
     *  {"data": {isSuccess, transactionId}}. */
    synchronized Object otpRequest(Call c) {
        String tx = "TX" + (pending.size() + 1) + "-" + c.group(1);
        pending.put(tx, c.group(1));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("isSuccess", true);
        data.put("transactionId", tx);
        return Shop.one("data", data);
    }

    /** .../directCharging/msisdn/{n}/otpClaim {transactionId, otp}: the number is confirmed when the
     *  code is the one sent for that transaction. */
    synchronized Object otpClaim(Call c) {
        String tx = c.param("transactionId");
        boolean ok = c.group(1).equals(pending.get(tx)) && OTP.equals(c.param("otp"));
        if (ok) {
            pending.remove(tx);
            verified.add(c.group(1));
        }
        return Accounts.result(ok, ok ? "" : "Wrong code");
    }

    /** .../ais/cdg/app/{app}/msisdn/{n}/claim {otp: purchase code}: charges the item to a confirmed
     *  number; it goes to the signed-in user's library. */
    synchronized Object claim(Call c) throws Failure {
        Map<String, Object> a = accounts.user(c, null);
        if (!verified.contains(c.group(1)))
            return Accounts.result(false, "Number not confirmed");
        String code = String.valueOf(c.param("otp")).replaceFirst("^(pc|gp)\\.", "");
        if (shop.item(code) == null)
            throw new Failure(404, "ProductNotFound", "No such product");
        List<Object> library = (List<Object>) a.get("library");
        if (!library.contains(code))
            library.add(code);
        return Accounts.result(true, "");
    }

    /** userpurchaselog.example/app/{key}/user/{uid}/alacarte/userpurchaselog {actionCode, productId,
     *  ...}: the step of a store purchase is kept; {"data": {isSuccess, isSaved}}. */
    synchronized Object purchaseLog(Call c) {
        log.add(c.body);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("isSuccess", true);
        data.put("message", "");
        data.put("isSaved", true);
        return Shop.one("data", data);
    }
}
