/*
 * Keeps one shared MediaPlayer for playing samples, created the first time getPlayer is called.
 * Its subclass treats a null or empty data source as a no-op and sets skipNextPrepare. The
 * following prepare or prepareAsync is then skipped once instead of running on a player with no
 * source. stop resets the player so it can be used again. release frees it, so the next getPlayer
 * builds a new one.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.FileDescriptor;
import java.io.IOException;

public class SamplePlayer {


    private MediaPlayer player;
    private static SamplePlayer instance = null;

    /**
     * Set by a no-op setDataSource, cleared by a real one, and used up by the next prepare or
     * prepareAsync.
     */
    private boolean skipNextPrepare = false;

    private SamplePlayer() {

    }

    public static SamplePlayer getInstance() {
        if (instance == null) {
            instance = new SamplePlayer();
        }
        return instance;
    }

    public MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer() {

                @Override
                public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
                    // A null uri leaves the player without a source and marks the next prepare to
                    // be skipped.
                    if (uri == null) {
                        skipNextPrepare = true;
                    } else {
                        skipNextPrepare = false;
                        super.setDataSource(context, uri);
                    }
                }

                @Override
                public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
                    // Same rule for a null file descriptor.
                    if (fd == null) {
                        skipNextPrepare = true;
                    } else {
                        skipNextPrepare = false;
                        super.setDataSource(fd);
                    }
                }

                @Override
                public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
                    // The path is recorded as a Crashlytics key before the empty check, so crash
                    // reports show it even when it is empty.
                    Crashlytics.setString("Play Sample", "Path : " + path);
                    if (TextUtils.isEmpty(path)) {
                        skipNextPrepare = true;
                    } else {
                        skipNextPrepare = false;
                        super.setDataSource(path);
                    }
                }

                @Override
                public void prepare() throws IOException, IllegalStateException {
                    // Skipping also clears the flag, so only one prepare is skipped. For example,
                    // setDataSource("") then prepare() does nothing, but a second prepare() calls
                    // the real one.
                    if (skipNextPrepare) {
                        skipNextPrepare = false;
                    } else {
                        super.prepare();
                    }
                }

                @Override
                public void prepareAsync() throws IllegalStateException {
                    // Same one-time skip as prepare, for the asynchronous call.
                    if (skipNextPrepare) {
                        skipNextPrepare = false;
                    } else {
                        super.prepareAsync();
                    }
                }
            };
        }
        return player;
    }

    /**
     * stop followed by reset puts the player back in its idle state so a new data source can be
     * set; nothing happens if no player exists yet.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    /**
     * Clearing the field after release makes the next getPlayer create a fresh player instead of
     * returning the released one.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }


}
