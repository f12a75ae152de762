/*
 * Holds one audiobook at a time as a singleton: load reads the user's record and chapter list,
 * then opens the saved chapter at its saved time. play posts a 500 ms ticker on the main looper.
 * Each tick adds elapsed clock time times speed to the position and reads the chapter through
 * DecryptDataSource up to that byte offset. At a chapter's end it opens the next one when
 * auto-next holds. pause, seeks and chapter changes save the chapter number into the user record
 * and the time into the chapter. load must come first, because play and savePosition do nothing
 * without a session and context.
 */
package melnevex.lib.v3.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.v3.audio.model.ObAudioBookmark;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.audio.player.DecryptDataSource;

/**
 * The audiobook player. It plays the downloaded chapters of one audiobook in order: each chapter
 * file is decrypted as it is read, its length comes from the WAV header inside, and the position
 * moves on with the clock (times the speed) while playing. The place reached is kept in the
 * user's record of the audiobook (chapter) and in the chapter (time), so the next start goes on
 * from there.
 */
public class AudioBookManager {

    private static final String TAG = "AudioBookManager";
    private static final long TICK_MS = 500;
    /**
     * Size of the WAV header read first from each chapter; the byte rate sits at offset 28 and the
     * data size at offset 40.
     */
    private static final int WAV_HEADER_SIZE = 44;
    private static AudioBookManager instance;

    /**
     * Told whenever the chapter, position or playing state changes.
     */
    public interface PlaybackListener {
        void onPlaybackChanged();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();
    private Context context;
    private AudioBookSession session;
    private ObAudioUserData userData;
    /**
     * Replaced as a whole on reload or release and never null; getCurrentChapter guards every
     * index into it.
     */
    private List<ObAudioChapterData> chapters = new ArrayList<ObAudioChapterData>();
    /**
     * Index into chapters, not the chapter number that getChapter returns and that the user record
     * stores.
     */
    private int chapterIndex;
    /**
     * Position and duration are milliseconds; duration is 0 while no chapter is open.
     */
    private long position;
    private long duration;
    private boolean playing;
    /**
     * Set when play finds the chapter not yet on the device; reloadChapters calls play again while
     * it stays set.
     */
    private boolean playPending;
    private float speed = 1f;
    private long lastTick;

    private DecryptDataSource source;
    /**
     * Bytes read after the header. byteRate is bytes per second from that header, or 0 without a
     * RIFF header, which turns readTo off.
     */
    private long bytesRead;
    private int byteRate;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public static synchronized AudioBookManager getInstance() {
        if (instance == null) {
            instance = new AudioBookManager();
        }
        return instance;
    }

    public AudioBookSession getSession() {
        return session;
    }

    /**
     * Id of the audiobook in the player, or 0 when none is loaded.
     */
    public int getAudioBookId() {
        return session == null ? 0 : session.getAudioBookId();
    }

    /**
     * Loads the audiobook and goes to the chapter and position it was left at.
     */
    public void load(Context context, AudioBookSession session) {
        // The same audiobook only refreshes its session and chapters, so playback and position go
        // on untouched.
        if (this.session != null && this.session.getAudioBookId() == session.getAudioBookId()) {
            this.session = session;
            reloadChapters();
            return;
        }
        // pause runs while the old session and chapter are still set, so the previous book's place
        // is saved before the switch.
        pause();
        closeSource();
        this.context = context.getApplicationContext();
        this.session = session;
        // Needs context and session set above; it also fills userData, which the next line reads.
        reloadChapters();
        chapterIndex = indexOfChapter(userData.getChapter());
        // The chapter's saved time is where playback resumes. With no chapters openChapter(0)
        // finds no current chapter and opens nothing.
        openChapter(chapters.isEmpty() ? 0 : chapters.get(chapterIndex).getPosition());
        markRead();
    }

    /**
     * Reads the stored chapters again, e.g. once more of them have been downloaded.
     */
    public void reloadChapters() {
        if (session == null) {
            return;
        }
        int userId = ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId();
        userData = ObAudioUserData.find(userId, session.getAudioBookId(), context);
        chapters = userData.getChapters(context);
        notifyListeners();
        if (playPending) {
            play();
        }
    }

    private void markRead() {
        userData.setRecentReadDate(new org.codehaus.jackson.map.util.ISO8601DateFormat().format(new java.util.Date()));
        userData.save(context);
    }

