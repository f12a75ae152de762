/*
 * Opens the player for an audiobook in the current user's library. The public entry points look up
 * the user's library record by the book's id and lead to the private openChapter. openChapter
 * shows the dialog and starts an AudioPlayer. When the session is ready, it dismisses the dialog,
 * starts playback and opens PlaybackActivity.
 */
package melnevex.lib.v3.audio;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.player.PlaybackActivity;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;

/**
 * Opens the player for an audiobook of the user's library. The dialog shows while the chapters
 * are fetched; the player screen opens once the audiobook is ready.
 */
public final class AudioChapterHelper {

    /**
     * Static helpers only; no instance is ever made.
     */
    private AudioChapterHelper() {
    }

    public static void openPlayer(Activity activity, AudioBookInfo book, SpiceRequestManager requestManager, ActivityPlaybackListener dialog) {
        UserLibraryInfo info = OrmUserLibraryDatabaseManager.getInstance(activity, ServiceLocator.getInstance().getUserManager().getCurrentUser().getDatabaseName())
                .getUserLibraryInfo(book.getId());
        // A book missing from the library has no record to build a session from, so nothing is
        // started and only a toast is shown.
        if (info == null) {
            Toast.makeText(activity, "This audiobook is not in your library", Toast.LENGTH_LONG).show();
            return;
        }
        openChapter(activity, info, dialog);
    }

    /**
     * play and playChapter each do exactly what openPlayer does.
     */
    public static void play(Activity activity, AudioBookInfo book, SpiceRequestManager requestManager, ActivityPlaybackListener dialog) {
        openPlayer(activity, book, requestManager, dialog);
    }

    public static void playChapter(Activity activity, AudioBookInfo book, SpiceRequestManager requestManager, ActivityPlaybackListener dialog) {
        openPlayer(activity, book, requestManager, dialog);
    }

    public static void openChapter(FragmentActivity activity, UserLibraryInfo info, SpiceRequestManager requestManager, ActivityPlaybackListener dialog) {
        openChapter((Activity) activity, info, dialog);
    }

    /**
     * AudioPlayer posts its callbacks to the main looper, so the dialog, toast and startActivity
     * calls below all run on the main thread.
     */
    private static void openChapter(final Activity activity, UserLibraryInfo info, final ActivityPlaybackListener dialog) {
        dialog.show();
        new AudioPlayer(activity, info, new AudioListener() {
            @Override
            public void onReady(AudioItem item) {
                // Playback starts before the player screen opens, so PlaybackActivity finds the
                // audiobook already loaded into the manager.
                dialog.dismiss();
                item.play();
                activity.startActivity(new Intent(activity, PlaybackActivity.class));
            }

            @Override
            public void onCancelled(AudioItem item) {
                // AudioPlayer reports a chapter list that failed to load with a null item; a
                // cancel that carries a session leaves the dialog as it is.
                if (item == null) {
                    dialog.dismiss();
                    Toast.makeText(activity, "The audiobook could not be loaded", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean isAutoPlay() {
                // false stops the download task from calling play again on completion, since
                // onReady has already started playback.
                return false;
            }
        }).start();
    }

    /**
     * The chapters whose files are on the device.
     */
    public static List<ObAudioChapterData> filterDownloaded(List<ObAudioChapterData> chapters) {
        // Keeps the input order and checks only the stored flag, not whether the file is on disk.
        List<ObAudioChapterData> downloaded = new ArrayList<ObAudioChapterData>();
        for (ObAudioChapterData chapter : chapters) {
            if (chapter.isDownloaded()) {
                downloaded.add(chapter);
            }
        }
        return downloaded;
    }
}
