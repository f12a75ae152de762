/*
 * Holds one price of a shop item, filled either by Jackson through the no-arg constructor and the
 * field annotations, or by the full constructor, which turns a currency index into a code. Unknown
 * JSON keys are ignored. The price is stored as a double and handed out as a float by both
 * getPrice and parseToolderPrice.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One price of a shop item for one payment method ("WEB_TH", "AIS", "FREE", ...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceInfo implements Serializable {
    /**
     * Currency codes by currency index; the index is what the price services send.
     */
    private static final String[] CURRENCY_CODES = {"THB", "USD", "EUR", "VND", "PHP"};

    @JsonProperty("code")
    private String code;
    /**
     * Comes straight from JSON as a code, or from the full constructor as an index looked up in
     * CURRENCY_CODES.
     */
    @JsonProperty("currencyCode")
    private String currencyCode;
    @JsonProperty("name")
    private String name;
    @JsonProperty("inAppProductId")
    private String inAppProductId;
    @JsonProperty("isForUserTest")
    private boolean isForUserTest;
    @JsonProperty("method")
    private String method;
    @JsonProperty("price")
    private double price;
    @JsonProperty("priceText")
    private String priceText;
    @JsonProperty("purchaseCode")
    private String purchaseCode;
    @JsonProperty("issueAmount")
    private int issueAmount;

    /**
     * Needed by Jackson, which creates the object empty and then sets the annotated fields.
     */
    public PriceInfo() {
    }

    public PriceInfo(String code, int currencyIndex, String name, String inAppProductId, boolean isForUserTest,
                     String method, double price, String priceText, String purchaseCode, int issueAmount) {
        this.code = code;
        // An index inside the table gives its code, so 1 gives "USD". Any index below 0 or at or
        // above the table length, such as -1 or 5, gives an empty string instead of throwing.
        this.currencyCode = currencyIndex >= 0 && currencyIndex < CURRENCY_CODES.length ? CURRENCY_CODES[currencyIndex] : "";
        this.name = name;
        this.inAppProductId = inAppProductId;
        this.isForUserTest = isForUserTest;
        this.method = method;
        this.price = price;
        this.priceText = priceText;
        this.purchaseCode = purchaseCode;
        this.issueAmount = issueAmount;
    }

    public String getCode() {
        return code;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Narrows the double to float, so the value is rounded to float precision; 19.99 comes back as
     * the nearest float to it.
     */
    public float getPrice() {
        return (float) price;
    }

    public String getPriceText() {
        return priceText;
    }

    public boolean isForUserTest() {
        return isForUserTest;
    }

    /**
     * The price in the plain number form the older audio models keep.
     */
    public float parseToolderPrice() {
        // Returns the same narrowed value as getPrice.
        return (float) price;
    }
}
