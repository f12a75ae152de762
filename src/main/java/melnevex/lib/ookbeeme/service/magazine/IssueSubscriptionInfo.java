/*
 * Carries the latest magazine issue of a subscription. Jackson can fill it from "latestIssue", or
 * the JSONObject constructor can wrap that nested object in a MagazineIssue.
 */
package melnevex.lib.ookbeeme.service.magazine;

import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueSubscriptionInfo {

    @JsonProperty("latestIssue")
    private MagazineIssue latestIssue;
    @JsonProperty("addedIssues")
    private Object addedIssues;

    //model for library
    private LibraryIssueInfo issueInfo;

    public IssueSubscriptionInfo(JSONObject jsonObject) {
        // If "latestIssue" is absent or is not an object, getJSONObject throws JSONException. The
        // exception is only printed, so latestIssue stays null and getLatestIssue returns null.
        try {
            JSONObject jsonLatest = jsonObject.getJSONObject("latestIssue");
            latestIssue = new MagazineIssue(jsonLatest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MagazineIssue getLatestIssue() {
        return latestIssue;
    }

    public void setLatestIssue(MagazineIssue latestIssue) {
        this.latestIssue = latestIssue;
    }
}
