/*
 * Runs the free-audiobook flow end to end. The reader signs in, picks the title from the audio
 * tab's list and clicks the buy layout on its detail page. The shelf is then opened from drawer
 * entry 99044, refreshed, and its grid's texts are read. The grid is measured and laid out by hand
 * so the RecyclerView creates its rows before texts() collects them.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnevex.libv3.R;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audiodetail.AudioBookDetailFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;

/**
 * A free audiobook taken from its detail page lands in the library and the shelf lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryAddJobsTest {

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // Every TextView under the root adds its text, in the order findAll yields them.
        for (TextView view : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            out.add(view.getText().toString());
        }
        return out;
    }

    @Test
    public void aFreeAudiobookTakenFromItsPageLandsInTheLibrary() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "shelf@mail.example", "secret6");
        Shop.openTab(tabs, R.string.tab_audio);
        ListView list = Shop.find(Shop.fragment(tabs, AudioNewReleaseFragment.class).getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is compared with equals to the title string, so only an item equal
            // to that string matches.
            if ("Ten Minute Habits".equals(list.getAdapter().getItem(i))) {
                // The click is made without a row view, using the position as the id. The loop
                // goes on, so a repeated title would be clicked again.
                list.performItemClick(null, i, i);
            }
        }
        Shop.settle(2500);
        View detail = null;
        // If several audiobook pages exist, the last one that the fragment list yields is kept.
        for (Fragment f : Shop.fragments(tabs.getSupportFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof AudioBookDetailFragment) {
                detail = f.getView();
            }
        }
        // A visible buy layout shows the book isn't owned yet. If no detail page was found, this
        // line throws.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buy_layout).getVisibility());
        detail.findViewById(R.id.buy_layout).performClick();
        Shop.settle(3000);

        Shop.tapDrawer(tabs, 99044);
        LibraryShelfFragment shelf = Shop.fragment(tabs, LibraryShelfFragment.class);
        shelf.onRefreshRequested(true);
        Shop.settle(3000);
        RecyclerView grid = Shop.find(shelf.getView(), RecyclerView.class);
        // RecyclerView creates its row views only during layout, so exact 1080 by 4000 bounds make
        // room for the rows before reading.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        assertTrue(texts(grid).toString(), texts(grid).contains("Ten Minute Habits"));
    }
}
