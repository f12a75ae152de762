package melnevex.libv3.ui.feature.book;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.service.shop.WidgetInfo;

/**
 * A WidgetItemModel of a list whose content type is not known.
 */
public class FeatureWidgetItem extends WidgetItemModel {

    public FeatureWidgetItem(WidgetInfo widget) {
        super(widget, ContentType.NONE.getIntValue());
    }
}
