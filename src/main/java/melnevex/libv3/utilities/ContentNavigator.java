package melnevex.libv3.utilities;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.arasthel.asyncjob.AsyncJob;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.cart.CartManager;
import melnevex.lib.ookbeeme.service.cart.CartRequests;
import melnevex.lib.ui.custom.popup.ActionPopup;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.servicev4.purchase.PurchaseOptionsServiceManager;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.item.purchase.PurchaseItem;
import melnevex.libv3.ui.item.source.BookItem;
import melnevex.libv3.ui.item.source.ContentItem;
import melnevex.libv3.ui.purchase.PurchaseFlow;

/**
 * Opens one shop item by its id or link: books, novels and Disney books as a book detail, magazines
 * and newspapers as an issue (or, through openMagazineLink, as the title's detail), audiobooks
 * through their audio widget. The action code tells where the open came from; it is sent as the
 * audio detail's source tag. Cart and click tracking go through CartManager's cart requests.
 */
public class ContentNavigator {

    private FragmentActivity activity;
    private int contentType;
    private int actionType = -1;
    private SpiceManager spiceManager;
    private NavigationListener listener;
    private ActionPopup popup;

    public ContentNavigator(FragmentActivity activity, int contentType, int actionType, SpiceManager spiceManager) {
        this.activity = activity;
        this.contentType = contentType;
        this.actionType = actionType;
        this.spiceManager = spiceManager;
    }

    public ContentNavigator(FragmentActivity activity, int contentType) {
        this(activity, contentType, -1, AppConfigHolder.getInstance().getServices().getSpiceManager());
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void openBookContent(String id) {
        openLink(AppConfig.scheme + "://shop/book?id=" + id);
    }

    public void openBookWithPopup(String id) {
        openBookContent(id);
    }

    public void openBookAtIndex(String id) {
        openBookContent(id);
    }

    public void openMagazineContent(String id) {
        openLink(AppConfig.scheme + "://shop/magazine/issue?id=" + id);
    }

    public void openMagazineWithPopup(String id) {
        openMagazineContent(id);
    }

    public void openMagazineAtIndex(String id) {
        openMagazineContent(id);
    }

    /**
     * A magazine?id= link names the magazine title, not an issue.
     */
    public void openMagazineLink(String id) {
        openLink(AppConfig.scheme + "://shop/magazine?id=" + id);
    }

    /**
     * Opens a link of this navigator's content type; audiobook links open their audio widget.
     */
    public void open(String linkUrl) {
        if (linkUrl == null || linkUrl.isEmpty()) {
            return;
        }
        // audio cells link by path ("/app/{app}/audio/{id}"), without a scheme
        if (contentType == ContentType.AUDIO.getIntValue() || (!linkUrl.contains("://") && linkUrl.contains("/audio/"))) {
            closePopup();
            new ShopLinkHandler(activity, spiceManager).openAudioWidgetById(parseId(linkUrl), String.valueOf(actionType));
            notifyOpened();
        } else {
            openLink(linkUrl);
        }
    }

    /**
     * The popup that was open when the item was chosen; it is closed when the item opens.
     */
    public void attachPopup(String code, ActionPopup popup) {
        this.popup = popup;
    }

    /**
     * Opens the item of code (an id or a link) and closes the popup it was chosen from.
     */
    public void openUrlWithPopup(String code, ActionPopup popup) {
        attachPopup(code, popup);
        if (code.contains("://")) {
            open(code);
        } else if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
            openMagazineContent(code);
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            open(AppConfig.scheme + "://shop/audio?id=" + code);
        } else {
            openBookContent(code);
        }
    }

    /**
     * A hashtag link searches the shop of this content type for its tag.
     */
    public void openHashTag(String url) {
        String tag = parseId(url);
        if (tag.startsWith("#")) {
            tag = tag.substring(1);
        }
        ShopStateHolder.getInstance().getCallback().search(contentType, tag, "#" + tag, null);
    }

