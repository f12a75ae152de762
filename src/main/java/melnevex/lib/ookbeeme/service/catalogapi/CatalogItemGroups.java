/*
 * CatalogInfo subtype whose getItemGroups override returns its own list, bound from the
 * "itemGroups" key.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogItemGroups extends CatalogInfo {

    @JsonProperty("itemGroups")
    private List<ItemGroupWithItems> itemGroups2;

    /**
     * Starts empty, so an absent key yields an empty list rather than null.
     */
    public CatalogItemGroups() {
        itemGroups2 = new ArrayList<>();
    }

    @Override
    public List<ItemGroupWithItems> getItemGroups() {
        return itemGroups2;
    }
}
