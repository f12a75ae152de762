/*
 * Wraps the JSON items array of chapters behind ItemListHolder so generic list code can read or
 * swap it; the list starts empty, so getList gives a list even when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true) public class AudioChapterList implements ItemListHolder<AudioChapterInfo> {

  @JsonProperty("items")
  private List<AudioChapterInfo> items = new ArrayList<>();

  @Override public List<AudioChapterInfo> getList() {
    return items;
  }

  /**
   * Stores the given reference itself; later changes to the caller's list show through here.
   */
  @Override public void setList(List<AudioChapterInfo> items) {
    this.items = items;
  }
}
