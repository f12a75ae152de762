/*
 * Holds the full detail record of one catalog product read from JSON, extending CatalogItem with
 * pricing, publication, category, contributor and format data. Several JSON keys that CatalogItem
 * already maps (title, code, narrator, rating, audioId, format flags, maturity, permission level)
 * are mapped again here to fields whose names end in 2. Where this class overrides a getter or
 * setter for one of those keys, it uses the subclass field. The caller sets contentType, which
 * decides whether format support comes from the product's own flags or from its latest issue.
 * toIssue converts the product into a CatalogIssue for download and reading code.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import java.util.List;

import melnevex.libv3.service.shop.PriceInfo;
import melnevex.lib.data.type.ContentType;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogProduct extends CatalogItem {

	@JsonProperty("digitalSizeByteCount")
	private int digitalSizeByteCount;
	@JsonProperty("digitalSizeDisplayText")
	private String digitalSizeDisplayText;
	@JsonProperty("digitalInteractiveSizeByteCount")
	private String digitalInteractiveSizeByteCount;
	@JsonProperty("digitalFormat")
	private String digitalFormat;
	@JsonProperty("permissionLevel")
	private int permissionLevel2;
	@JsonProperty("printListPrice")
	private int printListPrice;
	@JsonProperty("printListPriceCurrency")
	private String printListPriceCurrency;
	@JsonProperty("printListPriceCurrencyDisplayText")
	private String printListPriceCurrencyDisplayText;
	@JsonProperty("isFree")
	private boolean free;
	@JsonProperty("currency")
	private String currency;
	@JsonProperty("paysBuyProductId")
	private String paysBuyProductId;
	/**
	 * Holds the JSON audioId for products; toIssue reads it for audio content.
	 */
	@JsonProperty("audioId")
	private int audioId2;
	@JsonProperty("category")
	private String category;
	@JsonProperty("subCategory")
	private String subCategory;
	@JsonProperty("publisher")
	private String publisher;
	@JsonProperty("coverUrl")
	private String coverUrl;
	@JsonProperty("sampleFileUrl")
	private String sampleFileUrl;
	@JsonProperty("format")
	private String format;
	@JsonProperty("language")
	private String language;
	@JsonProperty("audioSaleDate")
	private String audioSaleDate;
	@JsonProperty("saleDate")
	private String saleDate;
	@JsonProperty("publishDate")
	private String publishDate;
	@JsonProperty("price")
	private float price;
	@JsonProperty("description")
	private String description;
	@JsonProperty("chapter")
	private int chapter;
	@JsonProperty("duration")
	private long duration;
	@JsonProperty("linkShareFacebook")
	private String linkShareFacebook;
	@JsonProperty("narrator")
	private String narrator2;
	@JsonProperty("size")
	private int size;
	@JsonProperty("isbn")
	private String isbn;
	@JsonProperty("googlePlayProductId")
	private String googlePlayProductId;
	@JsonProperty("appStoreProductId")
	private String appStoreProductId;
	@JsonProperty("rating")
	private float rating2;
	@JsonProperty("publisherUrl")
	private String publisherUrl;
	@JsonProperty("authorUrls")
	private List<String> authorUrls;
	@JsonProperty("narratorUrls")
	private List<String> narratorUrls;
	@JsonProperty("categoryUrl")
	private String categoryUrl;
	@JsonProperty("subCategoryUrl")
	private String subCategoryUrl;
	@JsonProperty("authorIds")
	private List<Integer> authorIds;
	@JsonProperty("latestIssueCode")
	private String latestIssueCode;
	@JsonProperty("supportsEpub")
	private boolean supportsEpub2;
	@JsonProperty("supportsGreelane")
	private boolean supportsGreelane2;
	@JsonProperty("supportsPdf")
	private boolean supportsPdf2;
	@JsonProperty("latestIssueSupportsEpub")
	private boolean latestIssueSupportsEpub;
	@JsonProperty("latestIssueSupportsGreelane")
	private boolean latestIssueSupportsGreelane;
	@JsonProperty("latestIssueSupportsPdf")
	private boolean latestIssueSupportsPdf;
	@JsonProperty("isDisney")
	private boolean disney2;
	/**
	 * Not mapped from JSON; the caller sets it with setContentType. While it is null, the format
	 * getters behave as for any non-magazine type and return the product's own supports flags.
	 */
	private ContentType contentType;

	@JsonProperty("paperISBN")
	private String paperISBN;
	@JsonProperty("digitalISBN")
	private String digitalISBN;
	@JsonProperty("languages")
	private String languages;
	@JsonProperty("publisherName")
	private String publisherName;
	@JsonProperty("primaryCategoryName")
	private String primaryCategoryName;
	@JsonProperty("secondaryCategoryName")
	private String secondaryCategoryName;
	@JsonProperty("coverImageUrl")
	private String coverImageUrl;
	@JsonProperty("country")
	private String country;
	@JsonProperty("rank")
	private int rank;
	@JsonProperty("tagline")
	private String tagline = "";
	@JsonProperty("overview")
	private String overview = "";
	@JsonProperty("printListPriceDisplayText")
	private String printListPriceDisplayText;
	@JsonProperty("isMatureContent")
	private boolean matureContent2;
	@JsonProperty("author")
	private String author;
	@JsonProperty("code")
	private String code2;
	@JsonProperty("title")
	private String title2;
	/**
	 * Starts as a fresh PriceInfo rather than null, so the price-text methods reach the PriceInfo
	 * branches unless setPriceInfo stores null.
	 */
	private PriceInfo priceInfo = new PriceInfo();
	@JsonProperty("paperPrintLength")
	private int paperPrintLength;
	@JsonProperty("releaseDate")
	private String releaseDate;
	@JsonProperty("availableDate")
	private String availableDate;
	@JsonProperty("digitalPageCount")
	private int digitalPageCount;

	public CatalogProduct() {

	}

	public CatalogProduct(String audioSampleUrl, boolean isPdf, boolean isEpub,
			String sampleFileUrl) {
		super();
	}

	public String getLatestIssueCode() {
		return latestIssueCode;
	}

	@Override
	public boolean isDisney() {
		return disney2;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public ContentType getContentType() {
		return contentType;
	}

	/**
	 * For a MAGAZINE the answer describes the latest issue, not the product itself. Every other
	 * content type, and a null contentType, uses supportsPdf2. The Greelane and Epub getters below
	 * follow the same rule.
	 */
	@Override
	public boolean isSupportsPdf() {
		return contentType == ContentType.MAGAZINE ? latestIssueSupportsPdf
				: supportsPdf2;
	}

	@Override
	public boolean isSupportsGreelane() {
		return contentType == ContentType.MAGAZINE ? latestIssueSupportsGreelane
				: supportsGreelane2;
	}

	@Override
	public boolean isSupportsEpub() {
		return contentType == ContentType.MAGAZINE ? latestIssueSupportsEpub
				: supportsEpub2;
	}

	@Override
	public boolean isMatureContent() {
		return matureContent2;
	}

	@Override
	public void setMatureContent(boolean isMatureContent) {
		this.matureContent2 = isMatureContent;
	}

	public String getPrintListPriceDisplayText() {
		return printListPriceDisplayText;
	}

	public void setPrintListPriceDisplayText(String printListPriceDisplayText) {
		this.printListPriceDisplayText = printListPriceDisplayText;
	}

	public int getRank() {
		return rank;
	}

	public String getCountry() {
		return country;
	}

	public void setTagline(String tagline) {
		this.tagline = tagline;
	}

	public String getTagline() {
		return tagline;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	/**
	 * Maps a null overview to "" without touching the field. The field also defaults to "" when
	 * the JSON omits the key.
	 */
	public String getOverview() {
		return overview == null ? "" : overview;
	}

	public String getPaperISBN() {
		return paperISBN;
	}

	public String getDigitalISBN() {
		return digitalISBN;
	}

	public String getLanguages() {
		return languages;
	}

	public String getLanguage() {
		return language;
	}

	public String getPublisherName() {
		// Returns the placeholder " - " when no publisher name was received, so this getter never
		// hands null to display code.
		return publisherName == null ? " - " : publisherName;
	}

	public String getPrimaryCategoryName() {
		return primaryCategoryName;
	}

	public String getSecondaryCategoryName() {
		return secondaryCategoryName;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Reads title2, which holds the JSON title for products. Because of this override,
	 * CatalogItem's own title field is not read through a product.
	 */
	@Override
	public String getTitle() {
		return title2;
	}

	public int getPaperPrintLength() {
		return paperPrintLength;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getAvailableDate() {
		return availableDate;
	}

	public int getDigitalPageCount() {
		return digitalPageCount;
	}

	public int getDigitalSizeByteCount() {
		return digitalSizeByteCount;
	}

	public String getDigitalFormat() {
		return digitalFormat;
	}

	/**
	 * Mapped from the same permissionLevel key that CatalogItem uses for its own field. toIssue
	 * copies getPermissionLevel, not this value.
	 */
	public int getPermissionLevel2() {
		return permissionLevel2;
	}

	public int getPrintListPrice() {
		return printListPrice;
	}

	public String getPrintListPriceCurrency() {
		return printListPriceCurrency;
	}

	public String getPrintListPriceCurrencyDisplayText() {
		return printListPriceCurrencyDisplayText;
	}

	public boolean isFree() {
		return free;
	}

	public String getDigitalSizeDisplayText() {
		return digitalSizeDisplayText;
	}

	public List<String> getAuthorUrls() {
		// An empty list gets a single "" added in place, so a caller reading index 0 finds an
		// element. The stored list itself is returned, so the padding persists and later calls see
		// a non-empty list.
		if (authorUrls.size() <= 0) {
			authorUrls.add("");
		}
		return authorUrls;
	}

	public List<String> getNarratorUrls() {
		// Same in-place padding as getAuthorUrls, with one "".
		if (narratorUrls.size() <= 0) {
			narratorUrls.add("");
		}
		return narratorUrls;
	}

	public List<Integer> getAuthorIds() {
		// Pads an empty list in place with a single 0, for the same reason as getAuthorUrls.
		if (authorIds.size() <= 0) {
			authorIds.add(0);
		}
		return authorIds;
	}

	public String getSubCategoryUrl() {
		return subCategoryUrl;
	}

	public String getSubCategory() {
		return subCategory;
	}

	public void setSubCategoryUrl(String subCategoryUrl) {
		this.subCategoryUrl = subCategoryUrl;
	}

	public String getCategoryUrl() {
		return categoryUrl;
	}

	public void setCategoryUrl(String categoryUrl) {
		this.categoryUrl = categoryUrl;
	}

	public String getPublisherUrl() {
		return publisherUrl;
	}

	public void setPublisherUrl(String publisherUrl) {
		this.publisherUrl = publisherUrl;
	}

	public int getChapter() {
		return chapter;
	}

	public long getDuration() {
		return duration;
	}

	public String getLinkShareFacebook() {
		return linkShareFacebook;
	}

	@Override
	public String getNarrator() {
		return narrator2;
	}

	public int getSize() {
		return size;
	}

	public int getAudioId2() {
		return audioId2;
	}

	public void setAudioId2(int audioId2) {
		this.audioId2 = audioId2;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getSampleFileUrl() {
		return sampleFileUrl;
	}

	public void setSampleFileUrl(String sampleFileUrl) {
		this.sampleFileUrl = sampleFileUrl;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public String getAudioSaleDate() {
		return audioSaleDate;
	}

	public void setAudioSaleDate(String audioSaleDate) {
		this.audioSaleDate = audioSaleDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public float getPrice() {
		return price;
	}

	/**
	 * Chooses the text in order: "Free" when isFree, then "" when there is no PriceInfo or its
	 * price is 0, otherwise the PriceInfo price with two decimals plus the currency. For example,
	 * a price of 2.5 with currency "USD" gives "2.50 USD", using the default locale's decimal
	 * mark. The float price field is not used here.
	 */
	public String getFormattedPrice() {
		if (isFree()) {
			return "Free";
		} else if (getPriceInfo() == null) {
			return "";
		} else if (getPriceInfo().getPrice() == 0) {
			return "";
		} else {
			return String.format("%.02f", getPriceInfo().getPrice()) + " " + getCurrency();
		}
	}

	/**
	 * Follows the same branches as getFormattedPrice, but lets PriceInfo build the final text
	 * instead of formatting it here.
	 */
	public String getPriceText() {
		if (isFree()) {
			return "Free";
		} else if (getPriceInfo() == null) {
			return "";
		} else if (getPriceInfo().getPrice() == 0) {
			return "";
		} else {
			return getPriceInfo().getPriceText();
		}
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(PriceInfo priceInfo) {
		this.priceInfo = priceInfo;
	}

	/**
	 * Uses the float price field, not PriceInfo. Exactly -1 yields "N/A", and any other value is
	 * joined with the currency, so 3.0 with "USD" gives "3.0 USD".
	 */
	public String getPriceWithCurrency() {
		return getPrice() == -1 ? "N/A" : getPrice() + " " + getCurrency();
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setLinkShareFacebook(String linkShareFacebook) {
		this.linkShareFacebook = linkShareFacebook;
	}

	@Override
	public void setNarrator(String narrator) {
		this.narrator2 = narrator;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void setTitle(String title) {
		this.title2 = title;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getGooglePlayProductId() {
		// Maps a missing store product id to "", leaving the field itself null.
		return googlePlayProductId == null ? "" : googlePlayProductId;
	}

	public void setGooglePlayProductId(String googlePlayProductId) {
		this.googlePlayProductId = googlePlayProductId;
	}

	public String getAppStoreProductId() {
		return appStoreProductId;
	}

	public void setAppStoreProductId(String appStoreProductId) {
		this.appStoreProductId = appStoreProductId;
	}

	public float getRating2() {
		return rating2;
	}

	/**
	 * Overloads CatalogItem.setRating(double) rather than overriding it. A float argument resolves
	 * here and writes rating2, while a double argument writes CatalogItem's rating, which
	 * getRating still returns.
	 */
	public void setRating(float rating) {
		this.rating2 = rating;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPaysBuyProductId() {
		return paysBuyProductId;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}

	/**
	 * Builds a CatalogIssue from this product. For MAGAZINE and NEWSPAPER the subtitle becomes
	 * both the issue name and the magazine code; for other types the author is used. The format
	 * flags go through the contentType-aware getters, so the contentType stored on this product,
	 * not the type argument, decides whether latest-issue flags are copied.
	 */
	public CatalogIssue toIssue(ContentType type) {
		CatalogIssue issue = new CatalogIssue();
		String issueName;
		if (type == ContentType.MAGAZINE || type == ContentType.NEWSPAPER) {
			issueName = getSubtitle();
		} else {
			issueName = author;
		}
		// getCode reads CatalogItem's code, with its audio-id fallback, not code2.
		issue.setCode(getCode());
		// Takes coverUrl, not coverImageUrl, as the issue's cover.
		issue.setCoverImageUrl(coverUrl);
		issue.setTitle(getTitle());
		issue.setMagazineCode(issueName);
		issue.setMagazineName(getTitle());
		issue.setIssueName(issueName);
		issue.setPermissionLevel(getPermissionLevel());
		issue.setSupportsEpub(isSupportsEpub());
		issue.setSupportsGreelane(isSupportsGreelane());
		issue.setSupportsPdf(isSupportsPdf());
		// For AUDIO the code is replaced by audioId2 as text (for example 57 gives "57"), and the
		// sale date stands in for the available date. Other types keep getCode() and the
		// availableDate field.
		if (type == ContentType.AUDIO) {
			issue.setCode("" + audioId2);
			issue.setAudioId(audioId2);
			issue.setAvailableDate(getSaleDate());
		} else {
			issue.setAvailableDate(getAvailableDate());
		}
		return issue;
	}
}
