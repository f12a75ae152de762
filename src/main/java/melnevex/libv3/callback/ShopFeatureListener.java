package melnevex.libv3.callback;

import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.ui.feature.BannerItem;

/**
 * Feature-screen counterpart of ShopActionListener. It adds share actions (Facebook, Twitter,
 * email, SMS and LINE) on a BannerItem. FragmentFeatureActionHandler implements it and treats each badge argument as a
 * code or link, like the code arguments elsewhere.
 */
public interface ShopFeatureListener {
    void openUrl(String badge);

    void openUrlWithTitle(String type, String title);

    void openUrlWithListener(String type, ActionPopup listener);

    void openUrlWithListenerAndIndex(String type, ActionPopup listener, int index);

    void openBook(BookInfo bookInfo);

    void shareFacebook(BannerItem item);

    void openFeatureWithTitle(BannerItem item, String tag);

    void openFeatureInSublist(BannerItem item, String tag, WidgetInfoServiceV4 parentInfo, int startSection);

    void openNovel(String badge);

    void openUrlAndCallback(String url, ActionPopup listener);

    void openBookDetail(BookInfo bookInfo);

    void shareTwitter(BannerItem item);

    void openComic(BookInfo bookInfo);

    void openMagazine(String badge);

    void shareEmail(BannerItem item);

    void openAudioBook(BookInfo bookInfo);

    void openNewspaper(String badge);

    void shareSms(BannerItem item);

    void openSeries(BookInfo bookInfo);

    void shareLine(BannerItem item);
}
