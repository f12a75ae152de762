package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.NetworkDataLoader;

/**
 * Submits a Google Play purchase. The purchase of a given account is signed with its token; a
 * vendor purchase names the user in the URL and comes without an account.
 */
public class PurchaseRequest extends NetworkDataLoader<PurchaseResponse> {

    private String purchaseToken;
    private String signature;
    private ApiClient account;
    private String productCode;

    public PurchaseRequest(String url, String purchaseToken, String signature, ApiClient account, String productCode) {
        super(url, PurchaseResponse.class);
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.account = account;
        this.productCode = productCode;
    }

    @Override
    protected void addCustomHeaders(org.springframework.http.HttpHeaders headers) {
        super.addCustomHeaders(headers);
        if (account != null) {
            headers.set("Authorization", "Token token=\"" + account.getToken() + "\"");
        }
    }

    @Override
    public PurchaseResponse loadDataFromNetwork() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("purchaseToken", purchaseToken);
        data.put("signature", signature);
        if (productCode != null) {
            data.put("productCode", productCode);
        }
        return getCustomHeaderRest().postForObject(getUrl(), data, PurchaseResponse.class);
    }
}
