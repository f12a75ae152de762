package melnevex.libv3;

import melnevex.libv3.service.shop.WidgetInfo;

/**
 * Hooks of the browse lists: loading starts and ends, and follow or unfollow taps on a widget,
 * with the list's content type and tab index and the widget's position.
 */
public interface BrowseSettings {
    void onLoadStarted();

    void onLoadFinished();

    void onFollowClicked(int contentType, int tabIndex, WidgetInfo widget, int index);

    void onUnfollowClicked(int contentType, int tabIndex, WidgetInfo widget, int index);
}
