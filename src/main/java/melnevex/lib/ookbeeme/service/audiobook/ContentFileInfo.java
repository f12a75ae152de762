/*
 * Describes one content file read from JSON: its number, file URL, the value under the key "k1"
 * and a content revision. Two getter pairs read the same fields under different names.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentFileInfo {

    @JsonProperty("no")
    int number;

    @JsonProperty("fileUrl")
    private String fileUrl;
    /**
     * Filled from the JSON key "k1" but exposed through getKey and setKey.
     */
    @JsonProperty("k1")
    private String key;
    /**
     * Stays 0 when the JSON has no contentRevision, because Jackson only sets fields whose keys
     * are present.
     */
    @JsonProperty("contentRevision")
    private int contentRevision = 0;

    public ContentFileInfo() {
        super();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The chapter the file holds: its number.
     */
    public int getChapter() {
        // Returns the same field as getNumber, so a change to number also changes the chapter.
        return number;
    }

    /**
     * Returns the same field as getContentRevision.
     */
    public int getRevision() {
        return contentRevision;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    public void setContentRevision(int contentRevision) {
        this.contentRevision = contentRevision;
    }
}
