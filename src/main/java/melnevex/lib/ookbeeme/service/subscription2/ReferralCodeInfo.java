/*
 * Jackson-bound holder for a referral code, a flag saying whether a referral code can be used, and
 * a user message. Absent keys leave the strings null and the flag false.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferralCodeInfo {

    @JsonProperty("referralCode")
    private String referralCode;
    @JsonProperty("canUseReferralCode")
    private boolean canUseReferralCode;
    @JsonProperty("userMessage")
    private String userMessage;

    public String getReferralCode() {
        return referralCode;
    }

    public boolean isCanUseReferralCode() {
        return canUseReferralCode;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
