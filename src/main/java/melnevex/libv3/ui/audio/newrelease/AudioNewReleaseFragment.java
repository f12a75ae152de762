/*
 * Lists new-release audiobooks by pointing AudioListFragment at the "0.newrelease_audio" widget,
 * and stops a playing sample when its tab is deselected.
 */
package melnevex.libv3.ui.audio.newrelease;

import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.base.tabs.ShopCallback;

/**
 * New-release page of the audio tabs.
 */
public class AudioNewReleaseFragment extends AudioListFragment {

    public AudioNewReleaseFragment() {
    }

    public AudioNewReleaseFragment(int contentType, ShopCallback host) {
        super(contentType, host);
    }

    @Override
    protected String getWidgetId() {
        return "0.newrelease_audio";
    }

    public void onTabDeselected() {
        onTabHidden();
    }
}
