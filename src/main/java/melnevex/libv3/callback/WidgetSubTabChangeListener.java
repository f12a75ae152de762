package melnevex.libv3.callback;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Sub-tab changes and widget taps of the browse lists. type is the content type of the sub-tab.
 */
public interface WidgetSubTabChangeListener {
    void onSubTabSelected(int tabIndex, int type);

    void onSubTabdeselected(int tabIndex, int type);

    void onWidgetSelected(WidgetInfo widget, int type, int tabIndex, int position);
}
