/*
 * A ranked top-seller row that takes a WidgetItem. setItem only forwards the item to bind; the
 * rank shown still comes from setPosition.
 */
package melnevex.libv3.ui.topseller.book;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import melnevex.libv3.callback.ShopActionListener;
import melnevex.libv3.ui.feature.widget.WidgetItem;

/**
 * A ranked row of a widget list (new releases).
 */
public class TopSellerBookWidgetView extends TopSellerBookView {

    public TopSellerBookWidgetView(Context context, SpiceManager spiceManager, ShopActionListener callback, int contentType) {
        super(context, spiceManager, callback, contentType);
    }

    public void setItem(WidgetItem item) {
        bind(item);
    }
}
