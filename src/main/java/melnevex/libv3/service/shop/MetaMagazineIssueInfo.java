package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Short entry of a meta list: the code of a book or magazine issue.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaMagazineIssueInfo implements Serializable {
    @JsonProperty("code")
    private String code;

    public String getCode() {
        return code;
    }
}
