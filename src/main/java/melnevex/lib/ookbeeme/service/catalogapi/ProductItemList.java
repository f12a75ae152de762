/*
 * Holds the catalog books found under the JSON key items and exposes them through the
 * ItemListHolder methods.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ItemListHolder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductItemList implements ItemListHolder<CatalogBook> {
  /**
   * Starts as an empty list, so getList is not null when the key is absent; setList swaps in the
   * given list.
   */
  @JsonProperty("items")
  private List<CatalogBook> items = new ArrayList<>();

  @Override
  public List<CatalogBook> getList() {
    return items;
  }

  @Override
  public void setList(List<CatalogBook> list) {
    this.items = list;
  }
}
