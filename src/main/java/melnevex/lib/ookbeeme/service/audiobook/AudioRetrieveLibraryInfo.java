/*
 * Holds one entry of the user's audio library, filled by Jackson from JSON or copied from an
 * ObAudioUserData or a UserLibraryInfo. As an ItemListHolder its list is the chapters field, so
 * getList/setList and getChapters/setChapters read and write the same reference.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.ItemListHolder;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * The class contains the data information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioRetrieveLibraryInfo implements ItemListHolder<AudioChapterItem> {

  /**
   * Has no initializer, so it stays null when the JSON lacks chapters and after either copy
   * constructor.
   */
  @JsonProperty("chapters")
  List<AudioChapterItem> chapters;

  @JsonProperty("audioId")
  int audioId;

  @JsonProperty("issueDate")
  String issueDate;

  @JsonProperty("addedDate")
  String addedDate;

  /**
   * False unless the source sets it; read through isRemove and changed through setRemove.
   */
  @JsonProperty("isRemove")
  boolean isRemove;

  public String getAuthor() {
    return mAuthor;
  }

  public int getPermissionLevel() {
    return mPermissionLevel;
  }

  public void setPermissionLevel(int permissionLevel) {
    this.mPermissionLevel = permissionLevel;
  }

  @JsonProperty("author")
  String mAuthor;
  @JsonProperty("duration")
  int mDuration;
  @JsonProperty("narrator")
  String mNarrator;

  @JsonProperty("title")
  String title;
  @JsonProperty("coverImageUrl")
  String coverImageUrl;
  @JsonProperty("permissionLevel")
  int mPermissionLevel;

  /**
   * Prints only id, title, cover, issue date and added date; author, narrator, duration,
   * permission level and chapters are left out.
   */
  @Override
  public String toString() {
    return "AudioRetrieveLibraryInfo ["
        + "audioId="
        + audioId
        + ", title="
        + title
        + ", coverImageUrl="
        + coverImageUrl
        + ", issueDate="
        + issueDate
        + ", addedDate="
        + addedDate
        + "]";
  }

  public int getAudioId() {
    return audioId;
  }

  public String getTitle() {
    return title;
  }

  public String getCoverImageUrl() {
    return coverImageUrl;
  }

  public String getIssueDate() {
    return issueDate;
  }

  public String getAddedDate() {
    return addedDate;
  }

  public boolean isRemove() {
    return isRemove;
  }

  public void setRemove(boolean isRemove) {
    this.isRemove = isRemove;
  }

  public String getNarrator() {
    return mNarrator;
  }

  public void setNarrator(String narrator) {
    this.mNarrator = narrator;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setIssueDate(String issueDate) {
    this.issueDate = issueDate;
  }

  public void setAuthor(String author) {
    this.mAuthor = author;
  }

  public void setDuration(int duration) {
    this.mDuration = duration;
  }

  public int getDuration() {
    return mDuration;
  }

  public List<AudioChapterItem> getChapters() {
    return chapters;
  }

  public void setChapters(List<AudioChapterItem> chapters) {
    this.chapters = chapters;
  }

  public void setAudioId(int audioId) {
    this.audioId = audioId;
  }

  public void setCoverImageUrl(String coverImageUrl) {
    this.coverImageUrl = coverImageUrl;
  }

  public void setAddedDate(String addedDate) {
    this.addedDate = addedDate;
  }

  /**
   * Writes the same field as setChapters; the reference is kept as given.
   */
  @Override
  public void setList(List<AudioChapterItem> items) {
    this.chapters = items;
  }

  @Override
  public List<AudioChapterItem> getList() {
    return chapters;
  }

  /**
   * No-argument constructor, used when Jackson builds the object from JSON.
   */
  public AudioRetrieveLibraryInfo() {
  }

  /**
   * Copies ten fields from the user data, with getImageUrl going into coverImageUrl; chapters is
   * not copied and stays null.
   */
  public AudioRetrieveLibraryInfo(ObAudioUserData data) {
    this.audioId = data.getAudiobookId();
    this.issueDate = data.getIssueDate();
    this.addedDate = data.getAddedDate();
    this.isRemove = data.isRemove();
    this.mAuthor = data.getAuthor();
    this.mDuration = data.getDuration();
    this.mNarrator = data.getNarrator();
    this.title = data.getTitle();
    this.coverImageUrl = data.getImageUrl();
    this.mPermissionLevel = data.getPermissionLevel();
  }

  /**
   * Maps the library row onto the same fields: the purchase date becomes addedDate and the display
   * title for the reader becomes title, while chapters stays null.
   */
  public AudioRetrieveLibraryInfo(UserLibraryInfo data) {
    this.audioId = data.getAudioBookID();
    this.issueDate = data.getIssueDate();
    this.addedDate = data.getPurchaseDate();
    this.isRemove = data.isRemove();
    this.mAuthor = data.getAuthor();
    this.mDuration = data.getDuration();
    this.mNarrator = data.getNarrator();
    this.title = data.getDisplayTitleReader();
    this.coverImageUrl = data.getCoverUrl();
    this.mPermissionLevel = data.getPermissionLevel();
  }
}
