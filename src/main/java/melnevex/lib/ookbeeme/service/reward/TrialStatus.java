/*
 * Trial state parsed from JSON: the initial date and quota, and the date and remaining quota
 * recorded at session start. Dates stay as strings and are not parsed here. Quotas are whole
 * seconds, and a missing quota reads as 0.
 */
package melnevex.lib.ookbeeme.service.reward;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrialStatus {

    @JsonProperty("trialInitialDateUTC")
    private String trialInitialDateUTC;

    @JsonProperty("trialInitialQuotaSeconds")
    private int trialInitialQuotaSeconds;

    @JsonProperty("trialSessionStartDateUTC")
    private String trialSessionStartDateUTC;

    @JsonProperty("trialSessionStartRemainingQuotaSeconds")
    private int trialSessionStartRemainingQuotaSeconds;

    public String getTrialInitialDateUTC() {
        return trialInitialDateUTC;
    }

    public int getTrialInitialQuotaSeconds() {
        return trialInitialQuotaSeconds;
    }

    public String getTrialSessionStartDateUTC() {
        return trialSessionStartDateUTC;
    }

    public int getTrialSessionStartRemainingQuotaSeconds() {
        return trialSessionStartRemainingQuotaSeconds;
    }

}
