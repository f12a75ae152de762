package melnevex.lib.ui.common;

import android.annotation.SuppressLint;
import android.os.Bundle;

import melnevex.lib.R;
import melnevex.lib.analytic.AnalyticsFragment;

/**
 * Full-screen host dialog showing the fragment createContentFragment makes under a title bar with
 * an optional action button. The style given picks the dialog's window style.
 */
@SuppressLint("ValidFragment")
public abstract class FragmentHostDialog extends melnevex.lib.ui.base.BaseFragment {

    private final int style;

    public FragmentHostDialog(int style, boolean closeable) {
        super(R.color.detailBackground, closeable);
        this.style = style;
    }

    protected abstract AnalyticsFragment createContentFragment();

    protected abstract void trackScreen();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, style);
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreen();
    }

    @Override
    protected AnalyticsFragment getContentFragment() {
        return createContentFragment();
    }

    @Override
    protected void reload() {
    }

    public void setTitle(String title) {
        setTitleText(title);
    }

    public void setActionButtonVisible(boolean visible) {
        setActionVisible(visible);
    }
}
