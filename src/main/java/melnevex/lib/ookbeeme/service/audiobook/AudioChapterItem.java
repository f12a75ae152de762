/*
 * Binds a chapter entry from the JSON keys No, name, duration, format and fileUrl into
 * package-private fields that have no accessors.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true) public class AudioChapterItem {

  @JsonProperty("No")
  int No;
  @JsonProperty("name")
  String name;

  @JsonProperty("duration")
  int duration;

  @JsonProperty("format")
  String format;

  @JsonProperty("fileUrl")
  String fileUrl;
}
