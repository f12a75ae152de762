/*
 * Groups the purchase options offered for one item. Each store kind holds at most one option, and
 * the others key holds a list. Jackson reads the options from JSON and ignores unknown keys; a
 * single-option getter returns null when its key is missing.
 */
package melnevex.libv3.servicev4.purchase.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseOptionsInfo {

    @JsonProperty(value = "free")
    private FreePurchaseInfo free;

    @JsonProperty(value = "google")
    private GooglePurchaseInfo google;

    /**
     * Same type as google, but read from its own JSON key.
     */
    @JsonProperty(value = "googleOnePrice")
    private GooglePurchaseInfo googleOnePrice;

    @JsonProperty(value = "sandbox")
    private SandboxPurchaseInfo sandbox;

    /**
     * Starts empty, so a response without an others key still gives an empty list.
     */
    @JsonProperty(value = "others")
    private List<OthersPurchaseInfo> others = new ArrayList<>();

    public GooglePurchaseInfo getGooglePurchaseInfo() {
        return google;
    }

    public SandboxPurchaseInfo getSandboxPurchaseInfo() {
        return sandbox;
    }

    /**
     * Returns a new copy, so callers can change the list without touching this object.
     */
    public List<OthersPurchaseInfo> getListOthersPurchaseInfos() {
        return new ArrayList<>(others);
    }

    public FreePurchaseInfo getFreePurchaseInfo() {
        return free;
    }

    public GooglePurchaseInfo getGoogleOnePrice() {
        return googleOnePrice;
    }
}
