/*
 * Jackson target for a SMART claim answer: a nested ClaimResult under "result" holding only a
 * success flag and a message.
 */
package melnevex.libv3.service.shop.payment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer of a SMART claim.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartClaimCore {
    @JsonProperty("result")
    private ClaimResult result;

    public ClaimResult getResult() {
        return result;
    }

    /**
     * Carries its own ignoreUnknown annotation, so extra keys in the nested object do not fail
     * parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ClaimResult {
        @JsonProperty("isSuccess")
        private boolean isSuccess;
        @JsonProperty("message")
        private String message;

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getMessage() {
            return message;
        }
    }
}
