/*
 * Holds the magazines under the JSON key magazines and can be passed on through Java
 * serialization.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.io.Serializable;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineWrapper implements Serializable {
  /**
   * A fixed serialVersionUID lets serialized instances be read back as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = -230119143318852023L;
  @JsonProperty("magazines")
  private List<? extends CatalogItem> magazines;

  public void setMagazines(List<? extends CatalogItem> magazines) {
    this.magazines = magazines;
  }

  public List<? extends CatalogItem> getMagazines() {
    return magazines;
  }
}
