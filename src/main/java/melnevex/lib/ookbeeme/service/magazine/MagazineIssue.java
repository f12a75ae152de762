/*
 * Describes one magazine issue. Jackson can fill all seven mapped fields, while the JSONObject
 * constructor copies only the five string fields code, magazineCode, issueName, coverImageUrl and
 * publishDate.
 */
package melnevex.lib.ookbeeme.service.magazine;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineIssue {

    @JsonProperty("code")
    private String code;
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("issueName")
    private String issueName;
    @JsonProperty("coverImageUrl")
    private String coverImageUrl;
    @JsonProperty("publishDate")
    private String publishDate;
    @JsonProperty("availableDate")
    private String availableDate;
    @JsonProperty("contentPageCount")
    private int contentPageCount;

    /**
     * optString gives an empty string for a missing key, so these five fields are set even for
     * sparse input. availableDate stays null and contentPageCount stays 0 because this constructor
     * never reads them.
     */
    public MagazineIssue(JSONObject json) {
        code = json.optString("code");
        magazineCode = json.optString("magazineCode");
        issueName = json.optString("issueName");
        coverImageUrl = json.optString("coverImageUrl");
        publishDate = json.optString("publishDate");
    }

    public String getCode() {
        return code;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public int getContentPageCount() {
        return contentPageCount;
    }
}
