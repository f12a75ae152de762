/*
 * Lazily created singleton that holds two ShopCallback references, callback and navigator, which
 * other code sets and reads through its accessors.
 */
package melnevex.libv3.ui.base.fragments;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.tabs.ShopCallback;

public class ShopStateHolder {
    private static ShopStateHolder instance = null;
    private WidgetInfo widgetInfo = null;
    /**
     * Null until setCallback runs, so users of getCallback, such as the restore flow, need it set
     * first.
     */
    private ShopCallback callback;
    private ShopCallback navigator;
    private List<GetUserFollowInfo> followList = new ArrayList<>();

    private ShopStateHolder() {

    }

    public static ShopStateHolder getInstance() {
        // The instance is created on the first getInstance call and kept in the static field after
        // that.
        if (instance == null) {
            instance = new ShopStateHolder();
        }
        return instance;
    }

    public void setCallback(ShopCallback callback) {
        this.callback = callback;
    }

    public ShopCallback getCallback() {
        return callback;
    }

    public void setNavigator(ShopCallback navigator) {
        this.navigator = navigator;
    }

    public ShopCallback getNavigator() {
        return navigator;
    }
}
