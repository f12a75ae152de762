package melnevex.libv3.utilities;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import melnevex.libv3.ui.base.fragments.ShopStateHolder;

/**
 * Handles links whose host is "navigate": the path names the shop section to open, e.g.
 * <scheme>://navigate/promotion?title=Deals opens the promotion section titled Deals.
 */
public final class NavigateLinkHandler {

    private NavigateLinkHandler() {
    }

    public static void open(String url, FragmentActivity activity) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) {
            return;
        }
        String section = path.startsWith("/") ? path.substring(1) : path;
        if (section.isEmpty() || ShopStateHolder.getInstance().getCallback() == null) {
            return;
        }
        String title = uri.getQueryParameter("title");
        ShopStateHolder.getInstance().getCallback().openSection(section, title == null ? section : title);
    }
}
