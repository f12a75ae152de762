/*
 * Asks to open a widget either by URL or as an item at an index.
 */
package melnevex.libv3.callback;

import melnevex.libv3.service.shop.WidgetInfo;

public interface WidgetOpenCallback {
    void openWidgetUrl(String url);

    void openWidgetAt(WidgetInfo item, int index);
}
