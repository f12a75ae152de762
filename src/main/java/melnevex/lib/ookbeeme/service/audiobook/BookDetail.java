/*
 * Holds the full detail of one audiobook as parsed from JSON, with each annotated field bound to
 * the key of the same name and unknown keys ignored. Most getters return the field as is, but some
 * fill gaps: the title and Google Play product id come back as empty strings instead of null, and
 * the author and narrator URL lists are created and padded on first read. Price appears in two
 * forms: the raw price field, shown by getPriceDisplay, and a separate PriceInfo object, which
 * getFormattedPrice and getPriceText3 use after checking the free flag.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.PriceInfo;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown=true)
public class BookDetail implements Serializable {
	@org.codehaus.jackson.annotate.JsonProperty(value="appStoreProductId")
	private String appStoreProductId;

	@org.codehaus.jackson.annotate.JsonProperty(value="rating")
	private float rating;
	
    /**
     * URL fields such as publisherUrl, categoryUrl and subCategoryUrl are plain strings with no
     * checking; null when absent.
     */
    @org.codehaus.jackson.annotate.JsonProperty(value="publisherUrl")
    private String publisherUrl;
    
    @org.codehaus.jackson.annotate.JsonProperty(value="authorUrls")
    private List<String> authorUrls;
    
	@org.codehaus.jackson.annotate.JsonProperty(value="narratorUrls")
    private List<String> narratorUrls;

    @org.codehaus.jackson.annotate.JsonProperty(value="categoryUrl")
    private String categoryUrl;
    
    @org.codehaus.jackson.annotate.JsonProperty(value="subCategoryUrl")
    private String subCategoryUrl;	
    
	/**
	 * Read from the JSON key isMatureContent and returned by isMatureContent().
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="isMatureContent")
	private boolean matureContent;	
	
	/**
	 * Set only by parsing, since there is no setter; getFormattedPrice and getPriceDisplay append
	 * it after the amount.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="currency")
	private String currency;	
	
	@org.codehaus.jackson.annotate.JsonProperty(value="paysBuyProductId")
	private String paysBuyProductId;

	/**
	 * Also returned by getId, so setAudioId changes both.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="audioId")
	private int audioId;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="author")
	private String author;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="category")
	private String category;
	
    @org.codehaus.jackson.annotate.JsonProperty(value="subCategory")
	private String subCategory;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="publisher")
	private String publisher;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="coverUrl")
	private String coverUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="sampleFileUrl")
	private String sampleFileUrl;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="format")
	private String format;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="language")
	private String language;
	
	/**
	 * Read from the JSON key isFree; when true the price-text methods return Free without looking
	 * at any price.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="isFree")
	private boolean free;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="audioSaleDate")
	private String audioSaleDate;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="saleDate")
	private String saleDate;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="publishDate")
	private String publishDate;
	
	/**
	 * Raw price from the JSON key price; only getPrice3 and getPriceDisplay read it, and -1 there
	 * means no price.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="price")
	private float price;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="description")
	private String description;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="chapter")
	private int chapter;
	
	/**
	 * Held as a long, wider than the int duration in AudioBookInfo2.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="duration")
	private long duration;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="linkShareFacebook")
	private String linkShareFacebook;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="narrator")
	private String narrator;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="size")
	private int size;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="title")
	private String title;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="country")
	private String country;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="isbn")
	private String isbn;
	
	@org.codehaus.jackson.annotate.JsonProperty(value="googlePlayProductId")
	private String googlePlayProductId;
	
	/**
	 * Not bound to a JSON key by an annotation on the field; it starts as an empty PriceInfo, so
	 * the null checks in the price-text methods only fire after setPriceInfo(null).
	 */
	private PriceInfo priceInfo = new PriceInfo();
	
	public boolean isMatureContent() {
		return this.matureContent;
	}
	
	// An empty list gets one blank entry so callers always have an element to read
	public List<String> getAuthorUrls() {
		// A missing authorUrls key leaves null, which is swapped for a new list here; the field is
		// changed in place, so the padding happens once and later calls see the same one-entry
		// list.
		if (authorUrls == null) {
			authorUrls = new ArrayList<String>();
		}
		if (authorUrls.size() <= 0) {
			String tempUrl = "";
			authorUrls.add(tempUrl);
		}
		return this.authorUrls;
	}
	
	/**
	 * Same rule as getAuthorUrls for narrator URLs: null becomes a new list and an empty list gets
	 * one empty-string entry, stored back in the field.
	 */
	public List<String> getNarratorUrls() {
		if (narratorUrls == null) {
			narratorUrls = new ArrayList<String>();
		}
		if (narratorUrls.size() <= 0) {
			String tempUrl = "";
			narratorUrls.add(tempUrl);
		}
		return this.narratorUrls;
	}
	
	public String getSubCategoryUrl() {
		return this.subCategoryUrl;
	}
	
    public String getSubCategory() {
		return this.subCategory;
	}
    
    public void setSubCategoryUrl(String subCategoryUrl) {
    	this.subCategoryUrl = subCategoryUrl;
	}

    public String getCategoryUrl() {
		return this.categoryUrl;
	}
    
    public void setCategoryUrl(String categoryUrl) {
    	this.categoryUrl = categoryUrl;
	}
    
    
    public String getPublisherUrl() {
		return this.publisherUrl;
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


	public String getNarrator() {
		return narrator;
	}


	public int getSize() {
		return size;
	}


	/**
	 * Returns an empty string rather than null when no title was parsed.
	 */
	public String getTitle() {
		return title==null?"":title;
	}


	public int getAudioId() {
		return audioId;
	}

	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isFree() {
		return free;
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

	/**
	 * Returns the raw price field, not the PriceInfo price that getFormattedPrice uses.
	 */
	public float getPrice3() {
		return price;
	}
	
	/**
	 * Picks the text in a fixed order: the free flag first, then a null PriceInfo, then a zero
	 * PriceInfo price, each returning early; only a nonzero price reaches the format step.
	 */
	public String getFormattedPrice() {
		if (isFree()) {
			return "Free";
		}
		
		if (getPriceInfo() == null) {
			return "";
		}
		
		if (getPriceInfo().getPrice() == 0.0) {
			return "";
		}
		
		// Two decimals, a space and the currency code: a PriceInfo price of 35.5 with currency USD
		// gives 35.50 USD; String.format uses the default locale, so the decimal mark can differ.
		return String.format("%.02f", getPriceInfo().getPrice()) + " " + getCurrency();
	}

	/**
	 * Same early checks as getFormattedPrice, but the final text comes ready-made from
	 * PriceInfo.getPriceText rather than being built from the currency field.
	 */
	public String getPriceText3() {

		if (isFree()){
			return "Free";
		}
		
		if(getPriceInfo() == null){
			return "";
		}
		
		if(getPriceInfo().getPrice() == 0){
			return "";
		}
		
		return getPriceInfo().getPriceText();
	}
	
	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(PriceInfo priceInfo) {
		this.priceInfo = priceInfo;
	}

	/**
	 * Uses the raw price field: -1 gives N/A, any other value is printed by float string
	 * conversion, so 35 with USD becomes 35.0 USD.
	 */
	public String getPriceDisplay() {
		if (getPrice3() == -1) {
			return "N/A";
		}
		else {
			return getPrice3() + " " + getCurrency();
		}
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

	public void setNarrator(String narrator) {
		this.narrator = narrator;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getCountry() {
		return country;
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
	
	/**
	 * Returns an empty string instead of null when the key was absent.
	 */
	public String getGooglePlayProductId() {
		return googlePlayProductId==null?"":googlePlayProductId;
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

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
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
	 * The fields from here on are read-only after parsing: they have getters but no setters.
	 */
	@org.codehaus.jackson.annotate.JsonProperty(value="releaseDate")
	private String releaseDate;

	@org.codehaus.jackson.annotate.JsonProperty(value="updateDate")
	private String updateDate;

	@org.codehaus.jackson.annotate.JsonProperty(value="fileSize")
	private float fileSize;

	@org.codehaus.jackson.annotate.JsonProperty(value="ratingUnit")
	private String ratingUnit;

	@org.codehaus.jackson.annotate.JsonProperty(value="ratingCount")
	private int ratingCount;

	@org.codehaus.jackson.annotate.JsonProperty(value="creator")
	private String creator;

	@org.codehaus.jackson.annotate.JsonProperty(value="creatorUrl")
	private String creatorUrl;

	@org.codehaus.jackson.annotate.JsonProperty(value="producer")
	private String producer;

	@org.codehaus.jackson.annotate.JsonProperty(value="producerUrl")
	private String producerUrl;

	@org.codehaus.jackson.annotate.JsonProperty(value="categoryUrls")
	private List<String> categoryUrls;

	/**
	 * The audio id, which identifies the audiobook.
	 */
	public int getId() {
		return audioId;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	/**
	 * Size of the audio files in bytes.
	 */
	public float getFileSize() {
		return fileSize;
	}

	public String getRatingUnit() {
		return ratingUnit;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public String getCreator() {
		return creator;
	}

	public String getCreatorUrl() {
		return creatorUrl;
	}

	public String getProducer() {
		return producer;
	}

	public String getProducerUrl() {
		return producerUrl;
	}

	/**
	 * Unlike getAuthorUrls and getNarratorUrls, returns null when the key was absent.
	 */
	public List<String> getCategoryUrls() {
		return categoryUrls;
	}
}
