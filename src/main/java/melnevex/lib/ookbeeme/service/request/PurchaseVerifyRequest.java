/*
 * Posts purchase data and its signature for verification, plus an optional referral code, and
 * reads the reply as a PurchaseListResponse.
 */
package melnevex.lib.ookbeeme.service.request;

import java.util.HashMap;
import java.util.Map;

public class PurchaseVerifyRequest extends AuthorizedRequest {

	private String purchaseData;
	private String signature;
    private boolean verified;
    private String referralCode;
	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchPurchaseVerify();
	}

	public PurchaseVerifyRequest(String url, String purchaseData, String signature,ApiClient author, String referralCode) {
		super(PurchaseListResponse.class, url, author);
		this.purchaseData = purchaseData;
		this.signature = signature;
        this.referralCode = referralCode;
	}

	public PurchaseListResponse fetchPurchaseVerify() throws Exception {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("InAppPurchaseData", purchaseData);
        req.put("InAppDataSignature", signature);
        // The referral code is sent only when it is non-null and non-empty; otherwise the key is
        // left out of the body.
        if (referralCode != null && !referralCode.isEmpty()){
            req.put("referralCode", referralCode);
        }
		// The map is posted as the request body through getCustomHeaderRest, not getAuthorRest,
		// with no URI variables.
		return getCustomHeaderRest().postForObject(getUrl(), req, PurchaseListResponse.class, new Object[0]);
	}
}
