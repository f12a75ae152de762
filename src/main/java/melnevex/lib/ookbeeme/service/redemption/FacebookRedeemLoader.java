/*
 * Posts a Facebook-based redemption request and reads the reply as RedeemOutcomeResponse. The
 * short constructor leaves redeemMethod and the code null, which selects the plain post-id body.
 * The long constructor sets the share type that redeemViaFacebook switches on to choose which
 * Facebook fields go with the code.
 */
package melnevex.lib.ookbeeme.service.redemption;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.request.AuthorizedRequest;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.RequestFactory;

public class FacebookRedeemLoader extends AuthorizedRequest {

    private String facebookAppId;
    /**
     * Sent as facebookPostId or facebookFriendUserId depending on redeemMethod, and not sent at
     * all for the offer-code type.
     */
    private String facebookTargetId;
    private String facebookAccessToken;

    private RequestFactory.FacebookShareType redeemMethod;
    private String redemptionCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return redeemViaFacebook();
    }

    public FacebookRedeemLoader(String apiUrlSuffix, ApiClient apiClient, String facebookAppId, String facebookTargetId, String facebookAccessToken) {
        super(RedeemOutcomeResponse.class, apiUrlSuffix, apiClient);
        this.facebookAppId = facebookAppId;
        this.facebookTargetId = facebookTargetId;
        this.facebookAccessToken = facebookAccessToken;
    }

    public FacebookRedeemLoader(String apiUrlSuffix, ApiClient apiClient,
                                String facebookAppId, RequestFactory.FacebookShareType redeemMethod,
                                String facebookTargetId, String facebookAccessToken, String couponCode) {
        super(RedeemOutcomeResponse.class, apiUrlSuffix, apiClient);
        this.facebookAppId = facebookAppId;
        this.redeemMethod = redeemMethod;
        this.facebookTargetId = facebookTargetId;
        this.facebookAccessToken = facebookAccessToken;
        this.redemptionCode = couponCode;
    }

    public RedeemOutcomeResponse redeemViaFacebook() throws Exception {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("facebookAppId", facebookAppId);
        // Example: with FacebookFriendId, target 42 and code ABC, the body holds facebookAppId,
        // facebookFriendUserId 42, redemptionCode ABC, the access token and the machine id. A
        // value matched by none of the branches sends neither target nor code.
        if (redeemMethod == null) {
            requestMap.put("facebookPostId", facebookTargetId);
        } else if (redeemMethod == RequestFactory.FacebookShareType.FacebookPostId) {
            requestMap.put("facebookPostId", facebookTargetId);
            requestMap.put("redemptionCode", redemptionCode);
        } else if (redeemMethod == RequestFactory.FacebookShareType.FacebookFriendId) {
            requestMap.put("facebookFriendUserId", facebookTargetId);
            requestMap.put("redemptionCode", redemptionCode);
        } else if (redeemMethod == RequestFactory.FacebookShareType.FacebookOfferCode) {
            requestMap.put("redemptionCode", redemptionCode);
        }
        // The access token and machine id are added after the branch, so every path sends them.
        requestMap.put("facebookAccessToken", facebookAccessToken);
        requestMap.put("machineId", AppUtils.getMachineId());
        return getAuthorRest().postForObject(getUrl(), requestMap, RedeemOutcomeResponse.class);
    }

}
