/*
 * Jackson model for two account flags, read from isTestUser and canBuyClassicSubscription. Each
 * flag is false when its key is absent.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestUserInfo {
	@JsonProperty("isTestUser")
	private boolean isTestUser;

    @JsonProperty("canBuyClassicSubscription")
    private boolean canBuyClassicSubscription;

    public boolean canBuyClassicSubscription(){
        return canBuyClassicSubscription;
    }
	public boolean isTestUser() {
		return isTestUser;
	}
}
