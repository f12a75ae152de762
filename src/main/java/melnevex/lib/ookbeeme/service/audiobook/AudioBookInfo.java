/*
 * Jackson-bound model of one audiobook catalogue entry. It also acts as a section node, because
 * nested AudioBookInfo items can sit in widgets and are exposed through the ItemListHolder list
 * methods. Most values are read straight from JSON, but several are derived from linkUrl:
 * getLinkId takes its last path segment, getId and getIssueCode parse that segment, getQueryId
 * takes the text after ?id=, and getAudioPath builds an in-app path from it. Price labels come
 * from the attached PriceInfo, and free items or missing or zero prices map to fixed strings.
 */
package melnevex.lib.ookbeeme.service.audiobook;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import melnevex.libv3.service.shop.PriceInfo;
import melnevex.lib.ookbeeme.service.ItemListHolder;
import melnevex.lib.config.AppConfig;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioBookInfo implements Serializable, ItemListHolder<AudioBookInfo> {

	@JsonProperty("id")
	private int id;
	@JsonProperty("name")
	private String name;
	/**
	 * These string fields start as "" so their getters return "" when the JSON omits the key;
	 * Jackson replaces the value when the key is present.
	 */
	@JsonProperty("authorName")
	private String authorName = "";
	@JsonProperty("category")
	private String category = "";
	@JsonProperty("publisher")
	private String publisher = "";
	@JsonProperty("coverUrl")
	private String coverUrl;
	/**
	 * Bound to the JSON key spelled samepleFileUrl, so the wire name must match that spelling
	 * exactly.
	 */
	@JsonProperty("samepleFileUrl")
	private String sampleFileUrl;
	@JsonProperty("format")
	private String format;
	@JsonProperty("language")
	private String language;
	@JsonProperty("isFree")
	private boolean isFree;
    @JsonProperty("isMatureContent")
    private boolean isMatureContent;
	@JsonProperty("saleDate")
	private String saleDate = "";
	@JsonProperty("price")
	private int price;
	@JsonProperty("description")
	private String description = "";
	@JsonProperty("googlePlayProductId")
	private String googlePlayProductId;
	@JsonProperty("appStoreProductId")
	private String appStoreProductId;
	
	@JsonProperty("paysBuyProductId")
	private String paysBuyProductId;

	@JsonProperty("title")
	private String title = "";
	@JsonProperty("total")
	private int total;
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("linkUrl")
	private String linkUrl;
	@JsonProperty("navigationHint")
	private String navigationHint;
	
	@JsonProperty("isHighlighted")
	private boolean isHighlighted;
	@JsonProperty("highlightedText")
	private String highlightedText;
	@JsonProperty("highlightedColor")
	private String highlightedColor;
	
	/**
	 * Nested items of the same type; starts empty so getList and getWidgets return a list, not
	 * null, when the key is absent.
	 */
	@JsonProperty("widgets")
	private List<AudioBookInfo> widgets = new ArrayList<AudioBookInfo>();

	@JsonProperty("iconImageUrl")
	private String iconImageUrl;
	@JsonProperty("orderId")
	private int orderId;
	@JsonProperty("type")
	private int type;
	@JsonProperty("widgetsIncluded")
	private boolean widgetsIncluded;
	@JsonProperty("rank")
	private int rank;

    @JsonProperty("currency")
    private String currency;

	private String googlePrice;
	private double googleMicroPrice;

    public boolean isWidgetsIncluded() {
        return widgetsIncluded;
    }

    public int getType() {
        return type;
    }

    public String getIconImageUrl() {
		return iconImageUrl == null ? "" : iconImageUrl;
	}
	
	public int getOrderId() {
		return orderId;
	}

    public void setMatureContent(boolean matureContent) {
        isMatureContent = matureContent;
    }

    @Override
	public List<AudioBookInfo> getList() {
		return widgets;
	}

	@Override
	public void setList(List<AudioBookInfo> audioBookInfos) {
		// Replaces the list reference, so the caller's list object becomes this item's list.
		widgets = audioBookInfos;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Parsed from the last segment of linkUrl via getLinkId, e.g. ".../audio/42" gives 42; a null
	 * linkUrl (giving "empty") or any non-numeric segment makes parseInt throw
	 * NumberFormatException.
	 */
	public int getId() {
		return Integer.parseInt(getLinkId());
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getName() {
		return name;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthor() {
		return authorName;
	}

	/**
	 * The issue code of an audiobook is its id as text.
	 */
	public String getIssueCode() {
		return String.valueOf(getId());
	}

	public String getCategory() {
		return category;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getSampleFileUrl() {
		return sampleFileUrl;
	}

	public String getFormat() {
		return format;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isFree() {
		return isFree;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public int getPrice2() {
		return price;
	}
	
	/**
	 * Uses the raw int price field, e.g. price 99 and currency "USD" give "99 USD"; a null
	 * currency prints as "null".
	 */
	public String getPriceWithCurrency(){
		String price = ""+getPrice2() + " "+getCurrency();
		return price;
	}
	
	/**
	 * Checks in order: free wins even if a price is set, then a missing PriceInfo or a zero price
	 * gives "N/A"; otherwise the price is formatted to two decimals in the default locale, e.g.
	 * 35.5 and "USD" give "35.50 USD".
	 */
	public String getPriceDisplay(){
		if(isFree()) return "Free";
		else if(getPriceInfo() == null) return "N/A";
		else if(getPriceInfo().getPrice() == 0) return "N/A";
		else{
			String price = String.format("%.2f", getPriceInfo().getPrice()) + " "+getCurrency();
			return price;
		}
	}
	
	/**
	 * Same free and N/A rules as getPriceDisplay, but the priced case returns PriceInfo's own text
	 * instead of formatting a number.
	 */
	public String getPriceText2(){
		if(isFree()) return "Free";
		else if(getPriceInfo() == null) return "N/A";
		else if(getPriceInfo().getPrice() == 0) return "N/A";
		else return getPriceInfo().getPriceText();
	}

	public String getDescription() {
		return description;
	}



	public List<AudioBookInfo> getWidgets() {
		return widgets;
	}

	public int getTotal() {
		return total;
	}

	public String getPaysBuyProductId()	{
		return paysBuyProductId == null ? "" : paysBuyProductId;
	}

		public String getAppStoreProductId()	{
		return	appStoreProductId;
	}

	public String getGooglePlayProductId()	{
		return googlePlayProductId == null ? "" : googlePlayProductId;
	}


	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
	
	/**
	 * A linkUrl already containing "/app/" is returned unchanged; otherwise the value after ?id=
	 * goes into an in-app path, e.g. "audio?id=7" with app code X gives "/app/X/audio/7". A null
	 * linkUrl throws NullPointerException.
	 */
	public String getAudioPath()
	{
		if(getLinkUrl().contains("/app/"))
		{
			return getLinkUrl();
		}
		
		String audioid = getQueryId();
		return "/app/"+AppConfig.appCode+"/audio/"+audioid;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}

	public String getHighlightedText() {
		return highlightedText;
	}

	public String getHighlightedColor() {
		return highlightedColor;
	}

	public String getNavigationHint() {
		return navigationHint;
	}
	/**
	 * Package-private and created non-null, so the price getters find a value unless
	 * setPriceInfo(null) is called.
	 */
	PriceInfo priceInfo = new PriceInfo();
	/**
	 * Starts false; only setActiveSample changes it.
	 */
	private boolean isActiveSample = false;

	public void setActiveSample(boolean isActiveSample) {
		this.isActiveSample = isActiveSample;
	}

	public boolean isActiveSample() {
		return isActiveSample;
	}

	public String getGooglePrice() {
		return googlePrice;
	}

	public void setGooglePrice(String price) {
		this.googlePrice = price;
	}

	public double getGoogleMicroPrice() {
		return googleMicroPrice;
	}

	public void setGoogleMicroPrice(double price) {
		this.googleMicroPrice = price;
	}

	/**
	 * Splits linkUrl on "/" and takes the last piece; split drops trailing empty pieces, so
	 * ".../audio/42/" also gives "42". If linkUrl is null the exception is swallowed and "empty"
	 * is returned.
	 */
	public String getLinkId()
	{
		String linkId = "empty";
		try
		{
			String[] url = linkUrl.split("/");
			linkId = url[url.length - 1];
		}
		catch (Exception e) {
			
		}

		return linkId;
	}
	public PriceInfo getPriceInfo() {
		return	priceInfo;
	}

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    @Override
    public String toString() {
        return "ObAudioBookInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", autherName='" + authorName + '\'' +
                ", category='" + category + '\'' +
                ", publisher='" + publisher + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", samepleFileUrl='" + sampleFileUrl + '\'' +
                ", format='" + format + '\'' +
                ", language='" + language + '\'' +
                ", isFree=" + isFree +
                ", audioSaleDate='" + saleDate + '\'' +
                ", price=" + price +
                ", description='" + description + '\'' +
                ", googlePlayProductId='" + googlePlayProductId + '\'' +
                ", appStoreProductId='" + appStoreProductId + '\'' +
                ", paysbuyProductId='" + paysBuyProductId + '\'' +
                ", title='" + title + '\'' +
                ", total=" + total +
                ", imageUrl='" + imageUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", navigationHint='" + navigationHint + '\'' +
                ", widgets=" + widgets +
                ", iconImageUrl='" + iconImageUrl + '\'' +
                ", orderId=" + orderId +
                ", type=" + type +
                ", widgetsIncluded=" + widgetsIncluded +
                ", googlePrice='" + googlePrice + '\'' +
                ", googleMicroPrice=" + googleMicroPrice +
                ", mPriceInfo=" + priceInfo +
                ", isActiveSample=" + isActiveSample +
                '}';
    }

    public int getRank()
    {
        return rank;
    }

	public String getCurrency() {
		return currency;
	}

    /**
     * Returns everything after the first "?id=" up to the end, e.g. "/audio?id=15" gives "15";
     * linkUrl must be non-null and contain that marker.
     */
    public String getQueryId() {
       String link = getLinkUrl();
       int startIndex = getLinkUrl().indexOf("?id=");
        return link.substring(startIndex + "?id=".length(),getLinkUrl().length());
    }

    public boolean isMatureContent() {
    return isMatureContent;
}
}
