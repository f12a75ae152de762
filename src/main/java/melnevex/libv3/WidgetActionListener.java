package melnevex.libv3;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Taps on a category widget: a widget with sub-widgets opens them (onCategoryClick), one without
 * opens its items with the sort options (onSortClick); the primary action follows it and the
 * secondary action unfollows it.
 */
public interface WidgetActionListener {
    void onCategoryClick(WidgetInfo widget);

    void onSortClick(WidgetInfo widget);

    void onPrimaryAction(int contentType, WidgetInfo widget, int position);

    void onSecondaryAction(int contentType, WidgetInfo widget, int position);
}
