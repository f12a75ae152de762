/*
 * Serializable holder of one pageCount; with no setter, Jackson fills the annotated field, 0 when
 * absent.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageCountInfo implements Serializable{

    @JsonProperty("pageCount")
    private int pageCount;

    public int getPageCount() { return pageCount; }

}
