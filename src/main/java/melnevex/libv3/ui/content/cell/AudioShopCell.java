/*
 * Wraps one shop search result as a selectable audio cell. The constructor copies the product id,
 * which is both the badge and the last segment of the title path. Callers set price and rating
 * later, and read them back through getTag and getDescription. Several getters return a different
 * field of the wrapped info than their names suggest: the subtitle is the info's image URL, the
 * link URL is its title and the image URL is its description. Selection state lives only in this
 * object.
 */
package melnevex.libv3.ui.content.cell;

import android.text.TextUtils;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.servicev4.shop.search.model.OtherPaymentMethodInfo;
import melnevex.libv3.servicev4.shop.search.model.SearchShopWidgetInfo;

public class AudioShopCell implements SelectableCell {

  private final SearchShopWidgetInfo info;
  private boolean selected = false;
  private String price = "";
  // -404 marks a rating that has not been set yet
  private float rating = -404;
  private String productId = "";

  public AudioShopCell(SearchShopWidgetInfo info) {
    this.info = info;
    // Precondition: info must carry a product, because getProduct() is dereferenced without a null
    // check.
    bindProductId(info);
  }

  private void bindProductId(SearchShopWidgetInfo info) {
    productId = info.getProduct().getId();
  }

  @Override
  public String getWebProductId() {
    // Scans the payment methods in list order and returns the product id of the first one whose
    // code is "WEB_TH". It returns "" when none matches or the list is empty.
    for (OtherPaymentMethodInfo paymentMethod : info.getOtherPaymentMethods()) {
      if (paymentMethod.getMethodCode().equals("WEB_TH")) {
        return paymentMethod.getProductId();
      }
    }
    return "";
  }

  @Override
  public void setPrice(String price) {
    this.price = price;
  }

  @Override
  public void setRating(float rating) {
    this.rating = rating;
  }

  @Override
  public String getTitle() {
    // Builds a path rather than display text. For example, app id "x" and product id "42" give
    // "/app/x/audio/42".
    return "/app/".concat(AppConfig.appId).concat("/audio/").concat(getBadge());
  }

  @Override
  public String getSubtitle() {
    return info.getImageUrl();
  }

  @Override
  public String getLinkUrl() {
    return info.getTitle();
  }

  @Override
  public String getImageUrl() {
    return info.getDescription();
  }

  @Override
  public String getDescription() {
    // Reports the rating as text. If no setRating(float) call has happened, the -404 marker gives
    // "0"; after setRating(4.5f) it gives "4.5". The double overload leaves this field unchanged.
    return rating == -404 ? String.valueOf(0) : String.valueOf(rating);
  }

  @Override
  public String getAuthor() {
    return "";
  }

  @Override
  public double getPrice5() {
    return 0;
  }

  @Override
  public void setRating(double rating) {
  }

  @Override
  public String getCoverUrl() {
    return info.getHighlightedText();
  }

  @Override
  public String getCategoryName() {
    return info.getHighlightedColor();
  }

  @Override
  public String getBadge() {
    return productId;
  }

  @Override
  public boolean isFree() {
    // Returns the sample flag, whereas getTag tests info.isFree(), so the two can disagree.
    return info.isGetSample();
  }

  @Override
  public boolean isVisible() {
    return info.isMatureContent();
  }

  @Override
  public String getTag() {
    // Gives "Free" when the info is free. Otherwise it gives the price from setPrice, or "" when
    // the price is still the initial "" or was set to null.
    return info.isFree() ? "Free" : TextUtils.isEmpty(price) ? "" : price;
  }

  @Override
  public ContentType getContentType() {
    return ContentType.AUDIO;
  }

  @Override
  public Object getPayload() {
    return info;
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
