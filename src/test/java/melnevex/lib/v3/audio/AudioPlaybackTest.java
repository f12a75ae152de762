/*
 * Before each test, starts a ServiceLocator session for user 7, creates user data for one
 * audiobook and writes two chapter files. Each file is an AES-encrypted silent WAV whose length
 * comes from its data size. The session is then loaded into the shared AudioBookManager. Tests
 * drive the manager, MusicService and the bookmark list while idleFor moves the paused main
 * looper's clock forward, so chapter ends fire at simulated times. The manager is a singleton, so
 * release is called before every load to keep one test's state out of the next.
 */
package melnevex.lib.v3.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import melnevex.lib.R;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.audiobook.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audiobook.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.audiobook.ContentFileInfo;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.BookmarkActivity;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * The audiobook player reads the encrypted chapter files it has downloaded, takes each chapter's
 * length from the sound inside, goes on to the next chapter at the end, plays a bookmark picked
 * in the first commit's bookmark list, and ends a shop sample when the audiobook plays again.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {

    /**
     * Used both as the audio id of the library info and as the key that findDownloadedAll looks
     * chapters up by.
     */
    private static final int BOOK_ID = 501;
    /**
     * Sixteen characters encoded as UTF-8 give 16 bytes, an AES-128 key used for both chapter
     * files.
     */
    private static final String KEY = "0123456789abcdef";

    private Context context;
    private AudioBookManager manager;
    private AudioBookSession session;

    @Before
    public void storeChapters() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConfigHolder.init(context);
        // The user id 7 given here must match the id later passed to ObAudioUserData.findOrCreate.
        ServiceLocator.getInstance().startSession(new UserSession("reader"), ApiClient.guest(7, "reader"), false, false);
        AudioRetrieveLibraryInfo info = new AudioRetrieveLibraryInfo();
        info.setAudioId(BOOK_ID);
        info.setTitle("Sea Stories");
        ObAudioUserData userData = ObAudioUserData.findOrCreate(7, info, context);
        List<ContentFileInfo> files = new ArrayList<ContentFileInfo>();
        List<AudioChapterInfo> chapters = new ArrayList<AudioChapterInfo>();
        for (int number = 1; number <= 2; number++) {
            ContentFileInfo file = new ContentFileInfo();
            file.setNumber(number);
            file.setKey(KEY);
            AudioChapterInfo chapterInfo = new AudioChapterInfo();
            chapterInfo.setNumber(number);
            chapterInfo.setTitle("Chapter " + number);
            // Chapter number n gets a WAV of n + 1 seconds. The file path comes from the chapter
            // record, so the manager finds the file where the record points.
            ObAudioChapterData chapter = new ObAudioChapterData(userData, file, chapterInfo);
            // chapter 1 lasts 2 s, chapter 2 lasts 3 s
            writeEncryptedWav(chapter.getFile(context), number + 1);
            // Marked downloaded and saved so the manager treats the chapter as playable. The last
            // test clears this flag to cover a chapter that is still downloading.
            chapter.setDownloaded(true);
            chapter.save(context);
            files.add(file);
            chapters.add(chapterInfo);
        }
        manager = AudioBookManager.getInstance();
        // Releases whatever an earlier test loaded into the singleton before this test's session
        // is loaded.
        manager.release();
        session = new AudioBookSession(info, files, chapters);
        manager.load(context, session);
    }

    /**
     * An 8 kHz, 8-bit mono WAV of the given seconds, encrypted as the server sends it.
     */
    private static void writeEncryptedWav(File target, int seconds) throws Exception {
        // 8000 samples per second at one byte each is 8000 bytes per second, so 2 s gives 16000
        // data bytes.
        int dataSize = 8000 * seconds;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes("US-ASCII"));
        // The RIFF size counts everything after this field: the 36 remaining header bytes plus the
        // data.
        writeInt(wav, 36 + dataSize);
        wav.write("WAVEfmt ".getBytes("US-ASCII"));
        writeInt(wav, 16);
        // Audio format 1 (PCM) in the low 16 bits and one channel in the high 16 bits, written as
        // one little-endian int.
        writeInt(wav, 1 | 1 << 16);
        writeInt(wav, 8000);
        // Byte rate: 8000 samples × 1 channel × 1 byte = 8000.
        writeInt(wav, 8000);
        // Block align 1 in the low half and 8 bits per sample in the high half.
        writeInt(wav, 1 | 8 << 16);
        wav.write("data".getBytes("US-ASCII"));
        writeInt(wav, dataSize);
        // Zero bytes pad the 44-byte header plus data to a multiple of 16, as AES with NoPadding
        // requires. For 2 s: 44 + 16000 = 16044, and 16044 % 16 = 12, so 4 bytes are added. The
        // outer % 16 makes the padding 0 instead of 16 when the length is already aligned.
        wav.write(new byte[dataSize + (16 - (44 + dataSize) % 16) % 16]);
        // ECB without padding encrypts each 16-byte block on its own with the key. The player must
        // decrypt these files to read the 2000 and 3000 ms lengths the tests expect.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
        // The chapter's file may sit in a folder that does not exist yet.
        target.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(target);
        out.write(cipher.doFinal(wav.toByteArray()));
        out.close();
    }

    /**
     * Writes little-endian, as WAV fields are. ByteArrayOutputStream.write(int) keeps only the low
     * 8 bits, so each shift selects the next byte.
     */
    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    @Test
    public void chapterLengthComesFromTheDecryptedSoundAndPlaybackMovesOn() {
        // 16000 data bytes at 8000 bytes per second give 2000 ms, read from the decrypted file
        // before anything plays.
        assertEquals(2000, manager.getDuration());

        manager.play();
        // Moves the main looper clock 1 s forward. Chapter 1 is still playing, and its position is
        // at least that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(manager.isPlaying());
        assertEquals(0, manager.getChapterIndex());
        assertTrue(manager.getPosition() >= 1000);

        // 2.5 s in total is past chapter 1's 2 s end, so the manager has moved on to chapter index
        // 1 and its 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, manager.getChapterIndex());
        assertEquals(3000, manager.getDuration());

        // Another 4 s passes the end of the last chapter. Playback stops and the position stays at
        // that chapter's full length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(manager.isPlaying());
        assertEquals(3000, manager.getPosition());
    }

    @Test
    public void bookmarkPickedInTheListIsPlayed() {
        // Chapter numbers start at 1 and indexes at 0: number 2 at 1500 ms becomes the bookmark
        // that addBookmark stores.
        manager.playBookmark(2, 1500);
        manager.addBookmark();
        // Moves to chapter 1 and pauses, so the list click is what must bring playback back to the
        // bookmark.
        manager.playBookmark(1, 0);
        manager.pause();
        Robolectric.buildService(MusicService.class).create();

        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.bookmark_list);
        // populateItems builds the list's rows so that performItemClick has a row to click.
        // Exactly one bookmark row is expected.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, manager.getChapterIndex());
        assertEquals(1500, manager.getPosition());
        assertTrue(manager.isPlaying());
    }

    @Test
    public void shopSampleEndsWhenTheAudiobookPlaysAgain() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        final boolean[] stopped = new boolean[1];
        // A plain MediaPlayer is registered as the sample player. The listener records whether the
        // service asked the sample to stop.
        service.setSamplePlayer(new MediaPlayer(), new MusicService.SampleStopListener() {
            @Override
            public void onStopSample() {
                stopped[0] = true;
            }
        });
        // Pausing the audiobook must leave the sample running.
        MusicService.pausePlayback();
        assertFalse(stopped[0]);

        // Resuming the audiobook must both start it playing and stop the sample.
        MusicService.resumePlayback();
        assertTrue(manager.isPlaying());
        assertTrue(stopped[0]);
    }

    @Test
    public void theNextStartGoesOnWhereTheReaderStoppedAndPreviousDependsOnThePlace() {
        // After pause, release and a new load, the manager comes back at chapter index 1 and 1500
        // ms. So the place is kept beyond the manager's in-memory state.
        manager.playBookmark(2, 1500);
        manager.pause();
        manager.release();
        manager.load(context, session);
        assertEquals(1, manager.getChapterIndex());
        assertEquals(1500, manager.getPosition());

        // in a chapter's first 3 seconds "previous" goes back a chapter, later it starts it again
        manager.previous();
        assertEquals(0, manager.getChapterIndex());
        // At exactly 3000 ms "previous" restarts the chapter. Only positions below 3000 go back a
        // chapter.
        manager.playBookmark(2, 3000);
        manager.previous();
        assertEquals(1, manager.getChapterIndex());
        assertEquals(0, manager.getPosition());
    }

    @Test
    public void aChapterStillDownloadingStartsOnceItIsStored() throws Exception {
        // Chapter 1's file is moved aside and its record saved as not downloaded, so the reloaded
        // session has nothing to play for the first chapter.
        ObAudioChapterData first = ObAudioChapterData.findDownloadedAll(BOOK_ID, context).get(0);
        File file = first.getFile(context);
        File aside = new File(file.getPath() + ".aside");
        file.renameTo(aside);
        first.setDownloaded(false);
        first.save(context);
        manager.release();
        manager.load(context, session);
        manager.play();
        // play must not start while the first chapter has no stored file.
        assertFalse(manager.isPlaying());

        aside.renameTo(file);
        first.setDownloaded(true);
        first.save(context);
        // Once the file and flag are back, reloadChapters alone must start the waiting playback,
        // with no further play call. The duration is chapter 1's 2000 ms.
        manager.reloadChapters();
        assertTrue(manager.isPlaying());
        assertEquals(2000, manager.getDuration());
    }
}
