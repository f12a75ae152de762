package melnevex.lib.v3.skilllane.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One lesson of a SkillLane course part, as the course service sends it. Course, part id and part
 * name are filled in by the app from the part the lesson belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChapterItem implements Serializable {

    @JsonProperty("chapter_id")
    private String chapterId;

    @JsonProperty("title")
    private String title;

    @JsonProperty("chapter_title")
    private String chapterTitle;

    @JsonProperty("lesson_number")
    private String lessonNumber;

    @JsonProperty("video_id")
    private String videoId;

    @JsonProperty("duration")
    private float duration;

    @JsonProperty("is_free")
    private boolean free;

    @JsonIgnore
    private String courseId;

    @JsonIgnore
    private String partId;

    @JsonIgnore
    private String partName;

    /**
     * The code of the course the lesson belongs to: the lesson is looked up and played by it.
     */
    public String getId() {
        return courseId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getTitle() {
        return title;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getLessonNumber() {
        return lessonNumber;
    }

    public String getVideoId() {
        return videoId;
    }

    public float getDuration() {
        return duration;
    }

    public boolean isFree() {
        return free;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }
}
