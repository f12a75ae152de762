/*
 * Jackson maps each device object onto these fields by their JSON names; unknown keys are skipped,
 * and missing ones leave 0 or null.
 */
package melnevex.lib.ookbeeme.service.model.device;

import melnevex.lib.ookbeeme.service.account.Item;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A device registered to the user's account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisteredDevice implements Item {

    /**
     * There are no setters; Jackson fills the private fields through these annotations.
     */
    @JsonProperty("id")
    private int id;

    @JsonProperty("deviceId")
    private String deviceId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("deviceKey")
    private String deviceKey;

    @JsonProperty("deviceType")
    private String deviceType;

    public int getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
