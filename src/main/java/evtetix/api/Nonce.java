/*
 * Jackson-mapped nonce reply that holds one string under the "value" key; other keys are ignored.
 */
package evtetix.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Nonce {

    @JsonProperty("value")
    private String value;

    public String getValue() {
        return value;
    }
}
