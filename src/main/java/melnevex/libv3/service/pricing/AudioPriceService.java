/*
 * Fetches prices for a set of product ids from a remote endpoint and turns them into shop
 * PriceInfo objects. fetchPrices builds a NetworkDataLoader that posts the ids to baseUrl plus
 * PRICE_ENDPOINT and runs it on the supplied SpiceManager. On success it hands the converted list
 * to PriceCallback.onSuccess; when the request fails it calls onFailure. The class is marked
 * deprecated.
 */
package melnevex.libv3.service.pricing;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;
import melnevex.lib.ookbeeme.service.purchase.PriceInfo2;
import melnevex.lib.ookbeeme.service.purchase.PriceInfoListResponse;
import melnevex.libv3.service.shop.PriceInfo;

@Deprecated
public class AudioPriceService {

    private static final String PRICE_ENDPOINT = "GetAudioPrice";
    private Context context;
    private SpiceManager spiceManager;
    private String baseUrl = "https://payments.example/api/audio/";

    public AudioPriceService(Context context, SpiceManager spiceManager) {
        this.context = context;
        this.spiceManager = spiceManager;
    }

    public interface PriceCallback {
        void onSuccess(ArrayList<PriceInfo> priceInfoList);
        void onFailure();
    }

    public void fetchPrices(final ArrayList<String> productIds, final PriceCallback callback) {
        // A fresh list is made for each call; the success listener fills it and passes it to
        // onSuccess.
        final ArrayList<PriceInfo> prices = new ArrayList<PriceInfo>();

        NetworkDataLoader request = new NetworkDataLoader<PriceInfoListResponse>(baseUrl + PRICE_ENDPOINT, PriceInfoListResponse.class) {
            @Override
            public PriceInfoListResponse loadDataFromNetwork() throws Exception {
                return loadPrices();
            }

            public PriceInfoListResponse loadPrices() throws Exception {
                Map<String, Object> variables = new HashMap<String, Object>();
                // The request body is a map with one key. For example, ids [a, b] are posted as
                // ProductIds holding both ids, serialized by the RestTemplate's message
                // converters.
                variables.put("ProductIds", productIds.toArray());
                return getRestTemplate().postForObject(getUrl(), variables, PriceInfoListResponse.class);
            }
        };


        spiceManager.execute(request, new RequestListener<PriceInfoListResponse>() {
            @Override
            public void onRequestSuccess(PriceInfoListResponse priceInfoListResponse) {
                handlePriceResponse(priceInfoListResponse);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                callback.onFailure();
            }

            public void handlePriceResponse(PriceInfoListResponse response) {

                for (PriceInfo2 priceInfo2: response.getData().getList()) {
                    // Each server entry becomes one PriceInfo. Alongside the product code, price,
                    // price text and purchase code from the response, the constructor gets the
                    // currency index and the constants "inappId", false, "WEB_TH" and 0.
                    PriceInfo info = new PriceInfo(
                        priceInfo2.getProductCode(),
                            currencyIndex(priceInfo2.getCurrencyCode()), "", "inappId",
                            false, "WEB_TH", priceInfo2.getPrice(),
                            priceInfo2.getPriceText(), priceInfo2.getPurchaseCode(), 0);
                    prices.add(info);
                }

                callback.onSuccess(prices);
            }
        });
    }

    // Maps a currency code to its index; unknown codes give -1.
    private int currencyIndex(String currencyCode) {
        int currencyIndex = -1;

        // For example, "EUR" gives 2. Matching is case-sensitive, and a null code makes the string
        // switch throw NullPointerException.
        switch (currencyCode) {
            case "THB":currencyIndex = 0;
                break;
            case "USD":currencyIndex = 1;
                break;
            case "EUR":currencyIndex = 2;
                break;
            case "VND":currencyIndex = 3;
                break;
            case "PHP":currencyIndex = 4;
                break;
        }
        return currencyIndex;
    }

    private ArrayList<PriceInfo> dummyPrices(ArrayList<String> productIds, ArrayList<PriceInfo> prices) {
        Random ran = new Random();

        for (String productId: productIds) {

            double price = 0 + ran.nextInt(500);
            String priceText = ((int)price) + " Bath";
            int currencyIndex = 1;
            byte [] array = new byte[8];
            ran.nextBytes(array);
            String pcode = new String(array);
            prices.add(new PriceInfo(
                    productId,
                    currencyIndex, "", "inappId",
                    true, "paysbuy", price,
                    priceText, pcode, 0));
        }
        return prices;
    }
}
