/*
 * Jackson model of a package level, with current and maximum level, remaining days and two URLs.
 * The URL getters return an empty string for a null field without storing it, so the fields
 * themselves stay null.
 */
package melnevex.lib.ookbeeme.service.subscription;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageStatus {

    /**
     * The int fields stay 0 when their keys are absent.
     */
    @JsonProperty("currentLevel")
    private int currentLevel;

    @JsonProperty("maximumLevel")
    private int maximumLevel;

    @JsonProperty("remainingDayCount")
    private int remainingDayCount;

    @JsonProperty("dashboardUrl")
    private String dashboardUrl;

    @JsonProperty("buyCorporatePackageUrl")
    private String buyCorporatePackageUrl;

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getMaximumLevel() {
        return maximumLevel;
    }

    public int getRemainingDayCount() {
        return remainingDayCount;
    }

    public String getDashboardUrl() {
        return dashboardUrl == null ? "" : dashboardUrl;
    }

    public String getBuyCorporatePackageUrl() {
        return buyCorporatePackageUrl == null ? "" : buyCorporatePackageUrl;
    }
}
