/*
 * Describes one issue of the older library, filled by Jackson from the server's JSON and stored by
 * ORMLite as a row of the MagazineIssueInfo table keyed by its code. Fields marked @JsonProperty
 * come from the server's answer. coverPath, complete and timestamp are database columns the JSON
 * never fills, and fromActionPoint lives only in memory. The copy constructor turns any
 * MagazineIssueInfo into a storable row, writing its Date back as an ISO string. The getters
 * derive titles, format and content type from magazineType and the format flags. Dates stay
 * strings in the row and are parsed again on every read.
 */
package melnevex.lib.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ui.download.model.IssueItem;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An issue of the older library lists, as the library service sends it and as the local
 * magazine library keeps it. Magazine type 1 is a book; other types are magazines and
 * newspapers. Dates are ISO strings such as 2016-05-01T00:00:00. As the older views download
 * and open these issues themselves, an issue is also their download state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "MagazineIssueInfo")
public class MetaMagazineIssueInfo extends MagazineIssueInfoReaderCore implements MagazineIssueInfo, IssueItem, Serializable {

    /**
     * The code is the id column, so a createOrUpdate with an existing code replaces that row
     * instead of adding one.
     */
    @DatabaseField(id = true)
    @JsonProperty("code")
    private String code;
    @DatabaseField
    @JsonProperty("name")
    private String name;
    @DatabaseField
    @JsonProperty("magazineName")
    private String magazineName;
    @DatabaseField
    @JsonProperty("issueName")
    private String issueName;
    @DatabaseField
    @JsonProperty("headCode")
    private String headCode;
    @DatabaseField
    @JsonProperty("author")
    private String author;
    @DatabaseField
    @JsonProperty("coverUrl")
    private String coverUrl;
    /**
     * No JSON property maps to the cover path, so it only arrives through the copy constructor or
     * a stored row.
     */
    @DatabaseField
    private String coverPath;
    @DatabaseField
    @JsonProperty("magazineType")
    private int magazineType;
    @DatabaseField
    @JsonProperty("contentRevision")
    private int contentRevision;
    @DatabaseField
    @JsonProperty("readDirection")
    private int readDirection;
    @DatabaseField
    @JsonProperty("issueDate")
    private String issueDate;
    /**
     * Starts as "" so a new object never holds a null due date, though a JSON null can still set
     * one; getDueDate maps that back to "".
     */
    @DatabaseField
    @JsonProperty("dueDate")
    private String dueDate = "";
    @DatabaseField
    @JsonProperty("supportsEpub")
    private boolean epubFormat;
    @DatabaseField
    @JsonProperty("supportsGreelane")
    private boolean greelaneFormat;
    @DatabaseField
    @JsonProperty("isSample")
    private boolean sample;
    @DatabaseField
    @JsonProperty("isRemove")
    private boolean remove;
    /**
     * Not part of the JSON; set through setComplete or copied from another issue.
     */
    @DatabaseField
    private boolean complete;
    /**
     * Only written through setTimestamp; it is stored but never read back here.
     */
    @DatabaseField
    private String timestamp;
    /**
     * Neither a column nor read from JSON, so a row loaded from the database always starts with
     * false.
     */
    @JsonIgnore
    private boolean fromActionPoint;

    public MetaMagazineIssueInfo() {
    }

