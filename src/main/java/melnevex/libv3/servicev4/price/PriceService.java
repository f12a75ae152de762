/*
 * Builds the price endpoint by appending the path segments api, product and price to the base
 * host. It then wraps that URL, the caller's token, the language and the item list in a
 * PaysbuyPriceRequest, which is returned without being run so a SpiceManager can execute it.
 */
package melnevex.libv3.servicev4.price;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;
import melnevex.libv3.servicev4.price.paysbuy.request.PaysbuyPriceRequest;

public class PriceService {
	
  public SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> requestPaysbuyPrice(List<PaysbuyPriceFetchRequestInfo> paysbuyinfos, String authToken, String acceptLang){
	  String baseURL = Uri.parse("https://price-api.example")
			  			.buildUpon()
			  			.appendPath("api")
			  			.appendPath("product")
			  			.appendPath("price")
			  			.build().toString();
	  return new PaysbuyPriceRequest(baseURL, authToken, acceptLang, paysbuyinfos);
  }
  
}
