/*
 * Turns shop-screen actions into navigation for the owning fragment's activity. Widget and
 * titled-URL calls go to ShopLinkHandler together with the widget's mature-content flag. Content
 * opens store an action code in the shared actionType field and then run openItem, which builds a
 * ContentNavigator from that code and the fixed contentType. Navigation events from openItem and
 * openUrlWithListenerAndIndex are forwarded, with a list position, to the ItemActionListener set
 * through setListener.
 */
package melnevex.libv3.callback;

import android.support.v4.app.Fragment;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.analytic.AnalyticsHost;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.utilities.ContentNavigator;
import melnevex.libv3.utilities.ShopLinkHandler;

public class FragmentShopActionHandler implements ShopActionListener {

    private int contentType = -1;
    // action code handed to ContentNavigator
    private int actionType = -1;
    private Fragment fragment;
    private SpiceManager requestManager;
    /**
     * Optional receiver of open and close events; every use checks it for null.
     */
    private ItemActionListener listener;

    public FragmentShopActionHandler(Fragment fragment, SpiceManager requestManager, int contentType) {
        this.fragment = fragment;
        this.requestManager = requestManager;
        this.contentType = contentType;
    }

    /**
     * Open widget
     */
    @Override
    public void openWidget(WidgetInfo widgetInfo, String tag) {
        boolean isFlurry = false;
        // Either FLURRY marker logs an analytics event. The tag is then emptied, and the openLink
        // overload without a tag is used.
        if (tag != null && (tag.contains("BANNER_FLURRY") || tag.contains("BANNER_GROUP_FLURRY"))) {
            isFlurry = true;
            try {
                AnalyticsHost baseFragment = (AnalyticsHost) fragment;
                String id = widgetInfo.getLinkUrl().substring(widgetInfo.getLinkUrl().lastIndexOf("id=") + 3, widgetInfo.getLinkUrl().length());
                baseFragment.getAnalytics().logEvent(widgetInfo.getTitle(), id);
            } catch (Exception ignored) {
            }
            if (tag.equals("BANNER_GROUP_FLURRY")) {
                tag = tag.replace("BANNER_GROUP_FLURRY", "");
            } else {
                tag = "";
            }
        }
        if (widgetInfo.getLinkUrl() != null && !widgetInfo.getLinkUrl().isEmpty()) {
            if (isFlurry) {
                ShopLinkHandler.openLink(widgetInfo.getLinkUrl(), null, 0, fragment.getActivity(), requestManager, contentType, widgetInfo.isMatureContent());
            } else {
                ShopLinkHandler.openLink(widgetInfo.getLinkUrl(), tag, null, 0, fragment.getActivity(), requestManager, contentType, widgetInfo.isMatureContent());
            }
        } else {
            String url = AppConfig.scheme + "://widget/list?id=" + widgetInfo.getId();
            if (isFlurry) {
                ShopLinkHandler.openLink(url, null, 0, fragment.getActivity(), requestManager, contentType, widgetInfo.isMatureContent());
            } else {
                ShopLinkHandler.openLink(url, tag, null, 0, fragment.getActivity(), requestManager, contentType, widgetInfo.isMatureContent());
            }
        }
    }

    @Override
    public void openWidgetInSublist(WidgetInfo widgetInfo, String tag, WidgetInfo parentInfo, int startSection) {
        // Passes the parent's sublist subwidgets and the start section along with the link, so
        // parentInfo must not be null.
        if (widgetInfo.getLinkUrl() != null && !widgetInfo.getLinkUrl().isEmpty()) {
            ShopLinkHandler.openLink(widgetInfo.getLinkUrl(), tag, parentInfo.getSubListSubwidgets(), startSection, fragment.getActivity(), requestManager, contentType, widgetInfo.isMatureContent());
        } else {
            String url = AppConfig.scheme + "://widget/list?id=" + widgetInfo.getId();
            ShopLinkHandler.openLink(url, tag, parentInfo.getSubListSubwidgets(), startSection, fragment.getActivity(), requestManager, contentType, widgetInfo.isMatureContent());
        }
    }

    @Override
    public void openUrlWithTitle(String code, String title) {
        // The title travels as the tag, with no subwidgets, start 0 and the mature flag false.
        ShopLinkHandler.openLink(code, title, null, 0, fragment.getActivity(), requestManager, contentType,false);
    }

