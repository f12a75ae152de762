/*
 * Jackson-mapped holder for the "items" array of DeviceInfo records.
 */
package evtetix.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceList {

    @JsonProperty("items")
    private List<DeviceInfo> items;

    public DeviceList() {
        // Starts empty, so getItems returns an empty list when the JSON has no items key.
        items = new ArrayList<>();
    }

    public List<DeviceInfo> getItems() {
        return items;
    }
}
