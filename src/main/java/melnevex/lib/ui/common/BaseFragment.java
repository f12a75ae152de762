/*
 * Adapts the base host dialog for subclasses that give an analytics content fragment, a title and
 * a loader. The screen name is the title, and a reload runs onLoadData. The close button's
 * visibility and click listener are kept in fields. They are applied to the view in onViewCreated
 * and again from each setter, so setters called before the view exists still take effect once it
 * is made.
 */
package melnevex.lib.ui.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import melnevex.lib.R;
import melnevex.lib.analytic.AnalyticsFragment;

/**
 * Host dialog whose close button can be hidden and given its own click action in place of
 * closing.
 */
@SuppressLint("ValidFragment")
public abstract class BaseFragment extends melnevex.lib.ui.base.BaseFragment {

    private boolean closeable;
    private View.OnClickListener closeClickListener;

    public BaseFragment(int headerColorRes, boolean closeable) {
        super(headerColorRes, closeable);
        this.closeable = closeable;
    }

    protected abstract AnalyticsFragment getAnalyticsFragment();

    protected abstract void onLoadData();

    protected abstract String getTitle();

    @Override
    protected AnalyticsFragment getContentFragment() {
        return getAnalyticsFragment();
    }

    @Override
    protected String getScreenName() {
        return getTitle();
    }

    @Override
    protected void reload() {
        onLoadData();
    }

    public void setHeader(String header) {
        setTitleText(header);
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
        updateCloseButton(getView());
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
        updateCloseButton(getView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateCloseButton(view);
    }

    /**
     * Does nothing while there is no view; onViewCreated applies the stored state later. A null
     * listener sets nothing, so the button keeps whatever listener it already had.
     */
    private void updateCloseButton(View view) {
        if (view == null) {
            return;
        }
        // The view must contain R.id.host_close; without it findViewById gives null and the next
        // line throws.
        View closeButton = view.findViewById(R.id.host_close);
        closeButton.setVisibility(closeable ? View.VISIBLE : View.GONE);
        if (closeClickListener != null) {
            closeButton.setOnClickListener(closeClickListener);
        }
    }
}
