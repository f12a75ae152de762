/*
 * Holds one catalog item decoded by Jackson from a JSON reply. Each annotated private field takes
 * the value of the capitalized key named in its JsonProperty, and ignoreUnknown makes the read
 * skip keys the class doesn't declare instead of failing. Callers can only read the fields, except
 * position, which is the one field with a setter and no reply key. Keys missing from the reply
 * leave Java defaults: null for strings, 0 for numbers and false for booleans, while the two lists
 * start empty. BookInfosResponse and MagazineIssueInfosResponse decode their result arrays into
 * this type, and MagazineInfo2 nests one as its latest issue.
 */
package melnevex.lib.catalog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.ookbeeme.service.purchase.PriceInfo2;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookInfo2 implements Serializable {
    /**
     * Pinned explicitly so the serialized identity doesn't shift when the class is recompiled or
     * gets compatible changes; incompatible field changes still need care with data already
     * written through Java serialization.
     */
    private static final long serialVersionUID = -5774850115892091064L;

    @JsonProperty("SubscriptionRequire")
    private boolean subscriptionRequire;
    /**
     * Date-like fields such as this one, PricesExpire, IssueDate and MelnevexSaleDate keep the raw
     * reply strings. Nothing in this class parses them.
     */
    @JsonProperty("ReturnDate")
    private String returnDate;
    @JsonProperty("PageCount")
    private int pageCount;
    @JsonProperty("ParentCode")
    private String parentCode;
    @JsonProperty("Platform")
    private int platform;
    @JsonProperty("PricesExpire")
    private String pricesExpire;
    @JsonProperty("PrimaryCategoryLink")
    private String primaryCategoryLink;
    @JsonProperty("PrimaryCategoryName")
    private String primaryCategoryName;
    @JsonProperty("PrintLength")
    private String printLength;
    @JsonProperty("PrintListPrice")
    private int printListPrice;
    @JsonProperty("PrintListPriceCurrency")
    private String printListPriceCurrency;
    @JsonProperty("Publisher")
    private String publisher;
    @JsonProperty("PublisherLink")
    private String publisherLink;
    @JsonProperty("RemainingIssues")
    private int remainingIssues;
    @JsonProperty("Revision")
    private int revision;
    @JsonProperty("SecondaryCategoryLink")
    private String secondaryCategoryLink;
    @JsonProperty("SecondaryCategoryName")
    private String secondaryCategoryName;
    @JsonProperty("Summary")
    private String summary;
    @JsonProperty("SupportInteractiveAudio")
    private int supportInteractiveAudio;
    @JsonProperty("SupportInteractiveImage")
    private int supportInteractiveImage;
    @JsonProperty("SupportInteractiveVideo")
    private int supportInteractiveVideo;
    @JsonProperty("Type")
    private String type;
    @JsonProperty("Volume")
    private String volume;
    /**
     * Unlike every other field here, it has no JsonProperty name, so no capitalized reply key maps
     * to it; it starts at 0 and is written through setPosition.
     */
    private int position;
    /**
     * Reflects what the reply sends under IsFetchedFromCache; nothing in this class sets it.
     */
    @JsonProperty("IsFetchedFromCache")
    private boolean fetchedFromCache;
    @JsonProperty("Code")
    private String code;
    @JsonProperty("Author")
    private String author;
    @JsonProperty("AuthorLink")
    private String authorLink;
    @JsonProperty("BestSellerPrimaryCateRank")
    private int bestSellerPrimaryCateRank;
    @JsonProperty("BestSellerRank")
    private int bestSellerRank;
    @JsonProperty("BestSellerSecondaryCateRank")
    private int bestSellerSecondaryCateRank;
    @JsonProperty("BookStatus")
    private int bookStatus;
    @JsonProperty("Category")
    private String category;
    @JsonProperty("Country")
    private String country;
    @JsonProperty("CoverUrl")
    private String coverUrl;
    /**
     * Decoded as a double, so fractional sizes in the reply survive; any unit is whatever the
     * server sends, with no conversion here.
     */
    @JsonProperty("FileSize")
    private double fileSize;
    @JsonProperty("HasSingleCoverPage")
    private boolean hasSingleCoverPage;
    @JsonProperty("Hash")
    private String hash;
    @JsonProperty("HeadCode")
    private String headCode;
    @JsonProperty("ISBN")
    private String isbn;
    @JsonProperty("InteractiveSize")
    private int interactiveSize;
    @JsonProperty("IsGetSample")
    private boolean getSample;
    @JsonProperty("IsPurchased")
    private boolean purchased;
    @JsonProperty("IssueDate")
    private String issueDate;
    @JsonProperty("IssueName")
    private String issueName;
    @JsonProperty("Language")
    private String language;
    @JsonProperty("MagazineName")
    private String magazineName;
    @JsonProperty("Number")
    private String number;
    @JsonProperty("MelnevexSaleDate")
    private String melnevexSaleDate;
    /**
     * Starts as an empty list, so getPrices returns an empty list rather than null when the reply
     * has no Prices key; a reply that sends Prices as an explicit null replaces it with null.
     */
    @JsonProperty("Prices")
    private List<PriceInfo2> prices = new ArrayList<PriceInfo2>();
    /**
     * Uses the same empty-list default as prices; the Integer values are kept exactly as the reply
     * sends them.
     */
    @JsonProperty("SupportedMediaFormats")
    private List<Integer> supportedMediaFormats = new ArrayList<Integer>();

    public boolean isSubscriptionRequire() {
        return subscriptionRequire;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Stores any int as given, with no range check.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isFetchedFromCache() {
        return fetchedFromCache;
    }

    public String getCode() {
        return code;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorLink() {
        return authorLink;
    }

    public int getRemainingIssues() {
        return remainingIssues;
    }

    public int getBestSellerPrimaryCateRank() {
        return bestSellerPrimaryCateRank;
    }

    public int getBestSellerRank() {
        return bestSellerRank;
    }

    public int getBestSellerSecondaryCateRank() {
        return bestSellerSecondaryCateRank;
    }

    public int getBookStatus() {
        return bookStatus;
    }

    public String getCategory() {
        return category;
    }

    public String getCountry() {
        return country;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public double getFileSize() {
        return fileSize;
    }

    /**
     * Returns the HasSingleCoverPage flag; unlike the other accessors, the method name doesn't
     * follow the is/get bean pattern, so it must be called by this exact name.
     */
    public boolean hasSingleCoverPage() {
        return hasSingleCoverPage;
    }

    public String getHash() {
        return hash;
    }

    public String getHeadCode() {
        return headCode;
    }

    public String getIsbn() {
        return isbn;
    }

    /**
     * The field is an int, so the returned double is that int widened, e.g. 350 becomes 350.0, and
     * it never has a fractional part.
     */
    public double getInteractiveSize() {
        return interactiveSize;
    }

    public boolean isGetSample() {
        return getSample;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getLanguage() {
        return language;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getNumber() {
        return number;
    }

    public String getMelnevexSaleDate() {
        return melnevexSaleDate;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getParentCode() {
        return parentCode;
    }

    public int getPlatform() {
        return platform;
    }

    public String getPricesExpire() {
        return pricesExpire;
    }

    public String getPrimaryCategoryLink() {
        return primaryCategoryLink;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public String getPrintLength() {
        return printLength;
    }

    public int getPrintListPrice() {
        return printListPrice;
    }

    public String getPrintListPriceCurrency() {
        return printListPriceCurrency;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherLink() {
        return publisherLink;
    }

    public int getRevision() {
        return revision;
    }

    public String getSecondaryCategoryLink() {
        return secondaryCategoryLink;
    }

    public String getSecondaryCategoryName() {
        return secondaryCategoryName;
    }

    public String getSummary() {
        return summary;
    }

    public int getSupportInteractiveAudio() {
        return supportInteractiveAudio;
    }

    public int getSupportInteractiveImage() {
        return supportInteractiveImage;
    }

    public int getSupportInteractiveVideo() {
        return supportInteractiveVideo;
    }

    public String getType() {
        return type;
    }

    public String getVolume() {
        return volume;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries changes this object's
     * prices.
     */
    public List<PriceInfo2> getPrices() {
        return prices;
    }

    /**
     * Also returns the live list, not a copy.
     */
    public List<Integer> getSupportedMediaFormats() {
        return supportedMediaFormats;
    }
}
