/*
 * Reads an audio widget answer: the "result" object carries a title, a link URL and two arrays,
 * "widgets" and "audioBooks", both read element by element into AudioBookInfo. Both lists start as
 * empty ArrayLists, so a widget lacking either key yields an empty list, while title and link are
 * then null. The outer result is null when the answer has no "result" key, and both classes skip
 * unknown keys.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;

/**
 * An audio widget: its title and link, its rows (widgets) and the audio books it shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObAudioWidgetCoreRequestResult implements Serializable {
    @JsonProperty("result")
    private AudioWidgetCore result;

    public AudioWidgetCore getResult() {
        return result;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AudioWidgetCore implements Serializable {
        @JsonProperty("title")
        private String title;
        @JsonProperty("linkUrl")
        private String linkUrl;
        @JsonProperty("widgets")
        private List<AudioBookInfo> widgets = new ArrayList<AudioBookInfo>();
        @JsonProperty("audioBooks")
        private List<AudioBookInfo> audioBooks = new ArrayList<AudioBookInfo>();

        public String getTitle() {
            return title;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public List<AudioBookInfo> getWidgets() {
            return widgets;
        }

        public List<AudioBookInfo> getAudioBooks() {
            return audioBooks;
        }
    }
}
