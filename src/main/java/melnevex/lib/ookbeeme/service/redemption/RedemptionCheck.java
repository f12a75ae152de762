/*
 * Records whether a redemption has happened and whether another is allowed. It is filled either by
 * Jackson through the no-argument constructor or by hand from an org.json object.
 */
package melnevex.lib.ookbeeme.service.redemption;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedemptionCheck {

    @JsonProperty("hasRedeemed")
    private boolean hasRedeemed;

    @JsonProperty("canRedeem")
    private boolean canRedeem;

    @JsonProperty("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    @JsonProperty("remainingRedeemableCount")
    private int remainingRedeemableCount;

    public RedemptionCheck() {
    }

    /**
     * Missing keys fall back to defaults. For example, {"canRedeem":true} gives canRedeem true,
     * hasRedeemed false, an empty message and a count of 0.
     */
    public RedemptionCheck(JSONObject dataJson) {
        this.hasRedeemed = dataJson.optBoolean("hasRedeemed", false);
        this.canRedeem = dataJson.optBoolean("canRedeem", false);
        this.cannotRedeemUserMessage = dataJson.optString("cannotRedeemUserMessage", "");
        this.remainingRedeemableCount = dataJson.optInt("remainingRedeemableCount", 0);
    }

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
