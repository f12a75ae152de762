package melnevex.libv3.ui.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the list item views. A subclass inflates its layout into this view, finds its children
 * in initViews, and shows one item in bind (bind hands on to bindData unless overridden).
 */
public abstract class BaseItemView<T> extends FrameLayout {

    private boolean topSellerMode = false;

    public BaseItemView(Context context) {
        super(context);
    }

    protected abstract void initViews();

    public void bind(T item) {
        bindData(item);
    }

    public void bindData(T item) {
    }

    /**
     * Top-seller lists show their rows in top-seller mode.
     */
    public void setTopSellerMode(boolean topSellerMode) {
        this.topSellerMode = topSellerMode;
    }

    public boolean isTopSellerMode() {
        return topSellerMode;
    }
}