    /**
     * A copy of another issue, stored under the given magazine type.
     */
    public MetaMagazineIssueInfo(MagazineIssueInfo issue, int magazineType) {
        code = issue.getMagazineIssueCode();
        name = issue.getName();
        magazineName = issue.getMagazineName();
        issueName = issue.getIssueName();
        headCode = issue.getHeadCode();
        author = issue.getAuthor();
        coverUrl = issue.getCoverUrl();
        coverPath = issue.getCoverPath();
        this.magazineType = magazineType;
        contentRevision = issue.getContentRevision();
        readDirection = issue.getReadDirection();
        // A null date stays null rather than reaching format; a Date of 2016-05-01 at midnight is
        // stored as 2016-05-01T00:00:00.
        issueDate = issue.getIssueDate() == null ? null : newFormat().format(issue.getIssueDate());
        dueDate = issue.getDueDate();
        epubFormat = issue.isEpubFormat();
        greelaneFormat = issue.isGreelaneFormat();
        sample = issue.isSample();
        remove = issue.isRemove();
        complete = issue.isCompleteInfo();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMagazineIssueCode() {
        return code;
    }

    @Override
    public String getIssueCode() {
        return code;
    }

    @Override
    public String getHeadCode() {
        return headCode;
    }

    public void setHeadCode(String headCode) {
        this.headCode = headCode;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    @Override
    public String getIssueName() {
        // Falls back to the general name when the server sent no issue name.
        return issueName != null ? issueName : name;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getDisplayTitleReader() {
        // A book (type 1) shows its own name; any other type shows, for example, "Weekly | May
        // 2016" from the magazine name and getIssueName.
        return magazineType == 1 ? name : magazineName + " | " + getIssueName();
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @Override
    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public int getMagazineType() {
        return magazineType;
    }

    public void setMagazineType(int magazineType) {
        this.magazineType = magazineType;
    }

    @Override
    public int getMagazineIssueType() {
        return magazineType;
    }

    @Override
    public int getContentRevision() {
        return contentRevision;
    }

    public void setContentRevision(int contentRevision) {
        this.contentRevision = contentRevision;
    }

    @Override
    public int getReadDirection() {
        return readDirection;
    }

    public void setReadDirection(int readDirection) {
        this.readDirection = readDirection;
    }

    /**
     * Null when the stored date is missing or not ISO.
     */
    @Override
    public Date getIssueDate() {
        if (issueDate == null) {
            return null;
        }
        try {
            // The stored string must match yyyy-MM-dd'T'HH:mm:ss exactly enough for
            // SimpleDateFormat; otherwise the ParseException gives null.
            return newFormat().parse(issueDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    @Override
    public String getDueDate() {
        return dueDate == null ? "" : dueDate;
    }

    @Override
    public boolean isEpubFormat() {
        return epubFormat;
    }

    @Override
    public boolean isGreelaneFormat() {
        return greelaneFormat;
    }

    @Override
    public ActiveFormat getActiveFormat() {
        // EPUB wins when both flags are set, and PDF is chosen only when neither flag is set.
        return epubFormat ? ActiveFormat.Epub : (greelaneFormat ? ActiveFormat.GREELANE : ActiveFormat.PDF);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.getContentTypeFromMagazineIssueType(magazineType);
    }

    @Override
    public boolean isSample() {
        return sample;
    }

    @Override
    public boolean isCompleteInfo() {
        return complete;
    }

    @Override
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public boolean isRemove() {
        return remove;
    }

    @Override
    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    @Override
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getTitle() {
        // Unlike getDisplayTitleReader, a non-book title is only the magazine name, without the
        // issue part.
        return magazineType == 1 ? name : magazineName;
    }

    @Override
    public boolean isDisney() {
        return magazineType == ContentType.DISNEYBOOK.getIntValue();
    }

    @Override
    public String getMagazineCode() {
        return headCode;
    }

    /**
     * PDF is the edition every issue has unless it is EPUB only.
     */
    @Override
    public boolean isPDFFormat() {
        return !epubFormat;
    }

    /**
     * Read direction 1 is right to left.
     */
    @Override
    public boolean isInvert() {
        return readDirection == 1;
    }

    /**
     * The keys the readers read, as UserLibraryInfo writes them.
     */
    @Override
    public JSONObject parseToJson() {
        JSONObject json = new JSONObject();
        try {
            // The keys are capitalized and differ from the JSON keys the object is read from, so
            // this output is not a round trip of the input.
            json.put("Code", code);
            json.put("MagazineName", magazineName);
            json.put("MagazineType", magazineType);
            // Uses getIssueName, so the name stands in when issueName is null.
            json.put("IssueName", getIssueName());
            json.put("HeadCode", headCode);
            json.put("CoverUrl", coverUrl);
            json.put("Author", author);
            json.put("Revision", contentRevision);
            json.put("IsSample", sample);
        } catch (JSONException e) {
            // A failed put is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public Date getIssuePublishDate() {
        return getIssueDate();
    }

    /**
     * The older library keeps no purchase date, so the issue date stands in.
     */
    @Override
    public Date getIssueAddedToLibraryDate() {
        return getIssueDate();
    }

    @Override
    public int getKind() {
        return magazineType;
    }

    @Override
    public boolean isFromActionPoint() {
        return fromActionPoint;
    }

    @Override
    public void setIsFromActionPoint(boolean isFromActionPoint) {
        this.fromActionPoint = isFromActionPoint;
    }

    @Override
    public boolean isViewFromDetailPage() {
        // Always false for issues of the older library.
        return false;
    }

    /**
     * A new formatter per call means no SimpleDateFormat is shared between threads, as that class
     * is not thread-safe.
     */
    private static SimpleDateFormat newFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }
}
