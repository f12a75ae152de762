package melnevex.libv3.ui.audio.featured;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.audio.list.AudioListFragment;
import melnevex.libv3.ui.base.tabs.ShopCallback;

/**
 * Featured page of the audio tabs: the audiobooks of the featured audio widget.
 */
public class FeaturedFragment extends AudioListFragment {

    public FeaturedFragment() {
    }

    public FeaturedFragment(ShopCallback host) {
        super(ContentType.AUDIO.getIntValue(), host);
    }

    @Override
    protected String getWidgetId() {
        return "0.feature_audio";
    }

    public void onTabDeselected() {
        onTabHidden();
    }
}
