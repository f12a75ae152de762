/*
 * Holds a widget's title and URL as read from JSON, skipping unknown keys.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioCatalogWidgetInfo {

    @JsonProperty("title")
    String title;

    @JsonProperty("widgetUrl")
    String widgetUrl;

    /**
     * Jackson calls this no-argument constructor first and then fills the annotated fields; there
     * are no setters.
     */
    public AudioCatalogWidgetInfo() {
        super();
    }

    @Override
    public String toString() {
        return "AudioCatalogWidgetInfo [title=" + title + ", widgetUrl=" + widgetUrl + "]";
    }

    public String getTitle() {
        return title;
    }

    public String getWidgetUrl() {
        return widgetUrl;
    }
}
