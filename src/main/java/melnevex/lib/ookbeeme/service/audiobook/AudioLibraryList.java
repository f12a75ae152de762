/*
 * Wraps the JSON items array of library entries behind ItemListHolder. The list starts as an empty
 * ArrayList, so getList returns a non-null list when the response lacks items, unless setList is
 * given null.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true) public class AudioLibraryList implements ItemListHolder<AudioRetrieveLibraryInfo> {

  @JsonProperty("items")
  private List<AudioRetrieveLibraryInfo> items = new ArrayList<>();

  @Override public void setList(List<AudioRetrieveLibraryInfo> items) {
    this.items = items;
  }

  @Override public List<AudioRetrieveLibraryInfo> getList() {
    return items;
  }
}
