/*
 * Orders WidgetInfoServiceV4 objects ascending by getOrderWidget; for example, order 2 sorts
 * before order 5.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;

public class WidgetInfoServiceV4OrderComparator implements Comparator{

  @Override
  public int compare(Object o1, Object o2) {
    // Both arguments must be WidgetInfoServiceV4, otherwise the cast throws ClassCastException.
    return compareOrder((WidgetInfoServiceV4) o1, (WidgetInfoServiceV4) o2);
  }

  public int compareOrder(WidgetInfoServiceV4 o1, WidgetInfoServiceV4 o2) {
    if (o1.getOrderWidget() == o2.getOrderWidget()) {
      return 0;
    } else if (o1.getOrderWidget() > o2.getOrderWidget()) {
      return 1;
    } else {
      return -1;
    }

  }
}
