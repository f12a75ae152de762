/*
 * Jackson model of corporate membership: company name and logo, support contacts, permission
 * level, remaining days, and a nested PackageStatus under the key gang. Three string getters
 * replace a null field with an empty string and store it, so later calls see the empty string.
 */
package melnevex.lib.ookbeeme.service.subscription;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CorporateInfo {

    /**
     * Starts as an empty PackageStatus, so a reply without gang still yields an object.
     */
    @JsonProperty("gang")
    private PackageStatus gang = new PackageStatus();

    @JsonProperty("permissionLevel")
    private int permissionLevel;

    @JsonProperty("remainingDayCount")
    private int remainingDayCount;

    @JsonProperty("companyName")
    private String companyName;

    @JsonProperty("companyLogoUrl")
    private String companyLogoUrl;

    @JsonProperty("userSupportDetails")
    private String userSupportDetails;

    /**
     * The JSON key is spelled userSupportTelelphoneNumber and the annotation binds it to this
     * field. The key must stay as it is even if the field is renamed.
     */
    @JsonProperty("userSupportTelelphoneNumber")
    private String userSupportTelephoneNumber;

    public String getUserSupportTelephoneNumber() {
        if (userSupportTelephoneNumber == null) {
            userSupportTelephoneNumber = "";
        }
        return userSupportTelephoneNumber;
    }

    public String getUserSupportDetails() {
        if (userSupportDetails == null) {
            userSupportDetails = "";
        }
        return userSupportDetails;
    }

    public String getCompanyLogoUrl() {
        return companyLogoUrl;
    }

    public int getRemainingDayCount() {
        return remainingDayCount;
    }

    public String getCompanyName() {
        if (companyName == null) {
            companyName = "";
        }
        return companyName;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public PackageStatus getGang() {
        return gang;
    }
}
