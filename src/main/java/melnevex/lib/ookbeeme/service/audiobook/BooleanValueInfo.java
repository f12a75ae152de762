/*
 * Holds a single boolean from the JSON key value; it reads false when the key is absent, the
 * field's default.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The class contains the data information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BooleanValueInfo {

  @JsonProperty("value")
  private boolean value;

  public boolean getValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
  }
}
