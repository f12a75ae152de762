package melnevex.libv3.ui.media;

import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.wish.WidgetGridFragment;

/**
 * Book or magazine page of the media tabs: the user's saved titles of that type, as a grid.
 */
public class MediaListFragment extends WidgetGridFragment {

    public MediaListFragment(int contentType, ShopCallback host) {
        super(contentType, host);
    }
}
