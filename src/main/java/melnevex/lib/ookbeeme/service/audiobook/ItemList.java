/*
 * Wraps the JSON items array of ContentFileInfo behind ItemListHolder; the list starts as an empty
 * ArrayList, and setList keeps the given reference.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true) public class ItemList implements ItemListHolder<ContentFileInfo> {

  @JsonProperty("items")
  private List<ContentFileInfo> items = new ArrayList<>();

  @Override public List<ContentFileInfo> getList() {
    return items;
  }

  @Override public void setList(List<ContentFileInfo> items) {
    this.items = items;
  }
}
