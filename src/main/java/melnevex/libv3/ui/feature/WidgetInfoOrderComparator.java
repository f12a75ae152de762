/*
 * Orders WidgetInfo objects ascending by getOrderWidget, treating equal order values as equal.
 */
package melnevex.libv3.ui.feature;

import java.util.Comparator;

import melnevex.libv3.service.shop.WidgetInfo;

public class WidgetInfoOrderComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        // Both arguments must be WidgetInfo; any other type throws ClassCastException.
        return compareOrder((WidgetInfo) o1, (WidgetInfo) o2);
    }

    public int compareOrder(WidgetInfo o1, WidgetInfo o2) {
        if (o1.getOrderWidget() == o2.getOrderWidget()) {
            return 0;
        } else if (o1.getOrderWidget() > o2.getOrderWidget()) {
            return 1;
        } else {
            return -1;
        }

    }
}
