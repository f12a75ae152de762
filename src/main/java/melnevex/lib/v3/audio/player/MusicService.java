/*
 * A started, unbound service that follows the shared AudioBookManager: it listens for playback
 * changes to refresh one notification and to end a registered sample player when the audiobook
 * starts. It also receives bookmark broadcasts and turns them into playBookmark calls. The static
 * instance is set in onCreate and cleared in onDestroy, so the static getters return null while
 * the service is not running. A sample is registered through setSamplePlayer or attachPlayer and
 * dropped by stopSample after its callbacks run.
 */
package melnevex.lib.v3.audio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import melnevex.lib.R;
import melnevex.lib.v3.audio.AudioBookManager;
import melnevex.lib.v3.audio.AudioBookSession;
import melnevex.lib.v3.audio.model.ObAudioChapterData;

/**
 * Keeps the audiobook playing while the app is in the background: shows the player's notification
 * and plays bookmarks the bookmark list asks for. A shop sample that is playing is ended as soon
 * as the audiobook plays again.
 */
public class MusicService extends Service {

    public static final String ACTION_PLAYBOOKMARK = "ACTION_PLAYBOOKMARK";
    private static final String CHANNEL_ID = "audiobook";
    private static final int NOTIFICATION_ID = 0;
    /**
     * Non-null only between onCreate and onDestroy.
     */
    private static MusicService instance;

    /**
     * Told when the audiobook takes over from a sample.
     */
    public interface PlaybackCallback {
        void onStopRequested();
    }

    public interface SampleListener {
        void onStopSample();
    }

    public interface SampleStopListener extends SampleListener {
    }

    private MediaPlayer samplePlayer;
    private SampleListener sampleListener;
    private PlaybackCallback playbackCallback;
    /**
     * Last state the listener saw; together with lastChapter it lets the listener redraw the
     * notification only when something changed.
     */
    private boolean wasPlaying;
    private ObAudioChapterData lastChapter;

    private final AudioBookManager.PlaybackListener playbackListener = new AudioBookManager.PlaybackListener() {
        @Override
        public void onPlaybackChanged() {
            boolean playing = AudioBookManager.getInstance().isPlaying();
            // Only the change from not playing to playing ends a sample; a chapter change while
            // already playing does not.
            if (playing && !wasPlaying) {
                stopSample();
            }
            ObAudioChapterData chapter = AudioBookManager.getInstance().getCurrentChapter();
            // The chapter is compared by reference, so a different object for the same chapter
            // still counts as a change and redraws the notification.
            if (playing != wasPlaying || chapter != lastChapter) {
                wasPlaying = playing;
                lastChapter = chapter;
                updateNotification();
            }
        }
    };

    private final BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The int extra "STOP" and the long extra "PAUSE" are passed on as they are; a missing
            // extra becomes 0.
            AudioBookManager.getInstance().playBookmark(intent.getIntExtra("STOP", 0), intent.getLongExtra("PAUSE", 0));
        }
    };

    public static MusicService getInstance() {
        return instance;
    }

    public static MusicService getService() {
        return instance;
    }

    public static void pausePlayback() {
        AudioBookManager.getInstance().pause();
    }

    public static void pauseMusic() {
        pausePlayback();
    }

    /**
     * Without a session there is nothing to resume, so play() is not called.
     */
    public static void resumePlayback() {
        if (AudioBookManager.getInstance().getSession() != null) {
            AudioBookManager.getInstance().play();
        }
    }

    public static void resumeMusic() {
        resumePlayback();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AudioBookManager.getInstance().addListener(playbackListener);
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; earlier versions take no such flag.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(bookmarkReceiver, new IntentFilter(ACTION_PLAYBOOKMARK), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bookmarkReceiver, new IntentFilter(ACTION_PLAYBOOKMARK));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command redraws the notification from the current session; START_STICKY asks
        // the system to recreate the service after it is killed, and the intent is never read, so
        // a null one does no harm.
        updateNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate set up and removes the notification, so no player notification
        // outlives the service.
        AudioBookManager.getInstance().removeListener(playbackListener);
        unregisterReceiver(bookmarkReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isPlaying() {
        return AudioBookManager.getInstance().isPlaying();
    }

    public boolean isPlaybackActive() {
        return isPlaying();
    }

    /**
     * The shop sample now playing, or null once it has ended.
     */
    public void setSamplePlayer(MediaPlayer player, SampleListener listener) {
        // The listener is dropped when the player is null, so clearing the player also clears its
        // listener.
        samplePlayer = player;
        sampleListener = player == null ? null : listener;
    }

    public void attachPlayer(MediaPlayer player, PlaybackCallback callback) {
        // Shares samplePlayer with setSamplePlayer, so whichever call came last owns the player,
        // while a listener and a callback set by both calls can stay set together.
        samplePlayer = player;
        playbackCallback = player == null ? null : callback;
    }

    /**
     * Tells the listener and the callback but does not stop the MediaPlayer itself; the callbacks
     * are what end the sample. All three fields are cleared so the same sample is not stopped
     * twice.
     */
    private void stopSample() {
        if (samplePlayer == null) {
            return;
        }
        if (sampleListener != null) {
            sampleListener.onStopSample();
        }
        if (playbackCallback != null) {
            playbackCallback.onStopRequested();
        }
        samplePlayer = null;
        sampleListener = null;
        playbackCallback = null;
    }

    private void updateNotification() {
        AudioBookSession session = AudioBookManager.getInstance().getSession();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // With no session the notification is removed rather than shown without a title.
        if (session == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        ObAudioChapterData chapter = AudioBookManager.getInstance().getCurrentChapter();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose ID already exists leaves that channel in place, so
            // repeating this on every update does no harm; from API 26 a notification needs a
            // channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audiobook", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        String subtitle = chapter == null ? "" : chapter.getTitle();
        // a tap on the notification shows it in the NotificationPlayer, which takes the notification away
        Intent intent = new Intent(this, NotificationPlayer.class).putExtra("title", session.getTitle()).putExtra("subtitle", subtitle);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_player);
        views.setTextViewText(R.id.notification_title, session.getTitle());
        views.setTextViewText(R.id.notification_subtitle, subtitle);
        // The notification is ongoing only while playing, so a paused one can be swiped away;
        // FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent, so a tap always
        // carries the current title and chapter, and FLAG_IMMUTABLE is required on newer Android
        // versions.
        builder.setSmallIcon(isPlaying() ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(session.getTitle())
                .setContentText(subtitle)
                .setContent(views)
                .setOngoing(isPlaying())
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
