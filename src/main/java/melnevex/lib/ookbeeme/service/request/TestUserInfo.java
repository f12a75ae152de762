package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Both flags stay false when the JSON omits them.
 */
@i_2(ignoreUnknown = true)
public class TestUserInfo {
	@m("isTestUser")
	private boolean isTestUser;

    @m("canBuyClassicSubscription")
    private boolean canBuyClassicSubscription;

    public boolean canBuyClassicSubscription(){
        return canBuyClassicSubscription;
    }
	public boolean isTestUser() {
		return isTestUser;
	}
}
