/*
 * Holds a customer's account id, permission level and subscription flags. Jackson fills it through
 * the field annotations, or the JSONObject constructor reads it; toJson writes it back under the
 * same keys. A round trip through toJson and the JSONObject constructor keeps every value, except
 * that a null string comes back as an empty one.
 */
package melnevex.lib.ookbeeme.service.customer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class contains the data information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerInfo {

  private static final String KEY_CUSTOMER_ID = "customerId";

  private static final String KEY_PERMISSION_LEVEL = "permissionLevel";

  private static final String KEY_HAS_ACTIVE_DISNEY_SUBSCRIPTION = "hasActiveDisneySubscription";

  private static final String KEY_IS_PAID_FOR_MAIN_SUBSCRIPTION = "isPaidForMainSubscription";

  private static final String KEY_IS_PAID_FOR_DISNEY_SUBSCRIPTION = "isPaidForDisneySubscription";

  private static final String KEY_HAS_EVER_PAID = "hasEverPaid";

  private static final String KEY_HAS_EVER_TRIAL = "hasEverTrial";

  private static final String KEY_LAST_PAID_PRODUCT_CODE = "lastPaidProductCode";

  public CustomerInfo() {
  }

  /**
   * A missing key gives an empty string for the two strings, 0 for permissionLevel and false for
   * each boolean, so no field is left null by this path.
   */
  public CustomerInfo(JSONObject jsonObject) {
    this.customerId = jsonObject.optString(KEY_CUSTOMER_ID, "");
    this.permissionLevel = jsonObject.optInt(KEY_PERMISSION_LEVEL, 0);
    this.hasActiveDisneySubscription = jsonObject.optBoolean(KEY_HAS_ACTIVE_DISNEY_SUBSCRIPTION);
    this.isPaidForDisneySubscription = jsonObject.optBoolean(KEY_IS_PAID_FOR_DISNEY_SUBSCRIPTION);
    this.isPaidForMainSubscription = jsonObject.optBoolean(KEY_IS_PAID_FOR_MAIN_SUBSCRIPTION);
    this.hasEverPaid = jsonObject.optBoolean(KEY_HAS_EVER_PAID);
    this.hasEverTrial = jsonObject.optBoolean(KEY_HAS_EVER_TRIAL);
    this.lastPaidProductCode = jsonObject.optString(KEY_LAST_PAID_PRODUCT_CODE, "");
  }

  public JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();
    // A put that throws is swallowed, and the object is returned with only the keys written before
    // it.
    try {
      // org.json drops a key whose value is null, so a null customerId or lastPaidProductCode is
      // simply absent from the result.
      jsonObject.put(KEY_CUSTOMER_ID, customerId);
      jsonObject.put(KEY_PERMISSION_LEVEL, permissionLevel);
      jsonObject.put(KEY_HAS_ACTIVE_DISNEY_SUBSCRIPTION, hasActiveDisneySubscription);
      jsonObject.put(KEY_IS_PAID_FOR_DISNEY_SUBSCRIPTION, isPaidForDisneySubscription);
      jsonObject.put(KEY_IS_PAID_FOR_MAIN_SUBSCRIPTION, isPaidForMainSubscription);
      jsonObject.put(KEY_HAS_EVER_PAID, hasEverPaid);
      jsonObject.put(KEY_HAS_EVER_TRIAL, hasEverTrial);
      jsonObject.put(KEY_LAST_PAID_PRODUCT_CODE, lastPaidProductCode);
    } catch (JSONException ex) {
      // Do nothing.
    }
    return jsonObject;
  }

  /**
   * Stays null when filled by Jackson without this key; the JSONObject constructor uses an empty
   * string instead.
   */
  @JsonProperty("customerId")
  private String customerId;

  @JsonProperty("permissionLevel")
  private int permissionLevel;

  @JsonProperty("hasActiveDisneySubscription")
  private boolean hasActiveDisneySubscription;

  @JsonProperty("isPaidForDisneySubscription")
  private boolean isPaidForDisneySubscription;

  @JsonProperty("isPaidForMainSubscription")
  private boolean isPaidForMainSubscription;

  @JsonProperty("hasEverPaid")
  private boolean hasEverPaid;

  @JsonProperty("hasEverTrial")
  private boolean hasEverTrial;

  @JsonProperty("lastPaidProductCode")
  private String lastPaidProductCode;

  public String getCustomerId() {
    return customerId;
  }

  public int getPermissionLevel() {
    return permissionLevel;
  }

  public boolean hasActiveDisneySubscription() {
    return hasActiveDisneySubscription;
  }

  public boolean isPaidForMainSubscription() {
    return isPaidForMainSubscription;
  }

  public boolean isPaidForDisneySubscription() {
    return isPaidForDisneySubscription;
  }

  public boolean hasEverPaid() {
    return hasEverPaid;
  }

  public boolean hasEverTrial() {
    return hasEverTrial;
  }

  public String getLastPaidProductCode() {
    return lastPaidProductCode;
  }
}
