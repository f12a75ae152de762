/*
 * Payload of the also-bought response: the JSON "items" array mapped to UserAlsoBoughtInfo
 * entries, or null when the key is absent.
 */
package melnevex.libv3.servicev4.shop.pagedetail.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListUserAlsoBought {

    @JsonProperty("items")
    private List<UserAlsoBoughtInfo> userAlsoBoughtInfos;

    public List<UserAlsoBoughtInfo> getUserAlsoBoughtInfos() {
        return userAlsoBoughtInfos;
    }
}
