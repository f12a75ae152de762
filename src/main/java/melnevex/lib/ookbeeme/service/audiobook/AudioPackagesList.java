/*
 * Wraps a package list behind ItemListHolder. Unlike the other list holders it reads the JSON key
 * data, not items, and it starts as an empty ArrayList.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true) public class AudioPackagesList implements
    ItemListHolder<AudioRetrievePackagesInfo> {

  @JsonProperty("data")
  private List<AudioRetrievePackagesInfo> data = new ArrayList<>();

  @Override public void setList(List<AudioRetrievePackagesInfo> items) {
    data = items;
  }

  @Override public List<AudioRetrievePackagesInfo> getList() {
    return data;
  }
}
