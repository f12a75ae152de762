/*
 * Holds the audio id from the JSON key audioId; it stays 0 when the key is absent.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioCrossSaleInfo {

    @JsonProperty("audioId")
    private int audioId;

    public int getAudioId() {
        return audioId;
    }

}
