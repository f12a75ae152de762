/*
 * Jackson-bound answer with two flags, canPurchase and canUseReferralCode, and a user message. A
 * flag whose key is missing reads as false, and a missing message stays null.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseEligibility {

    @JsonProperty("canPurchase")
    private boolean canPurchase;
    @JsonProperty("canUseReferralCode")
    private boolean canUseReferralCode;
    @JsonProperty("userMessage")
    private String userMessage;

    public boolean isCanPurchase() {
        return canPurchase;
    }

    public boolean isCanUseReferralCode() {
        return canUseReferralCode;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