    public List<ObAudioChapterData> getChapters() {
        return chapters;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public ObAudioChapterData getCurrentChapter() {
        return chapterIndex < chapters.size() ? chapters.get(chapterIndex) : null;
    }

    private int indexOfChapter(int chapter) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getChapter() == chapter) {
                return i;
            }
        }
        // Unknown chapter numbers fall back to the first chapter.
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Scales the whole interval since lastTick at the next advance. If speed goes from 1 to 2
        // halfway through a tick, all 500 ms count as 1000.
        this.speed = speed;
        notifyListeners();
    }

    public void play() {
        if (session == null || playing) {
            return;
        }
        // source is null after a failed open or release; reopening at the current position either
        // succeeds or leaves play pending.
        if (source == null && !openChapter(position)) {
            // the chapter is still downloading; it starts once the chapters are reloaded
            playPending = true;
            return;
        }
        playPending = false;
        playing = true;
        // Restarting the clock here keeps paused time out of the position.
        lastTick = SystemClock.elapsedRealtime();
        handler.postDelayed(ticker, TICK_MS);
        notifyListeners();
    }

    public void pause() {
        playPending = false;
        if (!playing) {
            return;
        }
        // Counts the time since the last tick before playing turns false.
        advance();
        playing = false;
        handler.removeCallbacks(ticker);
        savePosition();
        notifyListeners();
    }

    public void seekTo(long time) {
        // Data is only read forward, so going back, or having no open source, reopens the chapter
        // and reads up to the target; going forward just reads further.
        long target = Math.max(0, Math.min(time, duration));
        if (target < position || source == null) {
            openChapter(target);
        } else {
            position = target;
            readTo(target);
        }
        savePosition();
        notifyListeners();
    }

    public void playChapter(int index) {
        playAt(index, 0);
    }

    public void next() {
        if (chapterIndex + 1 < chapters.size()) {
            playChapter(chapterIndex + 1);
        }
    }

    public void previous() {
        // Within the first 3000 ms it goes to the previous chapter, otherwise it restarts the
        // current one: at 2500 ms in chapter 2 it plays chapter 1, at 5000 ms chapter 2 from 0.
        // Chapter 0 always restarts.
        playChapter(chapterIndex > 0 && position < 3000 ? chapterIndex - 1 : chapterIndex);
    }

    /**
     * Plays the given chapter number from the given time, as a bookmark points to.
     */
    public void playBookmark(int chapter, long time) {
        playAt(indexOfChapter(chapter), time);
    }

    private void playAt(int index, long time) {
        pause();
        // With no chapters this yields 0, and openChapter then fails on the missing chapter.
        chapterIndex = Math.max(0, Math.min(index, chapters.size() - 1));
        // A chapter that cannot be opened stays paused, yet it is still saved below as the current
        // one.
        if (openChapter(time)) {
            play();
        }
        savePosition();
    }

    /**
     * Marks the current place in the audiobook.
     */
    public ObAudioBookmark addBookmark() {
        ObAudioChapterData chapter = getCurrentChapter();
        if (chapter == null) {
            return null;
        }
        // A current chapter only exists after load, so session is set here; the bookmark keeps the
        // chapter number and position in ms.
        ObAudioBookmark bookmark = new ObAudioBookmark(session.getAudioBookId(), chapter.getChapter(), position, chapter.getTitle());
        bookmark.save(context);
        return bookmark;
    }

    public void addListener(PlaybackListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Iterates a copy so a listener may add or remove listeners from its callback.
        for (PlaybackListener listener : new ArrayList<PlaybackListener>(listeners)) {
            listener.onPlaybackChanged();
        }
    }

    /**
     * Stops and forgets the audiobook.
     */
    public void release() {
        pause();
        closeSource();
        session = null;
        chapters = new ArrayList<ObAudioChapterData>();
        notifyListeners();
    }

    private void tick() {
        if (!playing) {
            return;
        }
        advance();
        // advance caps the position at duration, so reaching the end shows up as equality.
        if (position >= duration) {
            AudioListener listener = session.getListener();
            // Without a listener the player goes on to the next chapter.
            boolean autoNext = listener == null || listener.isAutoNext();
            if (autoNext && chapterIndex + 1 < chapters.size()) {
                chapterIndex++;
                // chapterIndex already points at the next chapter, so stopAtEnd saves the start of
                // that chapter, where position and duration are both 0.
                if (!openChapter(0)) {
                    stopAtEnd();
                    return;
                }
            } else {
                stopAtEnd();
                return;
            }
        }
        notifyListeners();
        // Reposted only on this path; the stop paths return without it, which ends the ticking.
        handler.postDelayed(ticker, TICK_MS);
    }

    private void stopAtEnd() {
        playing = false;
        position = duration;
        savePosition();
        notifyListeners();
    }

    private void advance() {
        long now = SystemClock.elapsedRealtime();
        // At 10000 ms, 500 ms elapsed at speed 1.5 gives 10750, capped at duration.
        position = Math.min(duration, position + (long) ((now - lastTick) * speed));
        lastTick = now;
        readTo(position);
    }

    /**
     * Opens the current chapter's file and moves to the given time. False when the chapter is not
     * on the device (yet) or cannot be read.
     */
    private boolean openChapter(long time) {
        // Resetting first means any failure below leaves position and duration at 0.
        closeSource();
        position = 0;
        duration = 0;
        ObAudioChapterData chapter = getCurrentChapter();
        if (chapter == null) {
            return false;
        }
        File file = chapter.getFile(context);
        // A chapter counts as present when it is flagged downloaded or its file exists.
        if (!chapter.isDownloaded() && !file.exists()) {
            notifyListeners();
            return false;
        }
        try {
            source = new DecryptDataSource(new FileDataSource(), chapter.getFileKey().getBytes("UTF-8"));
            // Reads the whole file from offset 0; -1 is ExoPlayer's unbounded length.
            source.open(new DataSpec(Uri.fromFile(file), 0, -1));
            byte[] header = new byte[WAV_HEADER_SIZE];
            int read = 0;
            // A read can return fewer bytes than asked, so it loops until the header is full or
            // the stream ends.
            while (read < header.length) {
                int n = source.read(header, read, header.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            bytesRead = 0;
            if (read == WAV_HEADER_SIZE && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F') {
                byteRate = littleEndian(header, 28);
                // The mask reads the size as unsigned. With a byte rate of 176400 and 10584000
                // data bytes, the duration is 10584000 * 1000 / 176400 = 60000 ms.
                long dataSize = littleEndian(header, 40) & 0xffffffffL;
                duration = byteRate > 0 ? dataSize * 1000 / byteRate : 0;
            } else {
                byteRate = 0;
                // Falls back to the chapter's stored duration in seconds; with byteRate 0 the
                // position then moves by the clock alone.
                duration = chapter.getDuration() * 1000;
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read chapter " + chapter.getChapter(), e);
            closeSource();
            return false;
        }
        // Clamps the requested time to the chapter, then reads forward to it.
        position = Math.max(0, Math.min(time, duration));
        readTo(position);
        notifyListeners();
        return true;
    }

    /**
     * Decrypts the chapter's sound up to the given time, as the player consumes it.
     */
    private void readTo(long time) {
        if (source == null || byteRate <= 0) {
            return;
        }
        // Milliseconds to bytes: 2000 ms at 176400 bytes per second gives 352800, read in chunks
        // of at most 8192.
        long target = time * byteRate / 1000;
        byte[] buffer = new byte[8192];
        try {
            while (bytesRead < target) {
                int n = source.read(buffer, 0, (int) Math.min(buffer.length, target - bytesRead));
                // At end of stream bytesRead stays below target, and the next call tries again.
                if (n < 0) {
                    break;
                }
                bytesRead += n;
            }
        } catch (IOException e) {
            // Read errors are only logged; the clock keeps moving the position on.
            Log.e(TAG, "cannot read chapter data", e);
        }
    }

    private void closeSource() {
        if (source != null) {
            try {
                source.close();
            } catch (IOException ignored) {
            }
            // Cleared so play and seekTo know to reopen the chapter.
            source = null;
        }
    }

    private void savePosition() {
        ObAudioChapterData chapter = getCurrentChapter();
        // Saves nothing before load or after release.
        if (context == null || session == null || chapter == null) {
            return;
        }
        // The chapter number goes into the user record and the time into the chapter; load reads
        // both back.
        userData.saveChapter(chapter.getChapter(), context);
        chapter.savePosition(position, context);
    }

    /**
     * Joins four bytes, lowest first, into an int. A value of 2^31 or more comes out negative,
     * which is why the data size is masked.
     */
    private static int littleEndian(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }
}
