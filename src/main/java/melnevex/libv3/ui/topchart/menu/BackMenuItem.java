/*
 * A fixed leaf menu entry titled Back, with an empty link, an empty immutable child list and no
 * widgets.
 */
package melnevex.libv3.ui.topchart.menu;

import java.util.Collections;
import java.util.List;

public class BackMenuItem implements MenuItem2 {

    @Override
    public String getTitle() {
        return "Back";
    }

    @Override
    public String getLinkUrl() {
        return "";
    }

    @Override
    public List<? extends MenuItem2> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean isWidgetsIncluded() {
        return false;
    }
}
