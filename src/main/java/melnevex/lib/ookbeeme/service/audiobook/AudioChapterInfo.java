/*
 * Holds one audiobook chapter. Jackson 1.x fills it from the JSON keys no, title, duration and
 * fileSize and skips any other keys, and the setters let code build one by hand.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioChapterInfo {

  @JsonProperty("no")
  private int mNo;

  @JsonProperty("title")
  private String mName;

  @JsonProperty("duration")
  private long mDuration;

  @JsonProperty("fileSize")
  private long mFileSize;

  public void setTitle(String title) {
    this.mName = title;
  }

  public void setNumber(int number) {
    this.mNo = number;
  }

  public void setFileSize(long fileSize) {
    this.mFileSize = fileSize;
  }

  public void setDuration(long duration) {
    this.mDuration = duration;
  }

  /**
   * Lists all four fields, for logging.
   */
  @Override public String toString() {
    return "AudioChapterInfo ["
        + "mNo="
        + mNo
        + ", mName="
        + mName
        + ", mDuration="
        + mDuration
        + ", mFileSize="
        + mFileSize
        + "]";
  }

  /**
   * The chapter: its number.
   */
  public int getChapter() {
    return mNo;
  }

  /**
   * Returns the same mNo as getChapter, so both getters follow setNumber and the no key together.
   */
  public int getNumber() {
    return mNo;
  }

  public String getTitle() {
    return mName;
  }

  public long getDuration() {
    return mDuration;
  }

  public long getFileSize() {
    return mFileSize;
  }
}
