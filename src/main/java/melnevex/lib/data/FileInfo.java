package melnevex.lib.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One downloadable file as the content services list it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfo implements Serializable {

    @JsonProperty("primaryUrl")
    private String primaryUrl;

    public String getPrimaryUrl() {
        return primaryUrl;
    }
}
