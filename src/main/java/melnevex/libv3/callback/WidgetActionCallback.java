/*
 * Reports widget range selection and clearing by widget and category id, and picking a widget with
 * a start index.
 */
package melnevex.libv3.callback;

import melnevex.libv3.service.shop.WidgetInfo;

public interface WidgetActionCallback {
    void onWidgetRangeSelected(int widgetId, int categoryId);

    void onWidgetSelected(WidgetInfo widgetInfo, int widgetId, int categoryId, int startIndex);

    void onWidgetRangeCleared(int widgetId, int categoryId);
}
