/*
 * Tests playing a bought audiobook from the library shelf, with the real AudioBookManager
 * singleton and MusicService running under Robolectric. playFromTheShelf signs in, syncs the shelf
 * if the title is missing, taps the title and waits until the player activity has started and the
 * manager is playing, and every test begins there. The tests then check decryption of a downloaded
 * chapter against the backend's sound, bookmarks, playback speed, the notification, resuming from
 * a saved session, pausing for a shop sample, and the download of a chapter whose revision has
 * changed. Positions are driven by idling the main looper for set times.
 */
package melnevex.libv3.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.FileDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import melnevex.lib.R;
import melnevex.lib.v3.audio.AudioBookManager;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.ContentFileInfo;
import melnevex.lib.v3.audio.AudioBookSession;
import melnevex.lib.v3.audio.AudioListener;
import melnevex.lib.v3.audio.AudioPlayer;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.BookmarkActivity;
import melnevex.lib.v3.audio.player.DecryptDataSource;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.audio.player.NotificationPlayer;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.libv3.ui.audio.newrelease.AudioNewReleaseFragment;
import melnevex.libv3.ui.audiodetail.AudioBookDetailFragment;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.shelf.LibraryShelfFragment;
import melnevex.libv3.utilities.SamplePlayer;

/**
 * The reader signs in, taps the audiobook bought into the library on the shelf; its chapters
 * are downloaded and decrypted, and the player plays them with a bookmark and another speed.
 * A shop sample played meanwhile pauses the audiobook.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {

    /**
     * Unlike the detail test's helper, collects the text of every TextView, hidden ones included.
     */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView view : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            out.add(view.getText().toString());
        }
        return out;
    }

    /**
     * Returns the first TextView whose text equals the label exactly, and fails with every text
     * found when none matches.
     */
    private static View button(View root, String text) {
        for (TextView view : Shop.findAll(root, TextView.class, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    /** Taps the shelf cell showing the title. */
    private static void tapShelfItem(View shelf, String title) {
        // The RecyclerView only creates its cells during layout, so it is measured and laid out at
        // a fixed 1080 by 4000 size before its children are searched.
        RecyclerView grid = Shop.find(shelf, RecyclerView.class);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(title)) {
                // Clicks only the first cell that contains the title among its texts.
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + title + " on the shelf: " + texts(grid));
    }

    private static byte[] decrypt(ObAudioChapterData chapter, Context context) throws Exception {
        // Wraps a plain file source in DecryptDataSource, keyed with the chapter's file key
        // encoded as UTF-8 bytes.
        DecryptDataSource source = new DecryptDataSource(new FileDataSource(), chapter.getFileKey().getBytes("UTF-8"));
        // Length -1 opens the file from position 0 to its end.
        source.open(new DataSpec(Uri.fromFile(chapter.getFile(context)), 0, -1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads 1024 bytes at a time and stops as soon as read returns 0 or less, which includes
        // the end of input.
        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) {
            out.write(buffer, 0, n);
        }
        source.close();
        return out.toByteArray();
    }

    /** Signs in, opens the library shelf and taps the audiobook; its player intent, once playing. */
    private static Intent playFromTheShelf(FragmentTabs tabs, String title) {
        Shop.signIn(tabs, "reader@mail.example", "secret1");
        Shop.tapDrawer(tabs, 99044);
        View shelf = Shop.fragment(tabs, LibraryShelfFragment.class).getView();
        // an empty shelf offers a refresh, which syncs with the server
        if (!texts(shelf).contains(title)) {
            button(shelf, "\u21bb").performClick();
        }
        Shop.settle(3000);
        // Creates MusicService and releases any audiobook the singleton manager still holds before
        // the tap, so playback begins from the shelf tap alone.
        Robolectric.buildService(MusicService.class).create();
        AudioBookManager.getInstance().release();
        tapShelfItem(shelf, title);
        Intent started = null;
        // Polls for at most 40 rounds of 250 ms, about 10 seconds, stopping once an activity has
        // started and the manager reports playing; the result is null if no activity started in
        // that time.
        for (int i = 0; i < 40 && (started == null || !AudioBookManager.getInstance().isPlaying()); i++) {
            Shop.settle(250);
            if (started == null) {
                started = shadowOf(tabs).getNextStartedActivity();
            }
        }
        return started;
    }

    @Test
    public void anAudiobookTappedOnTheShelfIsDecryptedAndPlayedWithBookmarkAndSpeed() throws Exception {
        FragmentTabs tabs = Shop.start();
        Intent started = playFromTheShelf(tabs, "Stories for the Road");
        AudioBookManager manager = AudioBookManager.getInstance();
        assertNotNull(started);
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class, started).setup().get();
        View root = player.getWindow().getDecorView();
        // MusicService showed the notification as playback began, but under Robolectric every service's
        // stopForeground (RoboSpice's SpiceService calls it) cancels notification 0, so it is gone here;
        // the system delivers the player's start to the running MusicService, which shows it again
        Intent service = shadowOf(player.getApplication()).getNextStartedService();
        // Skips the other started services, such as the RoboSpice service, until it reaches the
        // start intent aimed at MusicService.
        while (!MusicService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(player.getApplication()).getNextStartedService();
        }
        // Delivers that intent to the running service by hand, with flags 0 and start id 1.
        MusicService.getInstance().onStartCommand(service, 0, 1);
        Notification shown = shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Stories for the Road", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // tapped, the notification shows the NotificationPlayer, which takes the notification away
        NotificationPlayer opened = Robolectric.buildActivity(NotificationPlayer.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        assertTrue(texts(opened.getWindow().getDecorView()).containsAll(Arrays.asList("Stories for the Road", manager.getCurrentChapter().getTitle())));
        assertEquals(0, shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        ObAudioChapterData south = manager.getChapters().get(1);
        byte[] sound = BackendServer.audioChapterSound(2);
        // Only the first sound.length bytes of the decrypted chapter are compared, so any bytes
        // after the sound do not fail the check.
        assertArrayEquals(sound, Arrays.copyOf(decrypt(south, player), sound.length));
        assertTrue(texts(root).toString(), texts(root).containsAll(Arrays.asList("Stories for the Road", "North", "0:00")));

        // Starts chapter 2, "South" at index 1, 100 ms in; after the looper idles for 100 ms and
        // playback is paused, the position reads 100 + 100 = 200.
        manager.playBookmark(2, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        button(root, "\u23f8").performClick();
        assertEquals(200, manager.getPosition());
        assertTrue(texts(root).contains("South"));
        // paused on the second chapter, the notification opens the player on that chapter
        shown = shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        opened = Robolectric.buildActivity(NotificationPlayer.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        assertTrue(texts(opened.getWindow().getDecorView()).containsAll(Arrays.asList("Stories for the Road", "South")));
        // Bookmarks South at 200 and then moves to the start of North, so that choosing the
        // bookmark must visibly bring back South at 200.
        button(root, "+ Bookmark").performClick();
        manager.playBookmark(1, 0);
        assertEquals("North", manager.getCurrentChapter().getTitle());

        button(root, "Bookmarks").performClick();
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
        // The ListView has no item views until they are populated, and without them
        // performItemClick has no row to click.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("South", manager.getCurrentChapter().getTitle());
        assertEquals(200, manager.getPosition());

        button(root, "\u23f8").performClick();
        long paused = manager.getPosition();
        button(root, "\u25b6").performClick();
        // The clickable speed control is the parent of the "1.25x" label, and it reports being
        // selected once chosen.
        View speed = (View) button(root, "1.25x").getParent();
        speed.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        button(root, "\u23f8").performClick();
        // 200 ms played at 1.25x speed advances the position by 200 × 1.25 = 250.
        assertEquals(paused + 250, manager.getPosition());
        assertTrue(speed.isSelected());

        // the place reached is kept with the audiobook and its chapter: the next start goes on from there
        AudioBookSession session = manager.getSession();
        // Releasing and then loading the same session checks that the chapter and position reached
        // are restored from it.
        manager.release();
        manager.load(player, session);
        assertEquals("South", manager.getCurrentChapter().getTitle());
        assertEquals(paused + 250, manager.getPosition());
    }

    @Test
    public void aSamplePlayedOnAnAudiobooksDetailPausesTheAudiobookUntilItStops() {
        FragmentTabs tabs = Shop.start();
        playFromTheShelf(tabs, "Stories for the Road");
        AudioBookManager manager = AudioBookManager.getInstance();

        // The fully qualified R is needed because this file imports melnevex.lib.R, and the tab
        // and view ids belong to melnevex.libv3.
        Shop.openTab(tabs, melnevex.libv3.R.string.tab_audio);
        ListView list = Shop.find(Shop.fragment(tabs, AudioNewReleaseFragment.class).getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("The Silent Harbor (Audio)".equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        Shop.settle(2500);
        View detail = Shop.fragment(tabs, AudioBookDetailFragment.class).getView();
        // Robolectric's media player plays only the sources it is told about: the backend's sample
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://cdn.example/files/au-4001/sample.wav"), new ShadowMediaPlayer.MediaInfo(500, 0));
        // the chapters last half a second: the reader starts the audiobook again
        manager.playChapter(0);
        assertTrue(manager.isPlaying());
        detail.findViewById(melnevex.libv3.R.id.play_layout).performClick();
        Shop.settle(200);
        // Starting the sample through play_layout must leave the sample player playing and the
        // audiobook paused.
        assertTrue(SamplePlayer.getInstance().getPlayer().isPlaying());
        assertFalse(manager.isPlaying());

        // Pausing the sample resumes the audiobook at once, with no wait in between.
        detail.findViewById(melnevex.libv3.R.id.pause_layout).performClick();
        assertFalse(SamplePlayer.getInstance().getPlayer().isPlaying());
        assertTrue(manager.isPlaying());
    }

    @Test
    public void aChapterOfANewRevisionIsDownloadedOnceWhenTheAudiobookIsOpenedAgain() {
        FragmentTabs tabs = Shop.start();
        playFromTheShelf(tabs, "Stories for the Road");
        AudioBookSession session = AudioBookManager.getInstance().getSession();
        // the device holds chapter 1 of an earlier revision than the server's revision 1
        ObAudioChapterData north = AudioBookManager.getInstance().getChapters().get(0);
        ContentFileInfo older = new ContentFileInfo();
        older.setNumber(north.getChapter());
        older.setFileUrl(north.getFileUrl());
        older.setKey(north.getFileKey());
        // The older file info carries the chapter's number, URL and key but no revision, and it is
        // saved so that the device holds the chapter as stored under it.
        north.update(older, session.getChapterInfos().get(0), tabs);
        north.save(tabs);

        // Opens the audiobook again through a fresh AudioPlayer whose listener overrides nothing;
        // the settle gives it time to compare revisions and download.
        new AudioPlayer(tabs, session.getLibraryInfo(), new AudioListener() {
        }).start();
        Shop.settle(3000);

        // The stored chapters are looked up by the signed-in user's id and the audiobook's id.
        int userId = ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId();
        north = ObAudioUserData.find(userId, session.getAudioBookId(), tabs).getChapters(tabs).get(0);
        // The reread chapter must now hold revision 1 and a downloaded file that exists on disk.
        assertEquals(1, north.getRevision());
        assertTrue(north.isDownloaded() && north.getFile(tabs).exists());
    }
}
