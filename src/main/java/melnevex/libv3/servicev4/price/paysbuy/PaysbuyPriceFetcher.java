/*
 * Fetches prices for a list of catalog content cells. getPaysbuyPriceInfo turns each cell into a
 * request item tagged with a product type. It builds the request through the price API using the
 * app token and the session user's language, then runs it on the SpiceManager given to with. On
 * success the caller receives a map from product code to price info; on failure the callback is
 * not invoked.
 */
package melnevex.libv3.servicev4.price.paysbuy;

import android.support.v4.util.ArrayMap;

import com.arasthel.asyncjob.AsyncJob;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchRequestInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseInfo;
import melnevex.libv3.servicev4.price.paysbuy.model.PaysbuyPriceFetchResponseResult;
import melnevex.libv3.ui.content.cell.ContentCell;

public class PaysbuyPriceFetcher {
	
	/**
	 * Product type tags sent with each request item.
	 */
	private String producttype_subscription = "subscribe";
	private String producttype_book = "book";
	private String producttype_audio = "audio";
	private String producttype_skilllane = "skilllane";
		
	private SpiceManager mSpiceManager;
	
	private PaysbuyPriceFetcher(SpiceManager spiceManager){
		mSpiceManager = spiceManager;
	}
	
	public static PaysbuyPriceFetcher with(SpiceManager spiceManager) {
		return new PaysbuyPriceFetcher(spiceManager);
	}
	
	/**
	 * Produces one item per cell, in input order. AUDIO maps to audio and SKILLLANE maps to
	 * skilllane. Every other content type falls back to book, including a null type, because the
	 * enum comparisons then fail.
	 */
	private List<PaysbuyPriceFetchRequestInfo> toPaysbuyRequestInfo(List<ContentCell> catalogCellInfos){
		List<PaysbuyPriceFetchRequestInfo> paysbuyPriceRequestInfo = new ArrayList<PaysbuyPriceFetchRequestInfo>();
		for(ContentCell catalogCellInfo : catalogCellInfos){
			if(catalogCellInfo.getContentType() == ContentType.AUDIO)
			{
				paysbuyPriceRequestInfo.add(new PaysbuyPriceFetchRequestInfo(catalogCellInfo.getWebProductId(), producttype_audio));
			}
			else if (catalogCellInfo.getContentType() == ContentType.SKILLLANE)
			{
				paysbuyPriceRequestInfo.add(new PaysbuyPriceFetchRequestInfo(catalogCellInfo.getWebProductId(), producttype_skilllane));
			}
			else{
				paysbuyPriceRequestInfo.add(new PaysbuyPriceFetchRequestInfo(catalogCellInfo.getWebProductId(), producttype_book));
			}
		}
		return paysbuyPriceRequestInfo;
	}
	
	/**
	 * The result arrives later through the request listener. resultAction.onResult is not called
	 * when the request fails, so a caller that waits for it gets no completion signal on errors.
	 */
	public void getPaysbuyPriceInfo(List<ContentCell> catalogCellInfos, final AsyncJob.AsyncResultAction<ArrayMap<String,PaysbuyPriceFetchResponseInfo>> resultAction)
	{
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PaysbuyPriceFetchResponseResult> task = AlacarteClientService.INSTANCE.getPriceApi().requestPaysbuyPrice(toPaysbuyRequestInfo(catalogCellInfos),
				AppConfig.appToken,
				ServiceLocator.getInstance().getSession().getUser().getSettings().getLanguage());
		mSpiceManager.execute(task, new RequestListener<PaysbuyPriceFetchResponseResult>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// Failures are ignored; no result is delivered.
			}

			@Override
			public void onRequestSuccess(PaysbuyPriceFetchResponseResult response) {
				// If two items share a product code, the later one overwrites the earlier one. An
				// empty items list still delivers an empty map.
				ArrayMap<String, PaysbuyPriceFetchResponseInfo> mPriceInfos = new ArrayMap<String, PaysbuyPriceFetchResponseInfo>();
				for(PaysbuyPriceFetchResponseInfo result : response.getData().getItems()) {
					mPriceInfos.put(result.getProductCode(),result);
				}
				resultAction.onResult(mPriceInfos);
			}
			
		});
	}
}
