package melnevex.libv3.ui.feature.widget;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.feature.book.WidgetItemModel;

/**
 * A WidgetItemModel for the feature widget rows of the new-release lists.
 */
public class WidgetItem extends WidgetItemModel {

    public WidgetItem(WidgetInfo widget) {
        super(widget, ContentType.NONE.getIntValue());
    }
}
