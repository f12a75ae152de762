/*
 * Holds a package plan's product id, package id and plan code as read from JSON.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackagePlanInfo {

    /**
     * The three fields have no setters, so outside this package only Jackson fills them, and they
     * stay null when their keys are missing.
     */
    @JsonProperty("productId")
    private String productId;
    @JsonProperty("packageId")
    private String packageId;
    @JsonProperty("packagePlanCode")
    private String packagePlanCode;


    public PackagePlanInfo() {
        super();
    }


    public String getProductId() {
        return productId;
    }


    public String getPackageId() {
        return packageId;
    }


    public String getPackagePlanCode() {
        return packagePlanCode;
    }

}
