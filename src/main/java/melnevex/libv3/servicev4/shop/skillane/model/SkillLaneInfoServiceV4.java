/*
 * Course detail parsed from snake_case JSON keys into camelCase fields. It holds the name,
 * description, images, preview video, per-platform prices, flags, and lists of parts, glances and
 * instructors. Every value is read-only through getters once Jackson has filled it. Unknown keys
 * are ignored, so only the listed names are bound.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import java.io.Serializable;
import java.util.List;

import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneInfoServiceV4 implements Serializable {

    @JsonProperty(value = "disable_intro")
    private boolean disableIntro;
    /**
     * None of the lists is initialized by the constructor, so each list getter returns null when
     * its key is absent.
     */
    @JsonProperty(value = "glances")
    private List<SkillLaneGlancesInfoServiceV4> glances;
    /**
     * Prices stay strings exactly as sent, with no parsing or currency handling here;
     * android_price, ios_price and price are kept separately, and any one may be null.
     */
    @JsonProperty(value = "android_price")
    private String androidPrice;
    @JsonProperty(value = "ios_price")
    private String iosPrice;
    /**
     * The key is fb_share_img while the field is fbShareImage; renaming the field is fine, but the
     * annotation value must keep matching the JSON.
     */
    @JsonProperty(value = "fb_share_img")
    private String fbShareImage;
    @JsonProperty(value = "name")
    private String name;
    @JsonProperty(value = "description")
    private String description;
    @JsonProperty(value = "preview_image")
    private String previewImage;
    @JsonProperty(value = "price")
    private String price;
    @JsonProperty(value = "id")
    private String id;
    @JsonProperty(value = "highlight_img")
    private String highlightImage;
    @JsonProperty(value = "preview_video")
    private String previewVideo;
    @JsonProperty(value = "parts")
    private List<SkillLanePartsInfoServiceV4> parts;
    /**
     * Unlike the other keys, this one is camelCase, so the JSON must send exactly isFree.
     */
    @JsonProperty(value = "isFree")
    private boolean isFree;
    @JsonProperty(value = "instructors")
    private List<SkillLaneInstructorsInfoServiceV4> instructors;

    public SkillLaneInfoServiceV4() {
    }

    public String getId() {
        return id;
    }

    public String getIosPrice() {
        return iosPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getFbShareImage() {
        return fbShareImage;
    }

    /**
     * Returns the list Jackson built, not a copy.
     */
    public List<SkillLanePartsInfoServiceV4> getParts() {
        return parts;
    }

    public String getAndroidPrice() {
        return androidPrice;
    }

    public List<SkillLaneInstructorsInfoServiceV4> getInstructors() {
        return instructors;
    }

    public String getHighlightImage() {
        return highlightImage;
    }

    public List<SkillLaneGlancesInfoServiceV4> getGlances() {
        return glances;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public boolean isDisableIntro() {
        return disableIntro;
    }

    public boolean isFree() {
        return isFree;
    }
}
