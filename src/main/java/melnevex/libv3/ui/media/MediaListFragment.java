package melnevex.libv3.ui.media;

import android.os.Bundle;

import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.ui.wish.WidgetGridFragment;

/**
 * Book or magazine page of the media tabs: the user's saved titles of that type, as a grid.
 */
public class MediaListFragment extends WidgetGridFragment {

    private static final String CONTENT_TYPE_KEY = "CONTENT_TYPE_KEY";

    public MediaListFragment() {
        this(0, null);
    }

    public MediaListFragment(int contentType, ShopCallback host) {
        super(contentType, host);
        // Kept in the arguments too, so a page the system rebuilds lists the same type.
        Bundle args = new Bundle();
        args.putInt(CONTENT_TYPE_KEY, contentType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopCallback = getArguments().getInt(CONTENT_TYPE_KEY);
    }
}
