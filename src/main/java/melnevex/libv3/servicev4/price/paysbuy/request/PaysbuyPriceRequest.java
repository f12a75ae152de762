/*
 * Price lookup as a BaseRestService: the constructor stores the token, the language and the
 * product list, and addCustomHeaders and loadDataFromNetwork use them once the request is
 * executed.
 */
package melnevex.libv3.servicev4.price.paysbuy.request;

import org.springframework.http.HttpHeaders;

import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.BaseRestService;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;

/**
 * Posts the products to price and reads their prices, with the price texts in the given language.
 */
public class PaysbuyPriceRequest extends BaseRestService<PaysbuyPriceFetchResponseResult> {
	private String acceptLang;
	private List<PaysbuyPriceFetchRequestInfo> paysbuyInfos;

	public PaysbuyPriceRequest(String url, String authToken, String acceptLang, List<PaysbuyPriceFetchRequestInfo> paysbuyInfos) {
		super(url, PaysbuyPriceFetchResponseResult.class, AppConfig.APP_CODE);
		// The token is set through the base service. No token version is set here.
		setAuthorzieToken(authToken);
		this.acceptLang = acceptLang;
		this.paysbuyInfos = paysbuyInfos;
	}

	@Override
	protected void addCustomHeaders(HttpHeaders headers) {
		// The base headers are added first, so the language header is set on top of them.
		super.addCustomHeaders(headers);
		// With a null language, no Accept-Language header is set here.
		if (acceptLang != null) {
			headers.set("Accept-Language", acceptLang);
		}
	}

	@Override
	public PaysbuyPriceFetchResponseResult loadDataFromNetwork() throws Exception {
		// Posts the list itself as the body, so the JSON is an array of product code and type
		// pairs.
		return getCustomHeaderRest().postForObject(getUrl(), paysbuyInfos, PaysbuyPriceFetchResponseResult.class);
	}
}
