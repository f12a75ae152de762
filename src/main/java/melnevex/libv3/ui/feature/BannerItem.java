/*
 * Gives a banner entry's display text, image and cover URLs, price, flags, content type and
 * payload; setRating is its only setter.
 */
package melnevex.libv3.ui.feature;

import melnevex.lib.data.type.ContentType;

public interface BannerItem {
    String getTitle();
    void setRating(double rating);
    String getSubtitle();
    String getLinkUrl();
    String getImageUrl();
    String getDescription();
    String getAuthor();
    double getPrice5();
    String getCoverUrl();
    String getCategoryName();
    String getBadge();
    boolean isFree();
    boolean isVisible();
    String getTag();
    ContentType getContentType();
    Object getPayload();
}
