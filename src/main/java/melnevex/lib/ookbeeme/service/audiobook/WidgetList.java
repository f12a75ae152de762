/*
 * Wraps the same widgets key as WidgetItemList, but its elements are AudioCatalogInfo; the list
 * starts empty and setList keeps the given reference.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true) public class WidgetList implements ItemListHolder<AudioCatalogInfo> {

  @JsonProperty("widgets")
  private List<AudioCatalogInfo> widgets = new ArrayList<>();

  @Override public List<AudioCatalogInfo> getList() {
    return widgets;
  }

  @Override public void setList(List<AudioCatalogInfo> items) {
    widgets = items;
  }
}
