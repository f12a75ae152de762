/*
 * Holds the catalog issues found under the JSON key items and exposes them through the
 * ItemListHolder methods.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ItemListHolder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetItemList implements ItemListHolder<CatalogIssue> {
    /**
     * Starts as an empty list, so getList is not null when the key is absent; setList replaces the
     * reference.
     */
    @JsonProperty("items")
    private List<CatalogIssue> items = new ArrayList<>();

    @Override
    public List<CatalogIssue> getList() {
        return items;
    }

    @Override
    public void setList(List<CatalogIssue> list) {
        this.items = list;
    }

}
