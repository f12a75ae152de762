/*
 * Holds a book code read from JSON, skipping unknown keys.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookCrossSaleInfo {

    @JsonProperty("bookCode")
    private String bookCode;

    /**
     * Gives an empty string instead of null when the JSON had no bookCode.
     */
    public String getBookCode() {
        return bookCode == null ? "" : bookCode;
    }

}
