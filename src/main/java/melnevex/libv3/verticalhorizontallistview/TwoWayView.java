/*
 * Extends the platform Gallery to report its own scroll events. onScroll and onFling first let
 * Gallery move the items. Then they pass a touch-scroll or fling state, followed by the current
 * visible range, to the listener set through setOnScrollListener. With no listener set, the
 * overrides only defer to Gallery.
 */
package melnevex.libv3.verticalhorizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Horizontal strip of adapter items that scroll sideways, with item clicks as in any AdapterView
 * and a scroll listener told the visible range while the strip is dragged or flung.
 */
public class TwoWayView extends Gallery {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(TwoWayView view, int scrollState);

        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnScrollListener scrollListener;

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemAdapter(ItemListAdapter adapter) {
        setAdapter(adapter);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // super runs first, so the range sent to the listener already reflects this scroll step.
        boolean handled = super.onScroll(e1, e2, distanceX, distanceY);
        notifyScroll(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        return handled;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The fling state is reported once, when the fling starts, not for each frame of its
        // motion.
        boolean handled = super.onFling(e1, e2, velocityX, velocityY);
        notifyScroll(OnScrollListener.SCROLL_STATE_FLING);
        return handled;
    }

    private void notifyScroll(int state) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, state);
            // getChildCount counts the item views now attached and serves as the visible count.
            // getCount is the adapter's total.
            scrollListener.onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }
}
