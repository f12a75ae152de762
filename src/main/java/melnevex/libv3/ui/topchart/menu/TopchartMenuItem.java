/*
 * Adapts a TopchartWidgetInfo to the MenuItem2 menu tree. Title, link and widget flag are read
 * straight from the wrapped info. Children are built by wrapping each nested widget info in its
 * own TopchartMenuItem.
 */
package melnevex.libv3.ui.topchart.menu;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.servicev4.shop.topchart.TopchartWidgetInfo;

public class TopchartMenuItem implements MenuItem2 {
    //region Field(s)
    private TopchartWidgetInfo widgetInfo;
    //endregion

    //region Constructor(s)
    public TopchartMenuItem(TopchartWidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
    }
    //endregion

    //region Override Method(s)
    @Override
    public String getTitle() {
        return widgetInfo.getTitle();
    }

    @Override
    public String getLinkUrl() {
        return widgetInfo.getLinkUrl();
    }

    @Override
    public List<MenuItem2> getChildren() {
        // A new list of new wrappers is built on every call, in the same order as the nested
        // widgets, and nothing is cached.
        List<MenuItem2> menuItem2List = new ArrayList<>();
        for (int i = 0; i < widgetInfo.getWidgets().size(); i++) {
            TopchartWidgetInfo childInfo = widgetInfo.getWidgets().get(i);
            menuItem2List.add(new TopchartMenuItem(childInfo));
        }
        return menuItem2List;
    }

    @Override
    public boolean isWidgetsIncluded() {
        return widgetInfo.isWidgetsIncluded();
    }
    //endregion
}
