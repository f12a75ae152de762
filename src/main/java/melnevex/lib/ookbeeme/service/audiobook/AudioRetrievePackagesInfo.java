/*
 * Holds one subscription package as read from JSON, with getters only, so same-package code or
 * Jackson are the only writers. Start and end dates stay as the strings received and are never
 * parsed here.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioRetrievePackagesInfo {

    @JsonProperty("subscriptionPlanCode")
    String subscriptionPlanCode;
    @JsonProperty("subscriptionPlanDescription")
    String subscriptionPlanDescription;
    @JsonProperty("isAutoRenewal")
    boolean isAutoRenewal;
    @JsonProperty("startDateUtc")
    String startDateUtc;
    @JsonProperty("endDateUtc")
    String endDateUtc;
    /**
     * A missing key leaves 0, as it does for subscriptionId; a missing isAutoRenewal leaves false
     * and missing strings stay null.
     */
    @JsonProperty("quotaDayCount")
    int quotaDayCount;
    @JsonProperty("subscriptionId")
    int subscriptionId;

    public String getSubscriptionPlanCode() {
        return subscriptionPlanCode;
    }

    public String getSubscriptionPlanDescription() {
        return subscriptionPlanDescription;
    }

    public boolean isAutoRenewal() {
        return isAutoRenewal;
    }

    public String getStartDateUtc() {
        return startDateUtc;
    }

    public String getEndDateUtc() {
        return endDateUtc;
    }

    public int getQuotaDayCount() {
        return quotaDayCount;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Includes all seven fields, in declaration order.
     */
    @Override public String toString() {
        return "AudioRetrievePackagesInfo ["
                + "subscriptionPlanCode="
                + subscriptionPlanCode
                + ", subscriptionPlanDescription="
                + subscriptionPlanDescription
                + ", isAutoRenewal="
                + isAutoRenewal
                + ", startDateUtc="
                + startDateUtc
                + ", endDateUtc="
                + endDateUtc
                + ", quotaDayCount="
                + quotaDayCount
                + ", subscriptionId="
                + subscriptionId
                + "]";
    }
}
