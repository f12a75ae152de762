/*
 * Holds one borrowed item as Jackson reads it from JSON. Each field is bound to the key named in
 * its @JsonProperty, and unknown keys are ignored instead of failing the read. There are no
 * setters, so the annotated private fields are filled directly and the object is only read
 * afterwards. A key missing from the JSON leaves its field at the Java default: null for text, 0
 * for numbers and false for flags.
 */
package loan.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A borrowed item as the lending service lists it; UserLibraryInfo is built from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryItemSource {
    @JsonProperty("id")
    private int id;
    @JsonProperty("itemCode")
    private String itemCode;
    @JsonProperty("issueCode")
    private String issueCode;
    @JsonProperty("name")
    private String name;
    @JsonProperty("magazineName")
    private String magazineName;
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("itemType")
    private String itemType;
    @JsonProperty("defaultFormat")
    private String defaultFormat;
    /**
     * In JSON the flag keys carry an "is" prefix (isRemove, isReadNow, isMatureContent) that the
     * field names drop. The annotations keep that mapping, so renaming a field does not change
     * which key it reads.
     */
    @JsonProperty("isRemove")
    private boolean remove;
    /**
     * Dates stay as the text the service sends. Nothing here parses them, so a missing date is
     * null and a malformed one is kept as it came.
     */
    @JsonProperty("purchaseDate")
    private String purchaseDate;
    @JsonProperty("issueDate")
    private String issueDate;
    @JsonProperty("loanDate")
    private String loanDate;
    @JsonProperty("dueDate")
    private String dueDate;
    @JsonProperty("isReadNow")
    private boolean readNow;
    /**
     * Numeric fields are plain ints, so an absent key reads as 0. A caller cannot tell a missing
     * revision, duration or series order from a real zero.
     */
    @JsonProperty("contentRevision")
    private int contentRevision;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("hash")
    private String hash;
    @JsonProperty("author")
    private String author;
    @JsonProperty("narrator")
    private String narrator;
    @JsonProperty("duration")
    private int duration;
    @JsonProperty("readDirection")
    private int readDirection;
    @JsonProperty("bookSeriesName")
    private String bookSeriesName;
    @JsonProperty("bookSeriesCode")
    private String bookSeriesCode;
    @JsonProperty("bookSeriesOrder")
    private int bookSeriesOrder;
    @JsonProperty("isMatureContent")
    private boolean matureContent;

    /**
     * Getters hand back the bound values unchanged and do no defaulting, so callers must handle
     * null text themselves.
     */
    public int getId() {
        return id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public String getName() {
        return name;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getItemType() {
        return itemType;
    }

    public String getDefaultFormat() {
        return defaultFormat;
    }

    public boolean isRemove() {
        return remove;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public boolean isReadNow() {
        return readNow;
    }

    public int getContentRevision() {
        return contentRevision;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getHash() {
        return hash;
    }

    public String getAuthor() {
        return author;
    }

    public String getNarrator() {
        return narrator;
    }

    public int getDuration() {
        return duration;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public String getBookSeriesName() {
        return bookSeriesName;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    public boolean isMatureContent() {
        return matureContent;
    }
}
