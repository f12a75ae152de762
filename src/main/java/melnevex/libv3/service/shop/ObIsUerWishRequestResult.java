package melnevex.libv3.service.shop;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Whether the asked item is on the user's wish list, as a book and as a magazine.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObIsUerWishRequestResult {
    @JsonProperty("resultBook")
    private boolean resultBook;
    @JsonProperty("resultMagazine")
    private boolean resultMagazine;

    public boolean getResultBook() {
        return resultBook;
    }

    public boolean getResultMagazine() {
        return resultMagazine;
    }
}
