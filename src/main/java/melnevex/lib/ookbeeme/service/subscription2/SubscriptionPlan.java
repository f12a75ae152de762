/*
 * Describes one subscription plan bound by Jackson: codes and text, access flags, a quota day
 * count, status flags and two pairs of date strings, all read-only through getters. getStartDate
 * and getEndDate return the startDateUtc/endDateUtc pair, and DisneyPlan overrides them.
 * getPlanStartDate and getPlanEndDate return the separate planStartDateUtc/planEndDateUtc pair,
 * which DisneyPlan does not override.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionPlan {

    @JsonProperty("subscriptionPlanCode")
    private String subscriptionPlanCode;
    @JsonProperty("subscriptionPlanDescription")
    private String subscriptionPlanDescription;
    @JsonProperty("title")
    private String title;
    /**
     * Dates stay the raw strings from JSON; nothing here parses or checks them.
     */
    @JsonProperty("startDateUtc")
    private String startDateUtc;
    @JsonProperty("endDateUtc")
    private String endDateUtc;
    /**
     * A missing boolean key leaves its flag false, and a missing quotaDayCount leaves 0, since
     * these are Java field defaults.
     */
    @JsonProperty("canAccessBackIssues")
    private boolean canAccessBackIssues;
    @JsonProperty("canAccessLatestIssues")
    private boolean canAccessLatestIssues;
    @JsonProperty("canAccessNewspapers")
    private boolean canAccessNewspapers;
    @JsonProperty("quotaDayCount")
    private int quotaDayCount;
    /**
     * The JSON keys "isAutoRenewal", "isActive", "isCancellable" and "isTrial" keep the "is"
     * prefix while the fields drop it. Binding depends on these exact annotated names.
     */
    @JsonProperty("isAutoRenewal")
    private boolean autoRenewal;
    @JsonProperty("isActive")
    private boolean active;
    @JsonProperty("isCancellable")
    private boolean cancellable;
    @JsonProperty("isTrial")
    private boolean trial;
    @JsonProperty("shortName")
    private String shortName;
    @JsonProperty("sourceDescription")
    private String sourceDescription;
    @JsonProperty("planStartDateUtc")
    private String planStartDateUtc;
    @JsonProperty("planEndDateUtc")
    private String planEndDateUtc;
    @JsonProperty("subscriptionId")
    private String subscriptionId;
    @JsonProperty("purchaseCode")
    private String purchaseCode;

    public boolean isTrial() {
        return trial;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSourceDescription() {
        return sourceDescription;
    }

    public String getPlanStartDate() {
        return planStartDateUtc;
    }

    public String getPlanEndDate() {
        return planEndDateUtc;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getSubscriptionPlanCode() {
        return subscriptionPlanCode;
    }

    public String getSubscriptionPlanDescription() {
        return subscriptionPlanDescription;
    }

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDateUtc;
    }

    public String getEndDate() {
        return endDateUtc;
    }

    public boolean isCanAccessBackIssues() {
        return canAccessBackIssues;
    }

    public boolean isCanAccessLatestIssues() {
        return canAccessLatestIssues;
    }

    public boolean isCanAccessNewspapers() {
        return canAccessNewspapers;
    }

    public int getQuotaDayCount() {
        return quotaDayCount;
    }

    public boolean isAutoRenewal() {
        return autoRenewal;
    }
}
