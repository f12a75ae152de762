package melnevex.libv3.ui.feature.book;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.BannerItem;

/**
 * Maps a v3 WidgetInfo onto BannerItem for BookFeatureView, with the same roles as
 * FeatureBookInfoAdapter: the title carries the link, the badge the item id, the subtitle the
 * cover URL, and getLinkUrl gives the name shown. The style is the content type of the list.
 */
public class WidgetItemModel implements BannerItem {
    private WidgetInfo widget;
    private int style;
    private double rating = 0;

    public WidgetItemModel(WidgetInfo widget, int style) {
        this.widget = widget;
        this.style = style;
    }

    @Override
    public String getTitle() {
        return widget.getLinkUrl();
    }

    @Override
    public void setRating(double rating) {
        this.rating = rating;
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
        return widget.getDescription();
    }

    @Override
    public double getPrice5() {
        return rating;
    }

    @Override
    public String getCoverUrl() {
        return "";
    }

    /**
     * Null, so BookFeatureView clears the highlight.
     */
    @Override
    public String getCategoryName() {
        return null;
    }

    @Override
    public String getBadge() {
        return widget.getId();
    }

    @Override
    public boolean isFree() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return widget.isMatureContent();
    }

    /**
     * v3 widgets carry no price; the row shows the description (the author of a book) instead.
     */
    @Override
    public String getTag() {
        return widget.getDescription() == null ? "" : widget.getDescription();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.getContentTypeFromMagazineIssueType(style);
    }

    @Override
    public Object getPayload() {
        return widget;
    }
}
