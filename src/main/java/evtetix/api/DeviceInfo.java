package evtetix.api;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * Device entry with getters only. No constructor or setter writes the fields, so they get values
 * only through field mapping. dateCreated stays a raw string.
 */
@i_2(ignoreUnknown = true)

public class DeviceInfo {

    @m("deviceId")
    private String deviceId;

    @m("deviceLocalId")
    private String deviceLocalId;

    @m("deviceClass")
    private String deviceClass;

    @m("deviceClassText")
    private String deviceClassText;

    @m("deviceLocalIdText")
    private String deviceLocalIdText;

    @m("displayName")
    private String displayName;

    @m("dateCreated")
    private String dateCreated;

    @m("devicePlatform")
    private String devicePlatform;

    public DeviceInfo() {

    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceLocalId() {
        return deviceLocalId;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getDeviceClassText() {
        return deviceClassText;
    }

    public String getDeviceLocalIdText() {
        return deviceLocalIdText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }
}
