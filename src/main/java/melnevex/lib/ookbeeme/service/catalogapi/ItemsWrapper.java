/*
 * Wraps the payment channels under the JSON key items.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemsWrapper {

  /**
   * Has no default, so getItems returns null when the JSON lacks the key.
   */
  @JsonProperty("items")
  private List<PaymentChannel> items;

  public void setItems(List<PaymentChannel> items) {
    this.items = items;
  }

  public List<PaymentChannel> getItems() {
    return items;
  }

}
