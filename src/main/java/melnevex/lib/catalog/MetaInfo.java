/*
 * Holds one entry of a meta search reply: code, sort index, revision, hash and TotalResultLength,
 * each read from its capitalized JSON key and each with a plain getter and setter. Unknown keys
 * are skipped, and missing numeric keys leave 0. Unlike BookInfo2 and MagazineInfo2, it is not
 * Serializable.
 */
package melnevex.lib.catalog;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaInfo {
    @JsonProperty("Code")
    private String code;
    @JsonProperty("SortIndex")
    private int sortIndex;
    @JsonProperty("Revision")
    private int revision;
    @JsonProperty("Hash")
    private String hash;
    @JsonProperty("TotalResultLength")
    private int totalResultLength;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getTotalResultLength() {
        return totalResultLength;
    }

    public void setTotalResultLength(int totalResultLength) {
        this.totalResultLength = totalResultLength;
    }
}
