/*
 * Jackson reads a sign-in target from JSON into five string fields and ignores unknown keys. There
 * are no setters, so the annotated private fields are filled directly and read back only through
 * the getters. Any field absent from the JSON stays null.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.io.Serializable;

/**
 * What a sign-in was started for: the promotion to share once the user is signed in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginTarget implements Serializable {

    @JsonProperty("name")
    private String name;
    @JsonProperty("description")
    private String description;
    @JsonProperty("caption")
    private String caption;
    @JsonProperty("shareLink")
    private String shareLink;
    @JsonProperty("pictureURL")
    private String pictureURL;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCaption() {
        return caption;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getPictureURL() {
        return pictureURL;
    }
}
