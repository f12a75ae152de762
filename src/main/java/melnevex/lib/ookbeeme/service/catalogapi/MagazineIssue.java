package melnevex.lib.ookbeeme.service.catalogapi;

import org.b.a.a.i_2;
import org.b.a.a.m;

/**
 * One magazine issue as described by the catalog service. Unset int fields read as 0, and unset
 * strings read as null.
 */
@i_2(ignoreUnknown = true)
public class MagazineIssue {

    @m("paperPrintLength")
    private int paperPrintLength;

    /**
     * Dates stay as the raw strings received. Nothing here parses them, so any ordering done on
     * them is textual.
     */
    @m("releaseDate")
    private String releaseDate;

    @m("availableDate")
    private String availableDate;

    @m("digitalPageCount")
    private int digitalPageCount;

    /**
     * Byte counts are int, so sizes above 2,147,483,647 bytes (about 2 GiB) cannot be held.
     */
    @m("digitalSizeByteCount")
    private int digitalSizeByteCount;

    /**
     * Display texts are stored apart from the byte counts; setting one never updates the other.
     */
    @m("digitalSizeDisplayText")
    private String digitalSizeDisplayText;

    /**
     * The interactive size is a separate count from the plain digital size, with its own display
     * text.
     */
    @m("digitalInteractiveSizeByteCount")
    private int digitalInteractiveSizeByteCount;

    @m("digitalInteractiveSizeDisplayText")
    private String digitalInteractiveSizeDisplayText;

    @m("digitalFormat")
    private String digitalFormat;

    /**
     * An issue with no level in the response reads as 0.
     */
    @m("permissionLevel")
    private int permissionLevel;

    @m("title")
    private String title;

    @m("issueName")
    private String issueName;

    @m("magazineName")
    private String magazineName;

    @m("magazineCode")
    private String magazineCode;

    @m("coverImageUrl")
    private String coverImageUrl;

    @m("code")
    private String code;

    public int getPaperPrintLength() {
        return paperPrintLength;
    }

    public void setPaperPrintLength(int paperPrintLength) {
        this.paperPrintLength = paperPrintLength;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getAvailableDate() {
        return availableDate;
    }

    public void setAvailableDate(String availableDate) {
        this.availableDate = availableDate;
    }

    public int getDigitalPageCount() {
        return digitalPageCount;
    }

    public void setDigitalPageCount(int digitalPageCount) {
        this.digitalPageCount = digitalPageCount;
    }

    public int getDigitalSizeByteCount() {
        return digitalSizeByteCount;
    }

    public void setDigitalSizeByteCount(int digitalSizeByteCount) {
        this.digitalSizeByteCount = digitalSizeByteCount;
    }

    public String getDigitalSizeDisplayText() {
        return digitalSizeDisplayText;
    }

    public void setDigitalSizeDisplayText(String digitalSizeDisplayText) {
        this.digitalSizeDisplayText = digitalSizeDisplayText;
    }

    public int getDigitalInteractiveSizeByteCount() {
        return digitalInteractiveSizeByteCount;
    }

    public void setDigitalInteractiveSizeByteCount(int digitalInteractiveSizeByteCount) {
        this.digitalInteractiveSizeByteCount = digitalInteractiveSizeByteCount;
    }

    public String getDigitalInteractiveSizeDisplayText() {
        return digitalInteractiveSizeDisplayText;
    }

    public void setDigitalInteractiveSizeDisplayText(String digitalInteractiveSizeDisplayText) {
        this.digitalInteractiveSizeDisplayText = digitalInteractiveSizeDisplayText;
    }

    public String getDigitalFormat() {
        return digitalFormat;
    }

    public void setDigitalFormat(String format) {
        digitalFormat = format;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIssueName() {
        return issueName;
    }

    public void setIssueName(String issueName) {
        this.issueName = issueName;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public void setMagazineCode(String magazineCode) {
        this.magazineCode = magazineCode;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
