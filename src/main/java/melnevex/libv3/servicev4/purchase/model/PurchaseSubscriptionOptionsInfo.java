/*
 * Subscription counterpart of the single-item options model, in which every store kind holds a
 * list of options rather than a single one. Each list starts empty, so a missing JSON key yields
 * an empty list instead of null. Each getter returns a new ArrayList copy, so callers' changes
 * never reach the stored lists. Unknown JSON keys are ignored.
 */
package melnevex.libv3.servicev4.purchase.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseSubscriptionOptionsInfo {

    @JsonProperty(value = "google")
    private List<GooglePurchaseInfo> google = new ArrayList<>();

    @JsonProperty(value = "sandbox")
    private List<SandboxPurchaseInfo> sandbox = new ArrayList<>();

    @JsonProperty(value = "others")
    private List<OthersPurchaseInfo> others = new ArrayList<>();

    @JsonProperty(value = "free")
    private List<FreePurchaseInfo> free = new ArrayList<>();

    /**
     * Holds GooglePurchaseInfo like the google list, but is read from a separate JSON key.
     */
    @JsonProperty(value = "googleOnePrice")
    private List<GooglePurchaseInfo> googleOnePrice = new ArrayList<>();

    public List<GooglePurchaseInfo> getListGooglePurchaseInfos() {
        return new ArrayList<>(google);
    }

    public List<SandboxPurchaseInfo> getListSandboxPurchaseInfos() {
        return new ArrayList<>(sandbox);
    }

    public List<OthersPurchaseInfo> getListOthersPurchaseInfos() {
        return new ArrayList<>(others);
    }

    public List<FreePurchaseInfo> getListFreePurchaseInfos() {
        return new ArrayList<>(free);
    }

    public List<GooglePurchaseInfo> getListGoogleOnePrice() {
        return new ArrayList<>(googleOnePrice);
    }
}
