/*
 * Jackson model of redemption status with the same four keys as RedemptionCheck, but with a getter
 * and a setter for each, including remainingRedeemableCount. It also declares three public status
 * strings.
 */
package melnevex.lib.ookbeeme.service.redemption;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RedemptionStatus {

    /**
     * Nothing in this class converts between these strings and the boolean fields.
     */
    public final static String UNAVAILABLE = "unavailable";
    public final static String AVAILABLE = "available";
    public final static String CLAIMED = "claimed";

    @JsonProperty("hasRedeemed")
    private boolean hasRedeemed;

    @JsonProperty("canRedeem")
    private boolean canRedeem;

    @JsonProperty("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    /**
     * Stays 0 when the key is absent, as the default for a Java int field.
     */
    @JsonProperty("remainingRedeemableCount")
    private int remainingRedeemableCount;

    public int getRemainingRedeemableCount() {
        return remainingRedeemableCount;
    }

    public void setRemainingRedeemableCount(int remainingRedeemableCount) {
        this.remainingRedeemableCount = remainingRedeemableCount;
    }

    public boolean getHasRedeemed() {
        return hasRedeemed;
    }

    public void setHasRedeemed(boolean hasRedeemed) {
        this.hasRedeemed = hasRedeemed;
    }

    public boolean getCanRedeem() {
        return canRedeem;
    }

    public void setCanRedeem(boolean canRedeem) {
        this.canRedeem = canRedeem;
    }

    public String getCannotRedeemUserMessage() {
        return cannotRedeemUserMessage;
    }

    public void setCannotRedeemUserMessage(String cannotRedeemUserMessage) {
        this.cannotRedeemUserMessage = cannotRedeemUserMessage;
    }
}
