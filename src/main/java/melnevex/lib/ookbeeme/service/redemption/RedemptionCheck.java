package melnevex.lib.ookbeeme.service.redemption;

import org.b.a.a.i_2;
import org.b.a.a.m;
import org.json.JSONObject;

@i_2(ignoreUnknown = true)
public class RedemptionCheck {

    @m("hasRedeemed")
    private boolean hasRedeemed;

    @m("canRedeem")
    private boolean canRedeem;

    @m("cannotRedeemUserMessage")
    private String cannotRedeemUserMessage;

    @m("remainingRedeemableCount")
    private int remainingRedeemableCount;

    public RedemptionCheck() {
    }

    /**
     * Missing keys fall back to false, false, "" and 0, so the message is never null on this path;
     * dataJson must not be null.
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
