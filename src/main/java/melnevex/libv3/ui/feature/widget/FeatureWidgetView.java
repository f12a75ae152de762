/*
 * Binds a widget item into the inherited book feature row, then sets or clears the cover badge.
 * Both setItem and setHideBadge reapply the badge afterwards, so the row always matches the
 * current flag, whichever of the two is called first.
 */
package melnevex.libv3.ui.feature.widget;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.ShopActionListener;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.feature.book.BookFeatureView;

/**
 * A feature row of a widget list (new releases), whose cover carries a "New" badge unless hidden.
 */
public class FeatureWidgetView extends BookFeatureView {

    private boolean hideBadge;

    public FeatureWidgetView(Context context, SpiceManager spiceManager, ShopActionListener callback, int contentType) {
        super(context, spiceManager, callback, contentType);
    }

    public void setItem(WidgetItem item) {
        bind(item);
        // Applied after bind, so a row that is bound again keeps the current badge state.
        showBadge();
    }

    public void setHideBadge(boolean hideBadge) {
        this.hideBadge = hideBadge;
        showBadge();
    }

    private void showBadge() {
        V3BookImageViewCustom cover = (V3BookImageViewCustom) findViewById(ResourceIds.IdRes.iY);
        if (hideBadge) {
            cover.clearBadge();
        } else {
            cover.setBadge("New", 1);
        }
    }
}
