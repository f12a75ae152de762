package melnevex.lib.ookbeeme.service.collection;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One entry of a referral or reward list, kept as its JSON fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultItem {

    private Map<String, Object> values = new HashMap<String, Object>();

    @JsonAnySetter
    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return values;
    }
}
