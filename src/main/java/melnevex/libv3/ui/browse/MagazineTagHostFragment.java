/*
 * Shows a view passed in by the caller inside an inflated host layout, and puts a magazine tag
 * list over it as a fragment. onCreateView inflates the host layout once and adds the content view
 * to its container. showTagFragment swaps a new TagFragment into the tag container, and
 * removeTagFragment takes it out. The tagFragment field is set by the first, cleared by the
 * second, and must be non-null for setTagFragmentEnabled.
 */
package melnevex.libv3.ui.browse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.BrowseSettings;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.WidgetInfo;

public class MagazineTagHostFragment extends Fragment {

    // region Fields
    private View contentView;

    private View rootView;

    private TagFragment tagFragment;
    private melnevex.libv3.BrowseSettings callback;
    private Fragment fragment;
    private LinearLayout container;
    // endregion

    public MagazineTagHostFragment() {
    }

    public MagazineTagHostFragment(View content) {
        if (content != null)
            this.contentView = content;
        else
            contentView = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a content view nothing is inflated, and the method returns whatever rootView
        // already holds, which is null on a first call.
        if (contentView != null) {
            final int layoutResId = ResourceIds.LayoutIds.fragment_magazine_tag_host;
            // Later calls return the cached view, so the content view is added to the container
            // only once.
            if (rootView != null) {
                return rootView;
            }
            rootView = inflater.inflate(layoutResId, container, false);
            attachContent();
        }
        return rootView;
    }

    private void attachContent() {
        container = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.content_container);
        container.addView(contentView);
    }


    public void showTagFragment(List<WidgetInfo> list, WidgetInfo clickedSubWidget, String tag, int position, int pageNumber, int postOrder, BrowseSettings callback, WidgetInfo widget) {

        this.callback = callback;

        // The tag list is always opened with the magazine content type, whatever the caller's
        // widget is.
        tagFragment = new TagFragment(list, clickedSubWidget, tag, ContentType.MAGAZINE.getIntValue(), position, true, callback, postOrder);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(ResourceIds.IdRes.tag_fragment_container, tagFragment, "fragmentmagtag");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Returns true only when a tag fragment was showing. The field is cleared, so a second call
     * returns false.
     */
    public boolean removeTagFragment() {
        if (tagFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(tagFragment);
            ft.commit();
            tagFragment = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Call only between showTagFragment and removeTagFragment, because tagFragment is null at any
     * other time.
     */
    public void setTagFragmentEnabled(boolean enabled) {
        tagFragment.setEnabled(enabled);
    }

}
