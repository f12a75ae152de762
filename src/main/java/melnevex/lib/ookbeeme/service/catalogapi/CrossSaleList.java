/*
 * Holds the cross-sale banners found under the JSON key items and exposes them through the
 * ItemListHolder methods.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ItemListHolder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrossSaleList implements ItemListHolder<CatalogBanner> {

    /**
     * Starts as an empty list, so getList is not null when the key is absent; setList swaps in the
     * given list.
     */
    @JsonProperty("items")
    private List<CatalogBanner> items = new ArrayList<>();

    @Override
    public void setList(List<CatalogBanner> list) {
        this.items = list;
    }

    @Override
    public List<CatalogBanner> getList() {
        return items;
    }
}
