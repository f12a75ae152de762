/*
 * Holds the package plans found under the JSON key items.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackagePlanList {

    /**
     * Starts as an empty list, so getItems is not null when the key is absent; unlike the list
     * holders, this class uses getItems and setItems.
     */
    @JsonProperty("items")
    private List<PackagePlanInfo> items = new ArrayList<>();

    public PackagePlanList() {
        super();
    }

    public List<PackagePlanInfo> getItems() {
        return items;
    }

    public void setItems(List<PackagePlanInfo> items) {
        this.items = items;
    }
}
