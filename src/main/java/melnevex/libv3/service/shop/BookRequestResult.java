package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Book infos for the asked codes, in the order asked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookRequestResult {
    @JsonProperty("result")
    private List<BookInfo> result;

    public List<BookInfo> getResult() {
        return result;
    }
}
