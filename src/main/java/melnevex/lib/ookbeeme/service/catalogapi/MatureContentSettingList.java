/*
 * Holds the mature-content settings found under the JSON key items and exposes them through the
 * ItemListHolder methods.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;
import melnevex.lib.ookbeeme.service.ItemListHolder;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatureContentSettingList implements ItemListHolder<MatureContentSetting> {
    /**
     * Starts as an empty list, so getList is not null when the key is absent; setList replaces the
     * reference.
     */
    @JsonProperty("items")
    private List<MatureContentSetting> items = new ArrayList<>();

    @Override
    public List<MatureContentSetting> getList() {
        return items;
    }

    @Override
    public void setList(List<MatureContentSetting> list) {
        this.items = list;
    }

}
