package melnevex.lib.ookbeeme.service.account;

import melnevex.lib.ookbeeme.service.model.device.RegisteredDevice;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * An item of the account's item list: a device registered to the account.
 */
@JsonDeserialize(as = RegisteredDevice.class)
public interface Item {
}
