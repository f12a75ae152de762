package melnevex.libv3.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;


import melnevex.lib.v3.audio.AudioBookManager;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * From the search results (ContentListFragment): an audiobook's cell plays its sample while
 * the audiobook playing in MusicService waits.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleJobsTest {

    @Test
    public void anAudiobooksSampleInTheSearchResultsPausesTheAudiobookPlaying() {
        FragmentTabs tabs = Shop.start();
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        // the reader's own audiobook plays from the shelf
        Shop.tapDrawer(tabs, 99044);
        View shelf = Shop.fragment(tabs, LibraryShelfFragment.class).getView();
        if (!SearchScreen.texts(shelf).contains("Stories for the Road")) {
            for (TextView refresh : Shop.findAll(shelf, TextView.class, new ArrayList<TextView>())) {
                if ("\u21bb".equals(refresh.getText().toString())) {
                    refresh.performClick();
                }
            }
        }
        Shop.settle(3000);
        Robolectric.buildService(MusicService.class).create();
        AudioBookManager manager = AudioBookManager.getInstance();
        manager.release();
        SearchScreen.cell(shelf, "Stories for the Road").performClick();
        for (int i = 0; i < 40 && !manager.isPlaying(); i++) {
            Shop.settle(250);
        }

        SearchScreen.search(tabs, 3, "harbor");
        // Robolectric's media player plays only the sources it is told about: the backend's sample
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/files/au-4001/sample.wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
        // the chapters last half a second: the reader starts the audiobook again
        manager.playChapter(0);
        assertTrue(manager.isPlaying());
        SearchScreen.menu(SearchScreen.cell(SearchScreen.results(tabs), "The Silent Harbor (Audio)"), "Play");
        assertTrue(SamplePlayer.getInstance().getPlayer().isPlaying());
        assertFalse(manager.isPlaying());

        // played again, the sample stops and the audiobook goes on
        SearchScreen.menu(SearchScreen.cell(SearchScreen.results(tabs), "The Silent Harbor (Audio)"), "Playing");
        assertFalse(SamplePlayer.getInstance().getPlayer().isPlaying());
        assertTrue(manager.isPlaying());
    }
}
