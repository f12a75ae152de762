/*
 * Jackson data holder for one magazine issue, mapping each annotated field to the JSON key of the
 * same name and skipping unknown keys. It has no defaults: absent strings stay null and absent
 * numbers stay 0, and every accessor reads or writes its field with no checks.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MagazineIssue {

    @JsonProperty("paperPrintLength")
    private int paperPrintLength;

    /**
     * releaseDate and availableDate are kept as raw strings; nothing here parses or compares them.
     */
    @JsonProperty("releaseDate")
    private String releaseDate;

    @JsonProperty("availableDate")
    private String availableDate;

    /**
     * Page count as int; an absent key reads as 0.
     */
    @JsonProperty("digitalPageCount")
    private int digitalPageCount;

    /**
     * Byte count held as int, so sizes beyond 2147483647 bytes cannot fit; digitalSizeDisplayText
     * carries separate server text, and neither value is derived from the other here.
     */
    @JsonProperty("digitalSizeByteCount")
    private int digitalSizeByteCount;

    @JsonProperty("digitalSizeDisplayText")
    private String digitalSizeDisplayText;

    /**
     * Interactive variant of the size pair, with the same int limit and no link to the plain size
     * fields.
     */
    @JsonProperty("digitalInteractiveSizeByteCount")
    private int digitalInteractiveSizeByteCount;

    @JsonProperty("digitalInteractiveSizeDisplayText")
    private String digitalInteractiveSizeDisplayText;

    @JsonProperty("digitalFormat")
    private String digitalFormat;

    /**
     * Reads 0 both when the key is absent and when the server sends 0, so the two cases cannot be
     * told apart.
     */
    @JsonProperty("permissionLevel")
    private int permissionLevel;

    @JsonProperty("title")
    private String title;

    @JsonProperty("issueName")
    private String issueName;

    @JsonProperty("magazineName")
    private String magazineName;

    @JsonProperty("magazineCode")
    private String magazineCode;

    @JsonProperty("coverImageUrl")
    private String coverImageUrl;

    /**
     * An absent code stays null, unlike CatalogBook, whose code defaults to "".
     */
    @JsonProperty("code")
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

    /**
     * The parameter is named format but sets digitalFormat; any value, including null, is stored
     * as given.
     */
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
