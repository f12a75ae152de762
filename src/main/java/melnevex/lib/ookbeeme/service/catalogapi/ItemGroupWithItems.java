/*
 * CatalogSection variant whose getItems override returns its own list; Jackson fills the list from
 * the "items" key, and it stays empty when that key is absent.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ItemGroupWithItems extends CatalogSection
{
    @JsonProperty("items")
    private List<CatalogItem> items2 = new ArrayList<>();

    @Override
    public List<CatalogItem> getItems()
    {
        return items2;
    }
}
