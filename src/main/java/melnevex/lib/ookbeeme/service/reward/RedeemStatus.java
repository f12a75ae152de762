/*
 * Redemption eligibility parsed from JSON: whether the user has already redeemed, whether they can
 * redeem, and a message for when they cannot. Fields have getters only. Missing booleans parse as
 * false.
 */
package melnevex.lib.ookbeeme.service.reward;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedeemStatus {
    @JsonProperty("hasRedeemed")
    private boolean hasRedeemed;
    @JsonProperty("canRedeem")
    private boolean canRedeem;
    @JsonProperty("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    public boolean getHasRedeemed() {
        return hasRedeemed;
    }

    public boolean getCanRedeem() {
        return canRedeem;
    }

    public String getCannotRedeemUserMessage() {
        return cannotRedeemUserMessage;
    }
}
