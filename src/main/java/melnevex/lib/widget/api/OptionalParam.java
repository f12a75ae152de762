/*
 * Key/value pair read from the JSON fields Key and Value, with unknown fields ignored; Widget
 * looks up its extra values by key in a list of these.
 */
package melnevex.lib.widget.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionalParam {

    @JsonProperty("Key")
    private String key;

    @JsonProperty("Value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
