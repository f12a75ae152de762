package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Magazine issue infos for the asked codes; an issue is described by the same fields as a book.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineIssueRequestResult {
    @JsonProperty("result")
    private List<BookInfo> result;

    public List<BookInfo> getResult() {
        return result;
    }
}