    /**
     * Reports the click on an item link to the cart tracker.
     */
    public void trackClick(String url) {
        CartRequests requests = CartManager.getInstance().getCartRequests();
        if (requests != null && spiceManager != null) {
            spiceManager.execute(requests.buildItemUrl(parseId(url), url, CartManager.getInstance().getUserId()), new RequestListener<Object>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(Object o) {
                }
            });
        }
    }

    /**
     * Puts the books into the drawer's cart and reports them to the cart tracker.
     */
    public void addBooksToCart(List<BookInfo> books) {
        String[] codes = new String[books.size()];
        for (int i = 0; i < books.size(); i++) {
            codes[i] = books.get(i).getCode();
            addItem(new BookItem(books.get(i), ContentType.getContentTypeFromMagazineIssueType(contentType)));
        }
        addToCart(codes);
    }

    /**
     * Puts the item in the cart the drawer's cart entry shows, through its first purchase option
     * that goes to a cart payment channel; the listener is told once the cart holds it.
     */
    public void addItem(final ContentItem item) {
        new PurchaseOptionsServiceManager.Builder(activity, spiceManager, item).build().requestPurchaseOptions(new AsyncJob.AsyncResultAction<List<PurchaseItem>>() {
            @Override
            public void onResult(List<PurchaseItem> options) {
                PurchaseItem option = null;
                for (int i = 0; options != null && i < options.size() && option == null; i++) {
                    PurchaseItem.PriceItemType type = options.get(i).getPriceItemType();
                    if (type == PurchaseItem.PriceItemType.OTHERS && !"FREE".equalsIgnoreCase(options.get(i).getPurchaseMethod())
                            && !"".equals(options.get(i).getPurchaseMethod())) {
                        option = options.get(i);
                    }
                }
                if (option == null) {
                    return;
                }
                final int cartSize = PaymentFragment.PaymentCart.getItems().size();
                new PurchaseFlow(activity, AppConfigHolder.getInstance().getServices().getSpiceManager(), contentType, item) {
                    @Override
                    public void onAlreadyPurchased() {
                    }

                    @Override
                    public void onPurchaseFinished() {
                        if (listener != null && PaymentFragment.PaymentCart.getItems().size() > cartSize) {
                            listener.onItemAdded();
                        }
                    }

                    @Override
                    public void onPurchaseFailed() {
                    }
                }.purchase(option);
            }
        });
    }

    /**
     * Takes the item of this navigator's content type out of the drawer's cart. The listener is
     * told on the next main-loop turn (callers set it after this call).
     */
    public void removeItem(int itemId) {
        for (String channel : new ArrayList<String>(PaymentFragment.PaymentCart.getGroupKeys())) {
            List<PaymentFragment.PaymentItem> group = PaymentFragment.PaymentCart.getItemsByChannel(channel);
            for (int i = group.size() - 1; i >= 0; i--) {
                if (group.get(i).getType() == contentType && String.valueOf(itemId).equals(group.get(i).getContentId())) {
                    PaymentFragment.PaymentCart.removeItem(i, channel);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onItemRemoved();
                }
            }
        });
    }

    private void addToCart(String[] codes) {
        CartRequests requests = CartManager.getInstance().getCartRequests();
        if (requests == null || spiceManager == null || codes.length == 0) {
            return;
        }
        spiceManager.execute(requests.addToCart(codes, CartManager.getInstance().getUserId()), new RequestListener<Object>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object o) {
                if (listener != null) {
                    listener.onItemAdded();
                }
            }
        });
    }

    private void openLink(String url) {
        closePopup();
        ShopLinkHandler.openLink(url, null, 0, activity, spiceManager, contentType, false);
        notifyOpened();
    }

    private void closePopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void notifyOpened() {
        if (listener != null) {
            listener.onOpened();
        }
    }

    // The text after the last id= (or after the last slash when there is none)
    private static String parseId(String url) {
        int index = url.lastIndexOf("id=");
        if (index >= 0) {
            return url.substring(index + "id=".length());
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Every method does nothing unless overridden.
     */
    public static abstract class NavigationListener {
        public void onOpened() {
        }

        public void onClosed() {
        }

        public void onItemAdded() {
        }

        public void onItemRemoved() {
        }
    }
}
