/*
 * Holds the categories found under the JSON key items and exposes them through the ItemListHolder
 * methods.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ItemListHolder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryList implements ItemListHolder<Category> {

  @JsonProperty("items")
  private List<Category> items = new ArrayList<>();

  @Override
  public void setList(List<Category> list) {
    this.items = list;
  }

  @Override
  public List<Category> getList() {
    return items;
  }
}
