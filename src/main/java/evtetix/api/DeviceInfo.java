/*
 * Jackson-mapped record for one authorized device. Every field is a string, including the creation
 * date, and unknown JSON keys are ignored. There are no setters, so values come only from
 * deserialization.
 */
package evtetix.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)

public class DeviceInfo {

    @JsonProperty("deviceId")
    private String deviceId;

    @JsonProperty("deviceLocalId")
    private String deviceLocalId;

    @JsonProperty("deviceClass")
    private String deviceClass;

    @JsonProperty("deviceClassText")
    private String deviceClassText;

    @JsonProperty("deviceLocalIdText")
    private String deviceLocalIdText;

    @JsonProperty("displayName")
    private String displayName;

    /**
     * Kept as the raw text from the JSON, with no date parsing.
     */
    @JsonProperty("dateCreated")
    private String dateCreated;

    @JsonProperty("devicePlatform")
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
