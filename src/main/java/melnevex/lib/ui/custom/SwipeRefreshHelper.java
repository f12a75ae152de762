package melnevex.lib.ui.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Wires a SwipeRefreshLayout's pull gesture to a ContentChangeListener and switches the gesture
 * and the spinner on and off.
 */
public class SwipeRefreshHelper {

    private final SwipeRefreshLayout refreshLayout;
    private final ContentChangeListener listener;

    public SwipeRefreshHelper(Context context, SwipeRefreshLayout refreshLayout, ContentChangeListener listener) {
        this.refreshLayout = refreshLayout;
        this.listener = listener;
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefreshHelper.this.listener.onContentChanged();
            }
        });
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Hides the spinner; the pull gesture stays available only when enabled is true.
     */
    public void stopRefreshing(boolean enabled) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(enabled);
    }

    public void finishRefresh(boolean enabled) {
        stopRefreshing(enabled);
    }

    public void setEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
