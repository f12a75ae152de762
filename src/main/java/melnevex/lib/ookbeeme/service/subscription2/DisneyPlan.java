/*
 * A SubscriptionPlan whose getStartDate and getEndDate return "effectiveStartDate" and
 * "effectiveEndDate" instead of the inherited startDateUtc and endDateUtc. All other plan data
 * comes from the superclass.
 */
package melnevex.lib.ookbeeme.service.subscription2;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DisneyPlan extends SubscriptionPlan {

    @JsonProperty("effectiveStartDate")
    private String effectiveStartDate;
    @JsonProperty("effectiveEndDate")
    private String effectiveEndDate;

    @Override
    public String getStartDate() {
        return effectiveStartDate;
    }

    @Override
    public String getEndDate() {
        return effectiveEndDate;
    }
}
