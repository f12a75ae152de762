/*
 * Product reference carried inside a widget, holding an id, a kind and a magazine code. Each is a
 * string from JSON and is null if absent; the search and shop widget models both use this type.
 */
package melnevex.libv3.servicev4.shop.search.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetProductInfo {
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("id")
    private String id;
    @JsonProperty("kind")
    private String kind;

    public String getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

}
