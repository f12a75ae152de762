/*
 * Holds Item objects under the JSON key items and exposes them through the ItemListHolder get and
 * set pair. The JsonDeserialize annotation makes Jackson build a DeviceListData whenever an
 * ItemList is requested.
 */
package melnevex.lib.ookbeeme.service.account;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import melnevex.lib.ookbeeme.service.ItemListHolder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = melnevex.lib.ookbeeme.service.model.device.DeviceListData.class)
public class ItemList implements ItemListHolder<Item>{

    @JsonProperty("items")
    private List<Item> items = new ArrayList<>();

    @Override
    public void setList(List<Item> list) {
        this.items = list;
    }

    @Override
    public List<Item> getList() {
        return items;
    }
}
