/*
 * Instructor record read from JSON, holding names, an image, a biography and a short highlight;
 * getDisplayName joins the two name parts for display.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneInstructorsInfoServiceV4 implements Serializable {

    @JsonProperty(value = "lastName")
    private String lastName;
    @JsonProperty(value = "image")
    private String image;
    /**
     * A snake_case key mixed with camelCase ones; each annotation value must match the JSON
     * exactly.
     */
    @JsonProperty(value = "highlight_desc")
    private String highlightDesc;
    @JsonProperty(value = "firstName")
    private String firstName;
    @JsonProperty(value = "id")
    private String id;
    @JsonProperty(value = "biography")
    private String biography;


    public SkillLaneInstructorsInfoServiceV4() {
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImage() {
        return image;
    }

    public String getHighlightDesc() {
        return highlightDesc;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBiography() {
        return biography;
    }

    /**
     * Builds "first last" with one space, so first name X and last name Y give "X Y". It throws
     * NullPointerException if either name is null, since concat needs a non-null receiver and
     * argument.
     */
    public String getDisplayName() {
        return firstName.concat(" ").concat(lastName);
    }
}
