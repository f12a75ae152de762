/*
 * Jackson-bound pair of cross-sale details, one for books and one for audio. getAudio and
 * getAudioInfo both return the same audio field, so callers may use either.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrossSaleInfo
{
    @JsonProperty("book")
    private BookCrossSaleInfo book;
    @JsonProperty("audio")
    private AudioCrossSaleInfo audio;

    public AudioCrossSaleInfo getAudio()
    {
        return audio;
    }

    public BookCrossSaleInfo getBook()
    {
        return book;
    }

    public AudioCrossSaleInfo getAudioInfo()
    {
        return audio;
    }
}
