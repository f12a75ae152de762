/*
 * Jackson-mapped description of one catalog: its name, display text, locale and country, several
 * repository URLs, a list of item groups, and nested catalog objects for magazines, books, audio
 * and a further group. Jackson fills the fields through their @JsonProperty names and ignores
 * unknown keys. Code reads them back through getters. Some fields also have setters, for code that
 * builds or adjusts an instance after parsing.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogInfo {
    @JsonProperty("name")
    private String name;
    @JsonProperty("displayText")
    private String displayText;
    /**
     * The repository URLs, other than itemRepositoryUrl, have getters but no setters, so only
     * Jackson's field binding fills them.
     */
    @JsonProperty("itemRepositoryUrl")
    private String itemRepositoryUrl;
    @JsonProperty("bannerRepositoryUrl")
    private String bannerRepositoryUrl;
        @JsonProperty("magazineItemRepositoryUrl")
        private String magazineItemRepositoryUrl;
        @JsonProperty("bookItemRepositoryUrl")
        private String bookItemRepositoryUrl;

    @JsonProperty("localeId")
    private String localeId;
    @JsonProperty("itemGroups")
    private List<CatalogSection> itemGroups = new ArrayList<>();
    @JsonProperty("countryCode")
    private String countryCode;

    @JsonProperty("magazines")
    private MagazineCatalogInfo magazines;
    @JsonProperty("books")
    private MagazineCatalogItem books;
    @JsonProperty("audio")
    private BookCatalogItem audio;
    @JsonProperty("disneyBooks")
    private CatalogItemGroups disneyBooks;

    private boolean enabled;
    private Object unusedValue;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MagazineCatalogItem getBooks() {
        return books;
    }

    public void setBooks(MagazineCatalogItem books) {
        this.books = books;
    }

    public BookCatalogItem getAudio() {
        return audio;
    }

    public MagazineCatalogInfo getMagazines() {
        return magazines;
    }

    public CatalogItemGroups getDisneyBooks()
    {
        return disneyBooks;
    }

    public void setMagazines(MagazineCatalogInfo magazines) {
        this.magazines = magazines;
    }

    public void setAudio(BookCatalogItem audio) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setItemRepositoryUrl(String itemRepositoryUrl) {
        this.itemRepositoryUrl = itemRepositoryUrl;
    }

    public String getItemRepositoryUrl() {
        return itemRepositoryUrl;
    }

    public String getBannerRepositoryUrl() {
        return bannerRepositoryUrl;
    }

    public   void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getLocaleId() {
        return localeId;
    }

    /**
     * The wildcard type stops callers from adding CatalogSection elements through this reference,
     * but the list returned is the field itself, not a copy.
     */
    public List<? extends CatalogSection> getItemGroups() {
        return itemGroups;
    }

    /**
     * Never returns null: a missing countryCode comes back as an empty string, so callers can
     * concatenate or compare it without a null check.
     */
    public String getCountryCode() {
        return countryCode == null ? "" : countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
        public String getMagazineItemRepositoryUrl() {
            return magazineItemRepositoryUrl;
        }

        public String getBookItemRepositoryUrl() {
            return bookItemRepositoryUrl;
        }
}
