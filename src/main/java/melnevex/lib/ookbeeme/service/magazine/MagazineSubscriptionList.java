/*
 * Holds MagazineSubscription items for the ItemListHolder interface. They are filled by Jackson
 * from "items", replaced through setList, or built from a JSONArray with one entry per index.
 */
package melnevex.lib.ookbeeme.service.magazine;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ItemListHolder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineSubscriptionList implements ItemListHolder<MagazineSubscription> {

    @JsonProperty("items")
    private List<MagazineSubscription> items = new ArrayList<>();

    /**
     * Output keeps the array's length and order. For example, an array of an object, a number and
     * an object gives three items, and the middle one comes from the no-argument constructor.
     */
    public MagazineSubscriptionList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            // entries that are not JSON objects become empty subscriptions
            JSONObject jsonItem = jsonArray.optJSONObject(i);
            MagazineSubscription magazineSubscription = jsonItem != null
                    ? new MagazineSubscription(jsonItem) : new MagazineSubscription();
            items.add(magazineSubscription);
        }
    }

    public MagazineSubscriptionList() {
    }

    @Override
    public void setList(List<MagazineSubscription> items) {
        // Stores the passed list itself, so later changes to it show through getList.
        this.items = items;
    }

    @Override
    public List<MagazineSubscription> getList() {
        return items;
    }
}
