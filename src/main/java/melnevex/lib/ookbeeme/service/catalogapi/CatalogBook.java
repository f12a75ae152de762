/*
 * Plain Jackson data holder for one catalog book: each annotated field takes the JSON key of the
 * same name, except isFree, which fills free, and unknown keys are skipped. Getters and setters
 * read and write the fields directly with no checks.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * String fields default to "", so an absent code, title, author or cover URL reads as empty, not
 * null. releaseDate and publisherName have no default and may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogBook {
    @JsonProperty("code")
    private String code = "";

    @JsonProperty("title")
    private String title = "";

    @JsonProperty("author")
    private String author = "";

    /**
     * Bound from the key "isFree"; an absent key leaves false.
     */
    @JsonProperty("isFree")
    private boolean free;

    @JsonProperty("publisherName")
    private String publisherName;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl = "";

    /**
     * Primitive int, so an absent permissionLevel reads as 0, the same as an explicit 0; country,
     * rank and rating behave likewise.
     */
    @JsonProperty("permissionLevel")
    private int permissionLevel;

    @JsonProperty("country")
    private int country;

    @JsonProperty("rank")
    private int rank;

    @JsonProperty("rating")
    private int rating;

    /**
     * Kept as the raw server string; nothing here parses or validates the date.
     */
    @JsonProperty("releaseDate")
    private String releaseDate;

    public String getCode() {
        return code;
    }

    /**
     * Accepts null, which replaces the "" default, so getCode can return null after this call; the
     * other String setters behave the same way.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }
}
