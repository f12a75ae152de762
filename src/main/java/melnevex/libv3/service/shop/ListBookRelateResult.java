/*
 * Wraps the "result" array of related items, each read as a WidgetInfo; the list is null when the
 * key is absent.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Items related to a book, one page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListBookRelateResult {
    @JsonProperty("result")
    private List<WidgetInfo> result;

    public List<WidgetInfo> getResult() {
        return result;
    }
}
