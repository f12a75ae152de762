package melnevex.lib.ookbeeme.service.redemption;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Same keys as RedeemResult, but dayCount and success can also be set locally.
 */
@i_2(ignoreUnknown = true)
public class RedeemOutcome {

    @m("userMessage")
    private String userMessage;

    @m("dayCount")
    private int dayCount;

    @m("isSuccess")
    private boolean success;

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
