/*
 * Jackson data holder for one payment channel: six annotated fields mirror server keys, and
 * unknown keys are skipped. Two more fields, channelLabel and channelNote, carry no annotation.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentChannel {

    @JsonProperty("paymentChannelCode")
    private String paymentChannelCode;

    @JsonProperty("paymentChannelName")
    private String paymentChannelName;

    @JsonProperty("paymentChannelProductId")
    private String paymentChannelProductId;

    /**
     * Stored as double, so a price such as 0.1 is approximate in binary; priceDisplayText and
     * priceCurrency hold separate server values, and nothing here keeps them in step with price.
     */
    @JsonProperty("price")
    private double price;

    @JsonProperty("priceCurrency")
    private String priceCurrency;

    @JsonProperty("priceDisplayText")
    private String priceDisplayText;

    private String channelLabel;
    private String channelNote;

    public String getChannelNote() {
        return channelNote;
    }

    public void setChannelNote(String channelNote) {
        this.channelNote = channelNote;
    }

    public String getChannelLabel() {
        return channelLabel;
    }

    public void setChannelLabel(String channelLabel) {
        this.channelLabel = channelLabel;
    }

    public String getPaymentChannelCode() {
        return paymentChannelCode;
    }

    public void setPaymentChannelCode(String paymentChannelCode) {
        this.paymentChannelCode = paymentChannelCode;
    }

    public String getPaymentChannelName() {
        return paymentChannelName;
    }

    public void setPaymentChannelName(String paymentChannelName) {
        this.paymentChannelName = paymentChannelName;
    }

    public String getPaymentChannelProductId() {
        return paymentChannelProductId;
    }

    public void setPaymentChannelProductId(String paymentChannelProductId) {
        this.paymentChannelProductId = paymentChannelProductId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getPriceDisplayText() {
        return priceDisplayText;
    }

    public void setPriceDisplayText(String priceDisplayText) {
        this.priceDisplayText = priceDisplayText;
    }


}
