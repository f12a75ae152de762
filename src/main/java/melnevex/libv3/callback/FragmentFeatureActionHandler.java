/*
 * Turns taps on a feature screen into navigation for the owning fragment's activity. Each open
 * method stores an action code in the shared actionType field and then calls openItem, which
 * builds a ContentNavigator from that code and the fixed contentType, so the code must be stored
 * before openItem runs. Banner methods instead pass a link to ShopLinkHandler or UrlRouter, and
 * the share methods go through ShareHelper. Only openItem and openUrlWithListenerAndIndex attach a
 * navigation listener. That listener forwards open and close events, with a list position, to the
 * FeatureItemActionListener given to setListener. The action code is never reset between calls.
 */
package melnevex.libv3.callback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.analytic.AnalyticsHost;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetInfoServiceV4;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.ui.item.source.SkillLaneItem;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.utilities.ContentNavigator;
import melnevex.libv3.utilities.ShareHelper;
import melnevex.libv3.utilities.ShopLinkHandler;
import melnevex.libv3.utilities.UrlRouter;

public class FragmentFeatureActionHandler implements ShopFeatureListener {

    /**
     * Fixed at construction. It decides whether openUrl, openMagazine and openNovel act at all,
     * and which open call openItem makes.
     */
    private int contentType = -1;
    // action code handed to ContentNavigator
    private int actionType = -1;
    private Fragment fragment;
    private SpiceManager requestManager;
    /**
     * Optional receiver of open and close events; every use checks it for null.
     */
    private FeatureItemActionListener listener;

    public FragmentFeatureActionHandler(Fragment fragment, SpiceManager requestManager, int contentType) {
        this.fragment = fragment;
        this.requestManager = requestManager;
        this.contentType = contentType;
    }

