/*
 * Lists top-selling audiobooks by pointing AudioListFragment at the "0.topseller_audio" widget.
 * Both deselect hooks stop a playing sample, and refreshLayout reloads the list from its first
 * page.
 */
package melnevex.libv3.ui.audio.topchart;

import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.base.tabs.ShopCallback;

/**
 * Top-chart page of audiobooks, in the top-chart and the audio tabs.
 */
public class AudioFragment extends AudioListFragment {

    public AudioFragment() {
    }

    public AudioFragment(int contentType, ShopCallback host) {
        super(contentType, host);
    }

    @Override
    protected String getWidgetId() {
        return "0.topseller_audio";
    }

    public void onTabDeselected() {
        onTabHidden();
    }

    public void onDeselected() {
        onTabHidden();
    }

    public void refreshLayout() {
        refresh();
    }
}
