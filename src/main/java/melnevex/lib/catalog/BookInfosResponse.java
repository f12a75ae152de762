/*
 * Wraps the book-infos reply: the GetBookInfosResult array becomes BookInfo2 objects, other keys
 * are ignored, and the list is null if that key is missing.
 */
package melnevex.lib.catalog;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookInfosResponse {
    @JsonProperty("GetBookInfosResult")
    private List<BookInfo2> bookInfos;

    public List<BookInfo2> getBookInfos() {
        return bookInfos;
    }
}
