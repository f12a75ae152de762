package evtetix.api;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m;

@i_2(ignoreUnknown = true)
public class DeviceList {

    @m("items")
    private List<DeviceInfo> items;

    /**
     * items starts empty, so a default-built list never returns null from getItems.
     */
    public DeviceList() {
        items = new ArrayList<>();
    }

    public List<DeviceInfo> getItems() {
        return items;
    }
}
