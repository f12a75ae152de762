/*
 * Holds one magazine decoded from a JSON reply, plus two values the client keeps itself:
 * localCoverPath and localRevision have no JsonProperty key and are set through their setters. The
 * LatestIssue key decodes into a nested BookInfo2, and unknown keys are skipped. hash and coverUrl
 * can be overwritten after decoding, so a stored instance may differ from what the server last
 * sent.
 */
package melnevex.lib.catalog;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineInfo2 implements Serializable {

    private static final long serialVersionUID = 5391151414784100012L;

    @JsonProperty("Name")
    private String name;
    @JsonProperty("Summary")
    private String summary;
    @JsonProperty("Description")
    private String description;
    @JsonProperty("CoverUrl")
    private String coverUrl;
    private String localCoverPath;
    @JsonProperty("MagazineIssueCount")
    private int issueCount;
    @JsonProperty("Revision")
    private int revision;
    @JsonProperty("RealPrice")
    private double realPrice;
    @JsonProperty("Hash")
    private String hash;
    private int localRevision;
    @JsonProperty("HashExpire")
    private String hashExpire;
    @JsonProperty("IsFetchedFromCache")
    private boolean fetchedFromCache;
    @JsonProperty("ISBN")
    private String isbn;
    @JsonProperty("Language")
    private String language;
    @JsonProperty("RealPriceCurrency")
    private String realPriceCurrency;
    @JsonProperty("LatestIssue")
    private BookInfo2 latestIssue = new BookInfo2();

    /**
     * Magazine ID
     */
    @JsonProperty("Code")
    private String code;

    public MagazineInfo2() {

    }

    /**
     * Builds an instance that knows only its code; every other field stays at its default until
     * set.
     */
    public MagazineInfo2(String code) {
        this.code = code;
    }

    public void setLocalRevision(int localRevision) {
        this.localRevision = localRevision;
    }

    public int getLocalRevision() {
        return localRevision;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getHash() {
        return hash;
    }

    public void setLocalCoverPath(String localCoverPath) {
        this.localCoverPath = localCoverPath;
    }

    public String getLocalCoverPath() {
        return localCoverPath;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public BookInfo2 getLatestIssue() {
        return latestIssue;
    }
}
