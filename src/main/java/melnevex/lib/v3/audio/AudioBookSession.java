package melnevex.lib.v3.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audiobook.AudioRetrieveLibraryInfo;
import melnevex.lib.ookbeeme.service.audiobook.ContentFileInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * One audiobook made ready for the player: its header, the server's chapter files and chapter
 * list, or, offline, the chapters stored on the device.
 */
public class AudioBookSession implements AudioItem {

    private final Context context;
    private final AudioRetrieveLibraryInfo info;
    private final List<ContentFileInfo> files;
    private final List<AudioChapterInfo> chapterInfos;
    private UserLibraryInfo libraryInfo;
    private AudioListener listener;

    public AudioBookSession(Activity activity, UserLibraryInfo libraryInfo) {
        this.context = activity.getApplicationContext();
        this.info = libraryInfo.toAudioRetrieveLibraryInfo();
        this.libraryInfo = libraryInfo;
        this.files = new ArrayList<ContentFileInfo>();
        this.chapterInfos = new ArrayList<AudioChapterInfo>();
    }

    public AudioBookSession(AudioRetrieveLibraryInfo info, List<ContentFileInfo> files, List<AudioChapterInfo> chapterInfos) {
        this.context = AppConfigHolder.getInstance().getContext();
        this.info = info;
        this.files = files;
        this.chapterInfos = chapterInfos;
    }

    public int getAudioBookId() {
        return info.getAudioId();
    }

    @Override
    public String getIssueCode() {
        return String.valueOf(info.getAudioId());
    }

    public ContentType getContentType() {
        return ContentType.AUDIO;
    }

    public String getTitle() {
        return info.getTitle();
    }

    public String getAuthor() {
        return info.getAuthor();
    }

    public List<ContentFileInfo> getFiles() {
        return files;
    }

    public List<AudioChapterInfo> getChapterInfos() {
        return chapterInfos;
    }

    /**
     * The library record of this audiobook, looked up in the current user's library when the
     * session was made from the server's data.
     */
    public UserLibraryInfo getLibraryInfo() {
        if (libraryInfo == null) {
            libraryInfo = OrmUserLibraryDatabaseManager.getInstance(context, ServiceLocator.getInstance().getUserManager().getCurrentUser().getDatabaseName())
                    .getUserLibraryInfo(info.getAudioId());
        }
        return libraryInfo;
    }

    void setListener(AudioListener listener) {
        this.listener = listener;
    }

    AudioListener getListener() {
        return listener;
    }

    /**
     * True when at least one chapter is on the device.
     */
    public boolean isAvailableOffline() {
        for (ObAudioChapterData chapter : ObAudioChapterData.findDownloadedAll(info.getAudioId(), context)) {
            if (chapter.getFile(context).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes this the player's audiobook and starts it from where the user left off.
     */
    public void startPlayback() {
        AudioBookManager.getInstance().load(context, this);
        context.startService(new Intent(context, MusicService.class));
        AudioBookManager.getInstance().play();
    }

    @Override
    public void play() {
        startPlayback();
    }
}
