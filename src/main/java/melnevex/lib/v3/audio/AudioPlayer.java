/*
 * Loads an audiobook's chapter list on a background thread, then queues its download and reports
 * readiness on the main thread. start spawns a plain thread that runs AudioIssueTask.loadSession,
 * which also syncs the stored chapter rows. On success it posts to the main looper, where an
 * AudioDownloadTask with the same listener is enqueued before onReady is called. On failure it
 * logs and reports onCancelled(null).
 */
package melnevex.lib.v3.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import melnevex.lib.DownloadManager;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Gets a library audiobook ready to play: asks the server for its chapters, tells the listener it
 * is ready, and queues the download of its chapters.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private final Context context;
    private final UserLibraryInfo info;
    private final AudioListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioPlayer(Context context, UserLibraryInfo info, AudioListener listener) {
        this.context = context;
        this.info = info;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server requests and database writes happen here, off the main thread.
                    final AudioBookSession session = AudioIssueTask.loadSession(context, info);
                    session.setListener(listener);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The download task gets the same listener, so that listener also
                            // receives the download's start, completion and cancel events.
                            AudioDownloadTask task = new AudioDownloadTask(context, info, listener);
                            // Enqueued before onReady, so the playback started in onReady already
                            // has its download queued.
                            DownloadManager.getInstance().enqueue(new DownloadItem(info.getIssueCode(), info.getContentType(), task, ActiveFormat.Audio), true);
                            listener.onReady(session);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "chapters of " + info.getIssueCode() + " not loaded", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null item tells the listener that the chapter list never loaded.
                            listener.onCancelled(null);
                        }
                    });
                }
            }
        }).start();
    }
}
