package melnevex.lib.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A magazine the user subscribes to, with the issues left. Whether new issues download by
 * themselves is a setting of this device, not part of the server's answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSubscriptionInfo implements Serializable {
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("magazineName")
    private String magazineName;
    @JsonProperty("remaining")
    private int remaining;
    @JsonIgnore
    private boolean autoDownload;

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public int getRemaining() {
        return remaining;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setIsAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }
}
