/*
 * Wraps the JSON subCate array of WidgetSection behind ItemListHolder; the list starts empty, and
 * setList keeps the given reference.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true) public class SubCategoryList implements ItemListHolder<WidgetSection> {

  @JsonProperty("subCate")
  private List<WidgetSection> subCate = new ArrayList<>();

  @Override public void setList(List<WidgetSection> items) {
    subCate = items;
  }

  @Override public List<WidgetSection> getList() {
    return subCate;
  }
}
