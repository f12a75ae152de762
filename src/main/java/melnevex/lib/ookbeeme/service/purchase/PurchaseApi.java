/*
 * Builds request objects for the purchase service without running them. Each method appends path
 * segments directly to getObpiUrl() and wraps the resulting URL in a loader; the loader's class
 * fixes the response type. Segments are joined as given, with no URL encoding. Because of Java
 * string concatenation, a null argument other than country becomes the text "null" in the path.
 */
package melnevex.lib.ookbeeme.service.purchase;

import melnevex.lib.ookbeeme.service.BaseApi;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.ookbeeme.service.purchase.charging.ChargePriceListRequest;
import melnevex.lib.ookbeeme.service.purchase.charging.ChargePriceListResponse;

public class PurchaseApi extends BaseApi {
	private final static String REQUEST_REGISTERED_CREDIT_CARD = "requestRegisteredCreditCard";
	private final static String CREDIT_CARD = "creditCard";
	private final static String SAMSUNG_ID = "samsungId";
	private final static String USER = "user";
	/**
	 * Plan and code constants are plain strings, and several pairs hold the same text. For
	 * example, PREM_1M_PLAN and PREM_1M_CODE are both "prem.1m", so comparing either against a
	 * server value behaves identically.
	 */
	public static final String BACK_1M_PLAN = "back.1m";
	public static final String FULL_1M_PLAN = "full.1m";
	public static final String PREM_1M_PLAN = "prem.1m";
	public static final String BACK_1Y_PLAN = "back.1y";
	public static final String FULL_1Y_PLAN = "full.1y";
	public static final String PREM_1Y_PLAN = "prem.1y";
	public static final String ME_AIS_DC_PREM_1M_AR = "me-ais.dc.prem.1m.ar";
	public static final String ME_AIS_DC_PREM_1W_AR = "me-ais.dc.prem.1w.ar";
	public static final String ME_AIS_DC_FULL_1M_AR = "me-ais.dc.full.1m.ar";
	public static final String ME_AIS_DC_FULL_1W_AR = "me-ais.dc.full.1w.ar";
	public static final String ME_AIS_DC_BACK_1M_AR = "me-ais.dc.back.1m.ar";
	public static final String ME_AIS_DC_BACK_1W_AR = "me-ais.dc.back.1w.ar";
	public static final String PREM_1M_CODE = "prem.1m";
	public static final String PREM_1W_CODE = "prem.1w";
	public static final String FULL_1M_CODE = "full.1m";
	public static final String FULL_1W_CODE = "full.1w";
	public static final String BACK_1M_CODE = "back.1m";
	public static final String BACK_1W_CODE = "back.1w";
	public static final String VENDOR_ME = "me";

	private static final String VENDOR = "vendor";
	private static final String APP = "app";
	private static final String PAYMENT = "payment";
	private static final String PURCHASE = "purchase";
	/**
	 * This is the singular, lowercase path for one product, while the next constant is the
	 * camel-case plural list path. The two are not interchangeable.
	 */
	private static final String PURCHASABLE_ITEM_DEFAULT = "purchasableitem/default";
	private static final String PURCHASABLE_ITEMS_DEFAULT = "purchasableItems/default";
	private static final String PRODUCT = "product";
	
	public PurchaseApi(String v1BaseUrl, String v3BaseUrl) {
		super(v1BaseUrl, v3BaseUrl);
	}

	/**
	 * country selects between two URL layouts. With api "me", app "42", product "book" and a null
	 * country, the URL is the base plus "vendor/me/app/42/product/book/purchasableitem/default".
	 * With country "th", a "country/th/" segment is inserted after the app id.
	 */
	public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PriceResponse> purchasableItemUrl(String api,
			String product, String app, String country) {
		String url = null;
		
		if (country == null) {
			url = getObpiUrl() + VENDOR + "/" + api + "/" + APP + "/"+ app + "/" + PRODUCT + "/" + product + "/" + PURCHASABLE_ITEM_DEFAULT;
		} else {
			url = getObpiUrl() + VENDOR + "/" + api + "/" + APP + "/"+ app + "/country/"+ country +"/" + PRODUCT + "/" + product + "/" + PURCHASABLE_ITEM_DEFAULT;
		}

		PriceRequest priceRequest = new PriceRequest(url);
		return priceRequest;
	}
	
	/**
	 * Unlike purchasableItemUrl, the app segment comes from AppConfigHolder at call time rather
	 * than from a parameter. A "paymentchannel" segment follows the product, and there is no
	 * country variant.
	 */
	public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PriceResponse> paymentChannelItemUrl(String api,
	                                                                               String product, String paymentChannel) {
	    String url = getObpiUrl() + VENDOR + "/" + api + "/" + APP + "/"+ AppConfigHolder.getInstance().getAppId() + "/" + PRODUCT + "/" + product + "/paymentchannel/" + paymentChannel + "/" + PURCHASABLE_ITEM_DEFAULT;
	    PriceRequest priceRequest = new PriceRequest(url);
	    return priceRequest;
	}
	
	/**
	 * Uses the same country switch as purchasableItemUrl but ends in "purchasableItems/default"
	 * with no product segment. The result is a ChargePriceListRequest, which decodes a
	 * PriceInfoList.
	 */
	public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ChargePriceListResponse> purchasableItemsUrl(String api, String app, String country) {
		String url = null;
		
		if (country == null) {
			url = getObpiUrl() + VENDOR + "/" + api + "/" + APP + "/" + app + "/" + PURCHASABLE_ITEMS_DEFAULT;
		} else {
			url = getObpiUrl() + VENDOR + "/" + api + "/" + APP + "/" + app + "/country/" + country + "/" + PURCHASABLE_ITEMS_DEFAULT;
		}

		ChargePriceListRequest priceListRequest = new ChargePriceListRequest(url);
		return priceListRequest;
	}

	/**
	 * Ends in a bare "purchasableItems" with no "/default" and no country segment.
	 * PurchasableItemsRequest decodes the answer into PurchaseItem entries rather than the
	 * PriceInfo2 list above.
	 */
	public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PurchaseItemListResponse> purchasableItemsListUrl(String api, String app) {
		String url = getObpiUrl() + VENDOR + "/" + api + "/" + APP + "/" + app + "/" +  "purchasableItems";

		PurchasableItemsRequest purchasableItemsRequest = new PurchasableItemsRequest(url);
		return purchasableItemsRequest;
	}
	
	/**
	 * Unlike the other builders, vendorId goes directly after the base with no "vendor/" segment.
	 * countryCode is always included, so a null countryCode becomes "country/null".
	 */
	public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<CreditCardResultResponse> registeredCreditCardUrl(String vendorId, String appId, String samsungId, String vmobileToken, String countryCode) {
		String url = getObpiUrl() + vendorId + "/" + APP + "/" + appId + "/country/" + countryCode + "/" + CREDIT_CARD + "/"
				+ SAMSUNG_ID + "/" + samsungId + "/" + USER + "/" + vmobileToken + "/" + REQUEST_REGISTERED_CREDIT_CARD;
		
		RegisteredCreditCardRequest creditCardRequest = new RegisteredCreditCardRequest(url);
		return creditCardRequest;	
	}
}
