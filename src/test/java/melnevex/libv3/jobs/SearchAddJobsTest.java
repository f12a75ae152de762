package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;

/**
 * A free audiobook's cell in the search results (ContentListFragment) adds it to the library.
 * (A class of its own: after an earlier test's search in the same process, a signed-in search
 * fails to show its loading dialog again.)
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAddJobsTest {

    @Test
    public void aFreeAudiobookInTheSearchResultsIsAddedToTheLibrary() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "shelf@mail.example", "secret6");
        View search = SearchScreen.search(tabs, 3, "habits");
        assertEquals(1, Collections.frequency(SearchScreen.shown(tabs), "Ten Minute Habits"));
        SearchScreen.menu(SearchScreen.cell(SearchScreen.results(tabs), "Ten Minute Habits"), "Add to shelf");
        Shop.settle(2000);

        // searched again, it is found in the library section too, and the shelf shows it
        ((AutoCompleteTextView) search.findViewById(R.id.gy)).setText("habits");
        search.findViewById(R.id.kv).performClick();
        Shop.settle(3000);
        assertEquals(SearchScreen.shown(tabs).toString(), 2, Collections.frequency(SearchScreen.shown(tabs), "Ten Minute Habits"));
        assertEquals("Library", SearchScreen.shown(tabs).get(0));
        Shop.tapDrawer(tabs, 99044);
        View shelf = Shop.fragment(tabs, LibraryShelfFragment.class).getView();
        // the shelf, empty when it opened, offers a refresh
        for (TextView refresh : Shop.findAll(shelf, TextView.class, new ArrayList<TextView>())) {
            if ("\u21bb".equals(refresh.getText().toString())) {
                refresh.performClick();
            }
        }
        Shop.settle(3000);
        assertNotNull(SearchScreen.cell(shelf, "Ten Minute Habits"));
    }
}