    @Override
    public void openFeatureWithTitle(BannerItem item, String tag) {
        // Either FLURRY marker logs an analytics event. The tag is then emptied, and the openLink
        // overload without a tag is used.
        boolean isFlurry = false;
        if (tag != null && (tag.contains("BANNER_FLURRY") || tag.contains("BANNER_GROUP_FLURRY"))) {
            isFlurry = true;
            try {
                AnalyticsHost baseFragment = (AnalyticsHost) fragment;
                String id = item.getTitle().substring(item.getTitle().lastIndexOf("id=") + 3, item.getTitle().length());
                baseFragment.getAnalytics().logEvent(item.getLinkUrl(), id);
            } catch (Exception ignored) {
            }
            if (tag.equals("BANNER_GROUP_FLURRY")) {
                tag = tag.replace("BANNER_GROUP_FLURRY", "");
            } else {
                tag = "";
            }
        }
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            if (isFlurry) {
                ShopLinkHandler.openLink(item.getTitle(), null, 0, fragment.getActivity(), requestManager, contentType, item.isVisible());
            } else {
                ShopLinkHandler.openLink(item.getTitle(), tag, null, 0, fragment.getActivity(), requestManager, contentType, item.isVisible());
            }
        } else {
            String url = AppConfig.scheme + "://widget/list?id=" + item.getBadge();
            if (isFlurry) {
                ShopLinkHandler.openLink(url, null, 0, fragment.getActivity(), requestManager, contentType, item.isVisible());
            } else {
                ShopLinkHandler.openLink(url, tag, null, 0, fragment.getActivity(), requestManager, contentType, item.isVisible());
            }
        }
    }

    /**
     * Hands the title (or the badge-based list link when the title is empty) and tag to UrlRouter
     * with 801, together with the content type and visibility flag.
     */
    @Override
    public void openFeatureInSublist(BannerItem item, String tag, WidgetInfoServiceV4 parentInfo, int startSection) {
        String url;
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            url = item.getTitle();
        } else {
             url = AppConfig.scheme + "://widget/list?id=" + item.getBadge();
        }
        UrlRouter.routeUrl(fragment.getActivity(), UrlRouter.HINT_SKILLLANE,url,tag, contentType, item.isVisible());
    }

    @Override
    public void openUrlWithTitle(String code, String title) {
        // Routes the code as the URL with the title as its tag under the widget skill-lane hint.
        // The visibility flag is always false here.
        UrlRouter.routeUrl(fragment.getActivity(), UrlRouter.HINT_WIDGET_SKILLLANE,code,title, contentType, false);
    }

    @Override
    public void openUrl(String code) {
        // Only book, novel and Disney-book screens react; for any other content type this does
        // nothing.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            actionType = 0;
            openItem(code);
        }
    }

    @Override
    public void openUrlWithListener(String code, final ActionPopup listener) {
        // Code 3. No navigation listener is attached on this path, so FeatureItemActionListener
        // hears nothing.
        actionType = 3;
        // The id is the text after "?id=". In "book?id=7" the marker is at 4, so the id starts at
        // 8 and is "7". Without the marker, indexOf gives -1 and the id starts at offset 3 of the
        // code.
        int start = code.indexOf("?id=");
        String id = code.substring(start + "?id=".length(), code.length());

        // Only book screens open a book. Every other content type, novel included, goes through a
        // magazine navigator, and codes containing "magazine?id=" open as a magazine link instead
        // of a popup.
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
        // Same dispatch as openUrlWithListener, but with code 4 and the at-index opens. Here the
        // navigator's events are forwarded with the caller's index.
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
                // The outer-class qualifier is needed because the ActionPopup parameter named
                // listener shadows the field inside this method.
                if (FragmentFeatureActionHandler.this.listener != null) {
                    FragmentFeatureActionHandler.this.listener.onFeatureItemOpened(index);
                }
            }

            @Override
            public void onClosed() {
                if (FragmentFeatureActionHandler.this.listener != null) {
                    FragmentFeatureActionHandler.this.listener.onFeatureItemClosed(index);
                }
            }
        });
    }

    @Override
    public void openUrlAndCallback(String code, final ActionPopup listener) {
        // Uses whatever action code the previous call left in actionType, or -1 if none has run
        // yet, and hands the popup to the navigator.
        ContentNavigator contentNavigator = new ContentNavigator(fragment.getActivity(), contentType, actionType, requestManager);
        contentNavigator.openUrlWithPopup(code, listener);
    }

    @Override
    public void openNovel(final String code) {
        // Skill-lane screens fetch the course detail and show purchase options instead of opening
        // content. All other content types open the item with code 5.
        if (contentType == ContentType.SKILLLANE.getIntValue()) {
            // Cancelable progress dialog with an empty title. It is dismissed on both success and
            // failure, and a failure shows nothing else.
            final Dialog dialog = ProgressDialog.show(fragment.getActivity(), "", fragment.getString(ResourceIds.StringIds.loading), false, true);
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneDetail(code);
            requestManager.execute(request, new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                @Override
                public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 listResponse) {
                    onDetailLoaded(listResponse);
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    dialog.dismiss();
                }

                public void onDetailLoaded(DetailSkillLaneRequestResultServiceV4 listResponse){
                    // Dismisses the dialog first, then wraps the returned data in a SkillLaneItem
                    // and shows the purchase options in the fragment's child fragment manager.
                    dialog.dismiss();
                    SkillLaneItem item = new SkillLaneItem(listResponse.getData());
                    // Purchase Options
                    PurchaseOptionsLauncher purchaseOptionsLauncher = new PurchaseOptionsLauncher(item, fragment.getActivity(), requestManager) {
                        @Override
                        public void onPurchased() {
                        }
                    };
                    // Show purchase dialog
                    purchaseOptionsLauncher.showPurchaseOptions(fragment.getChildFragmentManager());
                }
            });
        } else {
            actionType = 5;
            openItem(code);
        }
    }

    @Override
    public void openMagazine(String code) {
        // Only newspaper and magazine screens react, using code 6.
        if (contentType == ContentType.NEWSPAPER.getIntValue() || contentType == ContentType.MAGAZINE.getIntValue()) {
            actionType = 6;
            openItem(code);
        }
    }

    /**
     * The share actions each build a ShareHelper from the badge and content type, with an empty
     * second argument. Each one then sends to its own share channel.
     */
    @Override
    public void shareFacebook(BannerItem item) {
        ShareHelper shareHelper = new ShareHelper(fragment.getActivity(), item.getBadge(), "", item.getContentType().getIntValue());
        shareHelper.shareFacebook();
    }

    @Override
    public void shareTwitter(BannerItem item) {
        ShareHelper shareHelper = new ShareHelper(fragment.getActivity(), item.getBadge(), "", item.getContentType().getIntValue());
        shareHelper.shareTwitter();
    }

    @Override
    public void shareEmail(BannerItem item) {
        ShareHelper shareHelper = new ShareHelper(fragment.getActivity(), item.getBadge(), "", item.getContentType().getIntValue());
        shareHelper.shareEmail();
    }

    @Override
    public void shareSms(BannerItem item) {
        ShareHelper shareHelper = new ShareHelper(fragment.getActivity(), item.getBadge(), "", item.getContentType().getIntValue());
        shareHelper.shareSms();
    }

    @Override
    public void shareLine(BannerItem item) {
        ShareHelper shareHelper = new ShareHelper(fragment.getActivity(), item.getBadge(), "", item.getContentType().getIntValue());
        shareHelper.shareLine();
    }

    @Override
    public void openBook(BookInfo bookInfo) {
        // Each BookInfo open stores its own code (7, 8, 9, 10 or 15) and opens by the book's code.
        // What actually opens still depends on contentType, not on the method.
        actionType = 7;
        openItem(bookInfo.getCode());
    }

    @Override
    public void openBookDetail(BookInfo bookInfo) {
        actionType = 8;
        openItem(bookInfo.getCode());
    }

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
    public void openNewspaper(String code) {
        // Code 13 is stored without any content-type check; openItem still picks the open call by
        // contentType.
        actionType = 13;
        openItem(code);
    }

    /**
     * Builds a widget-info request for the id and runs it on the shared SpiceManager; the result
     * reaches the given listener.
     */
    private void requestWidget(String id, RequestListener<WidgetRequestResultServiceV4> dataListener) {
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi().requestWidgetInfo(id);
        requestManager.execute(request, dataListener);
    }


    protected void openItem(String code) {
        // Index -1 is what FeatureItemActionListener receives for items opened without a position.
        openItem(code, -1);
    }

    protected void openItem(String code, final int index) {
        // Everything up to and including "?id=" is dropped: "book?id=55" becomes "55". A bare code
        // such as "123" is used as is.
        String id = code;
        if (code.contains("?id=")) {
            int start = code.indexOf("?id=");
            id = code.substring(start + "?id=".length(), code.length());
        }
        // Built from the current actionType, so callers must store their code before calling.
        ContentNavigator contentNavigator = new ContentNavigator(fragment.getActivity(), contentType, actionType, requestManager);

        // For content types outside the book and magazine groups, no open call is made, though the
        // listener below is still attached.
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            contentNavigator.openBookContent(id);
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            // The check uses the full code, so "magazine?id=9" opens a magazine link for id "9",
            // while "newspaper?id=9" opens magazine content.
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
                    listener.onFeatureItemOpened(index);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onFeatureItemClosed(index);
                }
            }
        });
    }

    /**
     * Null stops forwarding. The field is read when each event fires, so it can be set after an
     * open call.
     */
    public void setListener(FeatureItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the list position of an item whose content opened or closed. The position is -1 for
     * opens made through openItem(code).
     */
    public interface FeatureItemActionListener {
        void onFeatureItemOpened(int index);

        void onFeatureItemClosed(int index);
    }
}
