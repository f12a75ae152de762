/*
 * Menu tree node contract: title, link, child nodes and a widgets flag.
 */
package melnevex.libv3.ui.topchart.menu;

import java.util.List;

public interface MenuItem2 {
    String getTitle();

    String getLinkUrl();

    List<? extends MenuItem2> getChildren();

    boolean isWidgetsIncluded();
}