    @Override
    public void openUrl(String code) {
        // Only book, novel and Disney-book screens react, with code 0.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            actionType = 0;
            openItem(code);
        }
    }

    @Override
    public void openUrlWithListener(String code, final ActionPopup listener) {
        // Code 3. No navigation listener is attached, so ItemActionListener does not hear about
        // popup opens. Only book screens open a book; other types go through a magazine navigator.
        actionType = 3;
        int start = code.indexOf("?id=");
        String id = code.substring(start + "?id=".length(), code.length());

        if (contentType == ContentType.BOOK.getIntValue()) {
            new ContentNavigator(fragment.getActivity(), ContentType.BOOK.getIntValue(), actionType, requestManager).openBookWithPopup(id);
        } else {
            ContentNavigator contentNavigator = new ContentNavigator(fragment.getActivity(), ContentType.MAGAZINE.getIntValue(), actionType, requestManager);
            if (code.contains("magazine?id=")) {
                contentNavigator.openMagazineLink(id);
            } else {
                contentNavigator.openMagazineWithPopup(id);
            }
        }
    }

    @Override
    public void openUrlWithListenerAndIndex(String code, final ActionPopup listener, final int index) {
        // Like openUrlWithListener, but with code 4 and the at-index opens; the caller's index is
        // forwarded on open and close.
        ContentNavigator contentNavigator = null;
        actionType = 4;
        int start = code.indexOf("?id=");
        String id = code.substring(start + "?id=".length(), code.length());

        if (contentType == ContentType.BOOK.getIntValue()) {
            contentNavigator = new ContentNavigator(fragment.getActivity(), ContentType.BOOK.getIntValue(), actionType, requestManager);
            contentNavigator.openBookAtIndex(id);
        } else {
            contentNavigator = new ContentNavigator(fragment.getActivity(), ContentType.MAGAZINE.getIntValue(), actionType, requestManager);
            if (code.contains("magazine?id=")) {
                contentNavigator.openMagazineLink(id);
            } else {
                contentNavigator.openMagazineAtIndex(id);
            }
        }
        // Set listener
        contentNavigator.setNavigationListener(new ContentNavigator.NavigationListener() {

            @Override
            public void onOpened() {
                // Qualified because the ActionPopup parameter named listener shadows the field.
                if (FragmentShopActionHandler.this.listener != null) {
                    FragmentShopActionHandler.this.listener.onItemOpened(index);
                }
            }

            @Override
            public void onClosed() {
                if (FragmentShopActionHandler.this.listener != null) {
                    FragmentShopActionHandler.this.listener.onItemClosed(index);
                }
            }
        });
    }

    @Override
    public void openUrlAndCallback(String code, final ActionPopup listener) {
        // Uses the action code left by the previous call, or -1 before any call.
        ContentNavigator contentNavigator = new ContentNavigator(fragment.getActivity(), contentType, actionType, requestManager);
        contentNavigator.openUrlWithPopup(code, listener);
    }

    @Override
    public void openNovel(String code) {
        // Unlike openMagazine and openUrl, there is no content-type check here; openItem still
        // decides what opens.
        actionType = 5;
        openItem(code);
    }

    @Override
    public void openMagazine(String code) {
        if (contentType == ContentType.NEWSPAPER.getIntValue() || contentType == ContentType.MAGAZINE.getIntValue()) {
            actionType = 6;
            openItem(code);
        }
    }

    @Override
    public void openNewspaper(String code) {
        // Several methods share codes: 7 here and in openBook, 8 in openPromotion and
        // openBookDetail, 9 in openCategory and openComic, 10 in openCollection and openAudioBook,
        // and 15 in openSearch and openSeries.
        actionType = 7;
        openItem(code);
    }

    @Override
    public void openPromotion(String code) {
        actionType = 8;
        openItem(code);
    }

    @Override
    public void openCategory(String code) {
        actionType = 9;
        openItem(code);
    }

    @Override
    public void openCollection(String code) {
        actionType = 10;
        openItem(code);
    }

    @Override
    public void openSearch(String code) {
        actionType = 15;
        openItem(code);
    }

    @Override
    public void openBook(BookInfo bookInfo) {
        actionType = 7;
        openItem(bookInfo.getCode());
    }

    /**
     * Open Book
     */
    @Override
    public void openBookDetail(BookInfo bookInfo) {
        actionType = 8;
        openItem(bookInfo.getCode());
    }

    /**
     * Open Book Comic
     */
    @Override
    public void openComic(BookInfo bookInfo) {
        actionType = 9;
        openItem(bookInfo.getCode());
    }

    @Override
    public void openAudioBook(BookInfo bookInfo) {
        actionType = 10;
        openItem(bookInfo.getCode());
    }

    @Override
    public void openSeries(BookInfo bookInfo) {
        actionType = 15;
        openItem(bookInfo.getCode());
    }

    @Override
    public void openSkillLane(String code) {
        // Code 13. With a book or magazine content type, this still opens through openBookContent
        // or the magazine calls.
        actionType = 13;
        openItem(code);
    }

    protected void openItem(String code) {
        // Index -1 is what ItemActionListener receives for these opens.
        openItem(code, -1);
    }

    protected void openItem(String code, final int index) {
        // Strips everything through "?id=", so "collection?id=31" becomes "31". A code without the
        // marker is used whole.
        String id = code;
        if (code.contains("?id=")) {
            int start = code.indexOf("?id=");
            id = code.substring(start + "?id=".length(), code.length());
        }
        // Reads actionType at this point, so the caller's code must already be stored.
        ContentNavigator contentNavigator = new ContentNavigator(fragment.getActivity(), contentType, actionType, requestManager);

        // Other content types create the navigator but open nothing; the listener is attached
        // regardless.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            contentNavigator.openBookContent(id);
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            // A code containing "magazine?id=" opens as a magazine link; otherwise it opens as
            // magazine content.
            if (code.contains("magazine?id=")) {
                contentNavigator.openMagazineLink(id);
            } else {
                contentNavigator.openMagazineContent(id);
            }
        }
        // Set listener
        contentNavigator.setNavigationListener(new ContentNavigator.NavigationListener() {

            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onItemOpened(index);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onItemClosed(index);
                }
            }
        });
    }

    /**
     * Null disables forwarding. The field is read when each event fires, so it can be set after an
     * open call.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the list position of an opened or closed item, which is -1 for opens made without a
     * position.
     */
    public interface ItemActionListener {
        void onItemOpened(int index);

        void onItemClosed(int index);
    }
}
