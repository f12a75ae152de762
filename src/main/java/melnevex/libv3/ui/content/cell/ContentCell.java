/*
 * Banner item that also takes a price and rating and exposes a web product id.
 */
package melnevex.libv3.ui.content.cell;

import melnevex.libv3.ui.feature.BannerItem;

public interface ContentCell extends BannerItem {
  void setRating(float rating);

  void setPrice(String price);
  String getWebProductId();
}
