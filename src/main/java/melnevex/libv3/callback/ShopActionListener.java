/*
 * Lists the shop actions a screen can trigger: opening URLs (plain, titled, with an ActionPopup,
 * with a list index, or with a popup callback), opening widgets directly or within a parent's
 * sublist, and opening content by code or by BookInfo. FragmentShopActionHandler implements it,
 * turning each call into a ContentNavigator or ShopLinkHandler request.
 */
package melnevex.libv3.callback;

import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;

public interface ShopActionListener {
    void openUrl(String code);

    void openUrlWithTitle(String id, String title);

    void openUrlWithListener(String id, ActionPopup listener);

    void openUrlWithListenerAndIndex(String id, ActionPopup listener, int index);

    void openBook(BookInfo bookInfo);

    void openWidget(WidgetInfo widgetInfo, String title);

    void openWidgetInSublist(WidgetInfo widgetInfo, String tag, WidgetInfo parentInfo, int startSection);

    void openNovel(String code);

    void openUrlAndCallback(String url, ActionPopup listener);

    void openBookDetail(BookInfo bookInfo);

    void openMagazine(String code);

    void openComic(BookInfo bookInfo);

    void openNewspaper(String code);

    void openAudioBook(BookInfo bookInfo);

    void openPromotion(String code);

    void openSeries(BookInfo bookInfo);

    void openCategory(String code);

    void openCollection(String code);

    void openSearch(String code);

    void openSkillLane(String code);
}
