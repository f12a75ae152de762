/*
 * Wraps a given widget list in an inflated layout and puts a TagFragment into a separate container
 * through the manager that holds this fragment. The single TagFragment reference is the state that
 * the show, remove and enable calls share: show replaces whatever is in the tag container and
 * records the new one, remove takes it out and clears the field, and enabling is passed on only
 * while one is set.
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

/**
 * The book page of the browse tabs: the book widget list, and over it the items of the author or
 * publisher last chosen. The magazine page is MagazineTagHostFragment.
 */
public class BookTagHostFragment extends Fragment {

    private WidgetListFragment contentView;
    private View rootView;
    private TagFragment tagFragment;

    public BookTagHostFragment() {
    }

    public BookTagHostFragment(WidgetListFragment content) {
        this.contentView = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept, because contentView can have only one parent.
        if (contentView != null && rootView == null) {
            // Built once; with no content list the root stays null and the fragment has no view.
            rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_magazine_tag_host, container, false);
            ((LinearLayout) rootView.findViewById(ResourceIds.IdRes.content_container)).addView(contentView);
        }
        return rootView;
    }

    public void showBookTagFragment(List<WidgetInfo> list, WidgetInfo clickedSubWidget, String tag, int position, int pageNumber, int postOrder, BrowseSettings callback, WidgetInfo widget) {
        // The content type is fixed to book here.
        tagFragment = new TagFragment(list, clickedSubWidget, tag, ContentType.BOOK.getIntValue(), position, true, callback, postOrder);
        // Runs in the manager that holds this fragment, not in a child manager.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // replace drops any earlier tag fragment in that container; the tag lets it be found again
        // by name.
        ft.replace(ResourceIds.IdRes.tag_fragment_container, tagFragment, "fragmentbooktag");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * False when no item list was shown.
     */
    public boolean removeBookTagFragment() {
        if (tagFragment == null) {
            return false;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(tagFragment);
        ft.commit();
        // Cleared so a second call returns false instead of removing again.
        tagFragment = null;
        return true;
    }

    public void setBookTagFragmentEnabled(boolean enabled) {
        // A no-op while no item list is shown.
        if (tagFragment != null) {
            tagFragment.setEnabled(enabled);
        }
    }
}
