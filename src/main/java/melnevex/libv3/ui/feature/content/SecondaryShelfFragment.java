package melnevex.libv3.ui.feature.content;

import melnevex.lib.ui.custom.ContentChangeListener;
import melnevex.libv3.service.shop.WidgetRequestResult;
import melnevex.libv3.verticalhorizontallistview.FeatureListView;

/**
 * The second shelf style of the shop stand: the same shelves with wider cells, two to a row.
 */
public class SecondaryShelfFragment extends ShelfFragment {

    public SecondaryShelfFragment() {
    }

    public SecondaryShelfFragment(int contentType, WidgetRequestResult result, ContentChangeListener changeListener) {
        super(contentType, result, changeListener);
    }

    @Override
    protected FeatureListView createListView(ContentChangeListener changeListener) {
        return new FeatureListView(getActivity(), spiceManager, contentType, changeListener) {
            @Override
            protected int getColumnCount() {
                return 2;
            }
        };
    }
}
