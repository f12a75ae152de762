package melnevex.libv3.servicev4;

import melnevex.libv3.servicev4.price.PriceService;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsService;
import melnevex.libv3.servicev4.shop.ShopService;

/**
 * The v4 service facades: shop, purchase options and prices.
 */
public enum AlacarteClientService {
    INSTANCE;

    private ShopService shopApi;
    private PurchaseOptionsService purchaseApi;
    private PriceService priceApi;

    /**
     * Built on first use, so the app code it keeps is the one configured by then.
     */
    public synchronized ShopService getShopApi() {
        if (shopApi == null) {
            shopApi = new ShopService();
        }
        return shopApi;
    }

    public synchronized PurchaseOptionsService getPurchaseApi() {
        if (purchaseApi == null) {
            purchaseApi = new PurchaseOptionsService();
        }
        return purchaseApi;
    }

    public synchronized PriceService getPriceApi() {
        if (priceApi == null) {
            priceApi = new PriceService();
        }
        return priceApi;
    }
}
