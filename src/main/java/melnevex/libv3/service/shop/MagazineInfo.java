/*
 * Holds a magazine title as Jackson reads it: code, name, summary, the latest issue described as a
 * BookInfo, and the subscription offers. The offer list starts as an empty ArrayList, so an answer
 * without that key still yields an empty list, while the other fields are null when their keys are
 * absent.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A magazine (or newspaper) title with its latest issue and its subscription offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineInfo implements Serializable {
    @JsonProperty("code")
    private String code;
    @JsonProperty("name")
    private String name;
    @JsonProperty("summary")
    private String summary;
    @JsonProperty("latestIssueInfo")
    private BookInfo latestIssueInfo;
    @JsonProperty("subListSubscriptions")
    private List<AutoSubscriptionsInfo> subListSubscriptions = new ArrayList<AutoSubscriptionsInfo>();

    public String getSummary() {
        return summary;
    }

    public BookInfo getLatestIssueInfo() {
        return latestIssueInfo;
    }

    public List<AutoSubscriptionsInfo> getSubListSubscriptions() {
        return subListSubscriptions;
    }
}
