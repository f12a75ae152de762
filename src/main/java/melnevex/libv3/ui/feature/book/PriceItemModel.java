package melnevex.libv3.ui.feature.book;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.content.cell.ContentCell;

/**
 * Maps a v4 widget onto a price cell, with the same roles as FeatureBookInfoAdapter: the title
 * carries the link, the subtitle the image URL, getLinkUrl the name shown, the badge the product
 * id, getCoverUrl the highlight text and getCategoryName its colour. The price and rating arrive
 * later from the price lookup.
 */
public class PriceItemModel implements ContentCell {
    private WidgetInfoServiceV4 widget;
    private ContentType contentType;
    private String price = "";
    private double rating = 0;

    public PriceItemModel(WidgetInfoServiceV4 widget, int contentType) {
        this.widget = widget;
        this.contentType = ContentType.getContentTypeFromMagazineIssueType(contentType);
    }

    @Override
    public String getTitle() {
        return widget.getLinkUrl();
    }

    @Override
    public String getSubtitle() {
        return widget.getImageUrl();
    }

    @Override
    public String getLinkUrl() {
        return widget.getTitle();
    }

    @Override
    public String getImageUrl() {
        return widget.getImageUrl();
    }

    @Override
    public String getDescription() {
        return widget.getDescription();
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public double getPrice5() {
        return rating;
    }

    @Override
    public void setRating(double rating) {
        this.rating = rating;
    }

    @Override
    public void setRating(float rating) {
        this.rating = rating;
    }

    @Override
    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The highlight text, only for highlighted widgets.
     */
    @Override
    public String getCoverUrl() {
        return "true".equalsIgnoreCase(widget.getIsHighlighted()) ? widget.getHighlightedText() : "";
    }

    @Override
    public String getCategoryName() {
        return widget.getHighlightedColor();
    }

    /**
     * The product id, or the widget id for a widget without a product.
     */
    @Override
    public String getBadge() {
        return widget.getProduct() != null ? widget.getProduct().getId() : widget.getId();
    }

    @Override
    public boolean isFree() {
        return widget.isFree();
    }

    @Override
    public boolean isVisible() {
        return widget.isMatureContent();
    }

    /**
     * Free wins over the price.
     */
    @Override
    public String getTag() {
        return widget.isFree() ? "Free" : price;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public Object getPayload() {
        return widget;
    }

    /**
     * The product id of the first WEB_TH payment method, or an empty string when none matches.
     */
    @Override
    public String getWebProductId() {
        if (widget.getOtherPaymentMethod() != null) {
            for (OtherPaymentMethodInfo paymentMethod : widget.getOtherPaymentMethod()) {
                if ("WEB_TH".equals(paymentMethod.getMethodCode())) {
                    return paymentMethod.getProductId();
                }
            }
        }
        return "";
    }
}
