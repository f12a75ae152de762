package melnevex.libv3.servicev4.shop.skillane.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One "at a glance" point of a course: an icon and a short text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneGlancesInfoServiceV4 implements Serializable {
    @JsonProperty(value = "name")
    private String name;
    @JsonProperty(value = "imageUrl")
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
