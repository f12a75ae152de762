/*
 * Holds one shop item read from JSON by Jackson. Each field is bound to an explicitly named key,
 * and keys the class does not declare are ignored. Most getters return the stored values
 * unchanged. The derived values are the content type, resolved from its integer code, and the
 * price lists, which are filtered by payment method and test-user flag into new lists on each
 * call.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.lib.data.type.ContentType;

/**
 * A shop book or magazine issue: codes, names, links of author, publisher and categories,
 * details and the prices per payment method.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookInfo implements Serializable {
    @JsonProperty("code")
    private String code;
    @JsonProperty("headCode")
    private String headCode;
    @JsonProperty("parentCode")
    private String parentCode;
    @JsonProperty("magazineCode")
    private String magazineCode;
    @JsonProperty("issueCode")
    private String issueCode;
    @JsonProperty("title")
    private String title;
    @JsonProperty("issueName")
    private String issueName;
    @JsonProperty("magazineName")
    private String magazineName;
    @JsonProperty("type")
    private String type;
    /**
     * This stays as the raw code sent. getContentType and isDisney interpret it.
     */
    @JsonProperty("contentType")
    private int contentType;
    @JsonProperty("author")
    private String author;
    @JsonProperty("authorLink")
    private String authorLink;
    /**
     * Keys must match exactly, so lowercase names such as "authorimage" and "primarycategoryimage"
     * differ from their camel-case neighbours.
     */
    @JsonProperty("authorimage")
    private String authorimage;
    @JsonProperty("publisher")
    private String publisher;
    @JsonProperty("publisherLink")
    private String publisherLink;
    @JsonProperty("publisherimage")
    private String publisherimage;
    @JsonProperty("primaryCategoryName")
    private String primaryCategoryName;
    @JsonProperty("primaryCategoryLink")
    private String primaryCategoryLink;
    @JsonProperty("primarycategoryimage")
    private String primarycategoryimage;
    @JsonProperty("secondaryCategoryName")
    private String secondaryCategoryName;
    @JsonProperty("secondaryCategoryLink")
    private String secondaryCategoryLink;
    @JsonProperty("secondarycategoryimage")
    private String secondarycategoryimage;
    @JsonProperty("coverUrl")
    private String coverUrl;
    @JsonProperty("summary")
    private String summary;
    @JsonProperty("ISBN")
    private String ISBN;
    /**
     * The price carries no currency of its own, and printListPriceCurrency below supplies it.
     */
    @JsonProperty("printListPrice")
    private float printListPrice;
    @JsonProperty("printListPriceCurrency")
    private String printListPriceCurrency;
    @JsonProperty("bestSellerRank")
    private int bestSellerRank;
    @JsonProperty("bestSellerPrimaryCateRank")
    private int bestSellerPrimaryCateRank;
    @JsonProperty("bestSellerSecondaryCateRank")
    private int bestSellerSecondaryCateRank;
    /**
     * The sale date is kept as the string sent, with no parsing.
     */
    @JsonProperty("melnevexSaleDate")
    private String melnevexSaleDate;
    @JsonProperty("pageCount")
    private int pageCount;
    @JsonProperty("country")
    private String country;
    @JsonProperty("fileSize")
    private double fileSize;
    @JsonProperty("language")
    private String language;
    @JsonProperty("interactiveSize")
    private double interactiveSize;
    /**
     * These three flags keep the integer the server sends. They are not turned into booleans.
     */
    @JsonProperty("supportInteractiveAudio")
    private int supportInteractiveAudio;
    @JsonProperty("supportInteractiveImage")
    private int supportInteractiveImage;
    @JsonProperty("supportInteractiveVideo")
    private int supportInteractiveVideo;
    /**
     * When the key is absent, this stays an empty list instead of null.
     */
    @JsonProperty("sublistSupportedMediaInfo")
    private List<Integer> sublistSupportedMediaInfo = new ArrayList<Integer>();
    @JsonProperty("isGetSample")
    private boolean isGetSample;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
    @JsonProperty("isMarker")
    private boolean isMarker;
    @JsonProperty("isEpubFormat")
    private boolean isEpubFormat;
    /**
     * This one list mixes every payment method, and both test-user and regular prices. The filters
     * at the end of the class split it.
     */
    @JsonProperty("subListPrices")
    private List<PriceInfo> subListPrices = new ArrayList<PriceInfo>();

    public String getCode() {
        return code;
    }

    public String getHeadCode() {
        return headCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getMagazineCode() {
        return magazineCode;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public String getTitle() {
        return title;
    }

    public String getIssueName() {
        return issueName;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public String getType() {
        return type;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorLink() {
        return authorLink;
    }

    public String getAuthorimage() {
        return authorimage;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherLink() {
        return publisherLink;
    }

    public String getPublisherimage() {
        return publisherimage;
    }

    public String getPrimaryCategoryName() {
        return primaryCategoryName;
    }

    public String getPrimaryCategoryLink() {
        return primaryCategoryLink;
    }

    public String getPrimarycategoryimage() {
        return primarycategoryimage;
    }

    public String getSecondaryCategoryName() {
        return secondaryCategoryName;
    }

    public String getSecondaryCategoryLink() {
        return secondaryCategoryLink;
    }

    public String getSecondarycategoryimage() {
        return secondarycategoryimage;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getISBN() {
        return ISBN;
    }

    public float getPrintListPrice() {
        return printListPrice;
    }

    public String getPrintListPriceCurrency() {
        return printListPriceCurrency;
    }

    public int getBestSellerRank() {
        return bestSellerRank;
    }

    public int getBestSellerPrimaryCateRank() {
        return bestSellerPrimaryCateRank;
    }

    public int getBestSellerSecondaryCateRank() {
        return bestSellerSecondaryCateRank;
    }

    public String getMelnevexSaleDate() {
        return melnevexSaleDate;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getCountry() {
        return country;
    }

    public double getFileSize() {
        return fileSize;
    }

    public String getLanguage() {
        return language;
    }

    public double getInteractiveSize() {
        return interactiveSize;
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

    /**
     * This returns the live list, so changes a caller makes show up in this object.
     */
    public List<Integer> getSublistSupportedMediaInfo() {
        return sublistSupportedMediaInfo;
    }

    public boolean getIsGetSample() {
        return isGetSample;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public boolean isMarker() {
        return isMarker;
    }

    public boolean isEpubFormat() {
        return isEpubFormat;
    }

    /**
     * Scans every ContentType in declaration order and returns the first whose int value equals
     * the stored code. A code that matches none gives NONE.
     */
    public ContentType getContentType() {
        for (ContentType type : ContentType.values()) {
            if (type.getIntValue() == contentType) {
                return type;
            }
        }
        return ContentType.NONE;
    }

    /**
     * This compares the raw code directly, so it does not depend on the lookup in getContentType.
     */
    public boolean isDisney() {
        return contentType == ContentType.DISNEYBOOK.getIntValue();
    }

    /**
     * Prices for all users of the given method, leaving out the test-user prices.
     */
    public List<PriceInfo> getSubListPricesForNonUsertestByMethod(String method) {
        // This builds a new list on each call, keeping the server's order. A null method matches
        // nothing and gives an empty list.
        List<PriceInfo> prices = new ArrayList<PriceInfo>();
        for (PriceInfo price : subListPrices) {
            if (!price.isForUserTest() && method != null && method.equals(price.getMethod())) {
                prices.add(price);
            }
        }
        return prices;
    }

    /**
     * Prices for all users of the "AIS" and "WEB_TH" methods.
     */
    public List<PriceInfo> getSubListPricesForNonUsertest_AIS_WEBTH_Method() {
        // AIS prices come first, then WEB_TH. Both come from fresh lists, so adding to the first
        // one changes no stored data.
        List<PriceInfo> prices = getSubListPricesForNonUsertestByMethod("AIS");
        prices.addAll(getSubListPricesForNonUsertestByMethod("WEB_TH"));
        return prices;
    }

    /**
     * The prices test users see: the test-user prices of every method.
     */
    public List<PriceInfo> getSubListPricesAllMethodForUserTest() {
        // Test-user prices of every method are kept in the server's order, and regular prices are
        // left out.
        List<PriceInfo> prices = new ArrayList<PriceInfo>();
        for (PriceInfo price : subListPrices) {
            if (price.isForUserTest()) {
                prices.add(price);
            }
        }
        return prices;
    }
}
