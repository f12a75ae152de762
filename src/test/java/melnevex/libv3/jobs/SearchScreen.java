/*
 * Helpers that drive the search screen and read its results. search reaches SearchFragment through
 * a book page, then sets the spinner, the keyword and the button in that order, waiting between
 * steps. cell lays a list out and picks a visible child. shown binds every adapter position of the
 * newest ContentListFragment, so cells that are not laid out count too. menu opens a cell's popup
 * and finds its entry among the window manager's views.
 */
package melnevex.libv3.jobs;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.search.ContentListFragment;
import melnevex.libv3.ui.search.SearchFragment;
import melnevex.libv3.utilities.ShopLinkHandler;

/** The search screen and its result cells, for the search and sample job tests. */
final class SearchScreen {

    private SearchScreen() {
    }

    /**
     * Collects each TextView's text under the root, in the order Shop.findAll returns them.
     */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView view : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            out.add(view.getText().toString());
        }
        return out;
    }

    /** Searches from the search button in a book page's header. */
    static View search(FragmentTabs tabs, int contentType, String keyword) {
        // Same route as the book-page search elsewhere: open the page, close it through host_close
        // to reach SearchFragment, then choose a type before typing and clicking.
        ShopLinkHandler.openLink("melnevex://shop/book/detail?id=bk-1003", "", null, 0, tabs, tabs.getSpiceManager(), 0, false);
        Shop.settle(2500);
        Shop.fragment(tabs, ShopLinkHandler.DetailDialog.class).getView().findViewById(R.id.host_close).performClick();
        Shop.settle(500);
        View root = Shop.fragment(tabs, SearchFragment.class).getView();
        ((Spinner) root.findViewById(R.id.wE)).setSelection(contentType);
        Shop.settle(200);
        ((AutoCompleteTextView) root.findViewById(R.id.gy)).setText(keyword);
        root.findViewById(R.id.kv).performClick();
        Shop.settle(3000);
        return root;
    }

    /** The cell of a list that shows the title, laid out as on a tall screen. */
    static View cell(View root, String title) {
        RecyclerView list = Shop.find(root, RecyclerView.class);
        // Only laid-out children are searched, so a 4000-pixel height makes enough cells exist. A
        // title below that height is not found, and the failure lists the texts that were there.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no " + title + " in " + texts(list));
    }

    static View results(FragmentTabs tabs) {
        return Shop.fragment(tabs, ContentListFragment.class).getView();
    }

    /** The texts of every result cell of the newest result list, shown on screen or not. */
    @SuppressWarnings("unchecked")
    static List<String> shown(FragmentTabs tabs) {
        // Each ContentListFragment found clears the list first, so only the last one
        // Shop.fragments returns is reported.
        List<String> out = new ArrayList<String>();
        for (Fragment f : Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof ContentListFragment) {
                out.clear();
                RecyclerView list = Shop.find(f.getView(), RecyclerView.class);
                RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder cell = adapter.createViewHolder(list, adapter.getItemViewType(i));
                    adapter.bindViewHolder(cell, i);
                    out.addAll(texts(cell.itemView));
                }
            }
        }
        return out;
    }

    /** Opens the cell's menu and taps the entry with this label in the popup. */
    static void menu(View cell, String label) {
        cell.findViewById(R.id.menuButton).performClick();
        Shop.settle(300);
        // A popup lives in its own window outside the activity's view tree, so the views
        // registered with WindowManagerGlobal are read by reflection.
        List<View> windows = ReflectionHelpers.getField(ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(SearchScreen.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
        // The search runs from the last window added, so the newest popup wins, and only a row
        // with a click listener is tapped.
        for (int i = windows.size() - 1; i >= 0; i--) {
            for (TextView row : Shop.findAll(windows.get(i), TextView.class, new ArrayList<TextView>())) {
                if (label.equals(row.getText().toString()) && row.hasOnClickListeners()) {
                    row.performClick();
                    Shop.settle(2500);
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + label);
    }
}
