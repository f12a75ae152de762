/*
 * Serializable Jackson bean for one local payment channel, holding a code, a display name and an
 * image URL. Unknown JSON keys are ignored. The setters let the values be filled or changed by
 * hand, outside deserialization, as well.
 */
package melnevex.libv3.servicev4.purchase.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One local channel (bank, operator, card) through which an "others" payment option can be paid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OthersLocalPaymentChannelInfo implements Serializable {
    @JsonProperty(value = "code")
    private String code;
    @JsonProperty(value = "name")
    private String name;
    @JsonProperty(value = "imageUrl")
    private String imageUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
