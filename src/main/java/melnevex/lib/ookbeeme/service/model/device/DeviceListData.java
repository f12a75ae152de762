package melnevex.lib.ookbeeme.service.model.device;

import java.util.List;

import melnevex.lib.ookbeeme.service.account.ItemList;

/**
 * The account's item list read as its registered devices.
 */
public class DeviceListData extends ItemList {

    @Override
    public List getList() {
        return super.getList();
    }
}
