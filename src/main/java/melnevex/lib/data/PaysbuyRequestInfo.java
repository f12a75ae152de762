package melnevex.lib.data;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Answer to a Paysbuy payment request: the reference to pay under, or the error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaysbuyRequestInfo implements Serializable {
    @JsonProperty("isSuccess")
    private boolean success;
    @JsonProperty("refString")
    private String refString;
    @JsonProperty("errorMessage")
    private String errorMessage;

    public boolean isIssucess() {
        return success;
    }

    public String getRefString() {
        return refString;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
