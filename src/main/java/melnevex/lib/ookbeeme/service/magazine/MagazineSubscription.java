/*
 * Represents one magazine subscription, bound by Jackson or copied from a JSONObject with
 * optString and optInt, plus an in-memory selected flag.
 */
package melnevex.lib.ookbeeme.service.magazine;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineSubscription {

    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("magazineName")
    private String magazineName;
    @JsonProperty("subscriptionDateTime")
    private String subscriptionDateTime;
    /**
     * The JSON key "latestIssueCodeGiven" feeds this field, both through the annotation and in the
     * JSONObject constructor.
     */
    @JsonProperty("latestIssueCodeGiven")
    private String latestIssueCode;
    @JsonProperty("id")
    private int id;

    private boolean selected;
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Leaves every field at its default, with null strings and id 0. The list and PUT parsing code
     * use it as the empty placeholder.
     */
    public MagazineSubscription() {
    }

    public MagazineSubscription(JSONObject jsonObject) {
        magazineCode = jsonObject.optString("magazineCode");
        magazineName = jsonObject.optString("magazineName");
        subscriptionDateTime = jsonObject.optString("subscriptionDateTime");
        latestIssueCode = jsonObject.optString("latestIssueCodeGiven");
        id = jsonObject.optInt("id");
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getSubscriptionDateTime() {
        return subscriptionDateTime;
    }

    public String getLatestIssueCode() {
        return latestIssueCode;
    }

    public int getId() {
        return id;
    }
}
