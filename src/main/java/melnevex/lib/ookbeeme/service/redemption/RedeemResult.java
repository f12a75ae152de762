package melnevex.lib.ookbeeme.service.redemption;

import org.b.a.a.i_2;
import org.b.a.a.m;

@i_2(ignoreUnknown = true)
public class RedeemResult {

    /**
     * The payload key is "isSuccess"; the field and getter leave out the "is".
     */
    @m("isSuccess")
    private boolean success;

    @m("userMessage")
    private String userMessage;

    @m("dayCount")
    private int dayCount;

    public String getUserMessage() {
        return userMessage;
    }

    public boolean getSuccess() {
        return success;
    }


    public int getDayCount() {
        return dayCount;
    }
}
