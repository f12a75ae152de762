/*
 * Wraps the JSON widgets array of AudioCatalogWidgetInfo behind ItemListHolder; it starts as an
 * empty ArrayList and setList keeps the given reference.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true) public class WidgetItemList implements ItemListHolder<AudioCatalogWidgetInfo> {

  @JsonProperty("widgets")
  private List<AudioCatalogWidgetInfo> widgets = new ArrayList<>();

  @Override public void setList(List<AudioCatalogWidgetInfo> items) {
    widgets = items;
  }

  @Override public List<AudioCatalogWidgetInfo> getList() {
    return widgets;
  }
}
