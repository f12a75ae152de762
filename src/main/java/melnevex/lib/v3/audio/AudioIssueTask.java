/*
 * Downloads the chapter files of one audiobook into a folder per book and reports how it goes to
 * up to two listeners. The overridden requestFiles and getTargetDir give the base task its files
 * and folder. The base task's download events come back to this task through Forwarder. If no
 * session was given, requestFiles first loads one from the server, which also syncs the stored
 * chapter rows. On completion every chapter whose file exists is flagged downloaded. Listeners are
 * always called on the main thread through mainHandler.
 */
package melnevex.lib.v3.audio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.IssueFileRequests;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audiobook.AudioChapterList;
import melnevex.lib.ookbeeme.service.audiobook.ContentFileInfo;
import melnevex.lib.ookbeeme.service.audiobook.ItemList;
import melnevex.lib.ookbeeme.service.audiobook.LibraryRequestFactory;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * Downloads the chapters of an audiobook that are not on the device in their current revision.
 * Without a session it first asks the server for the chapter files and chapter list. Each chapter
 * is stored encrypted as it comes; the player decrypts it while playing.
 */
public class AudioIssueTask extends BaseIssueTask {

    /**
     * Passed as the token version to both server requests in loadSession.
     */
    private static final int TOKEN_VERSION = 2;

    private AudioBookSession session;
    private final AudioDownloadListener downloadListener;
    private final AudioListener audioListener;
    /**
     * Bound to the main looper, so listener calls and the player reload run there whatever thread
     * the download events arrive on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioIssueTask(Activity activity, UserLibraryInfo info, AudioDownloadListener listener) {
        this(activity, info, null, listener, null, new Forwarder());
    }

    public AudioIssueTask(Activity activity, AudioBookSession session, AudioDownloadListener listener) {
        // getLibraryInfo may query the user's library database when the session was built from
        // server data.
        this(activity, session.getLibraryInfo(), session, listener, null, new Forwarder());
    }

    protected AudioIssueTask(Context context, UserLibraryInfo info, AudioListener listener) {
        this(context, info, null, null, listener, new Forwarder());
    }

    private AudioIssueTask(Context context, UserLibraryInfo info, AudioBookSession session, AudioDownloadListener downloadListener,
                           AudioListener audioListener, Forwarder forwarder) {
        super(context, info, forwarder);
        // Forwarder's task is filled in only after super returns; an event forwarded before that
        // would find it null.
        forwarder.task = this;
        this.session = session;
        this.downloadListener = downloadListener;
        this.audioListener = audioListener;
    }

    public AudioBookSession getSession() {
        return session;
    }

    @Override
    public ActiveFormat getFormat() {
        return ActiveFormat.Audio;
    }

    private int getAudioBookId() {
        // Until requestFiles loads a session, the id comes from the library record passed in as
        // the issue.
        return session != null ? session.getAudioBookId() : ((UserLibraryInfo) issue).getAudioBookID();
    }

    @Override
    protected File getTargetDir() {
        // One folder per audiobook, e.g. id 42 gives files/audio/42; mkdirs leaves an existing
        // folder unchanged.
        File dir = new File(context.getFilesDir(), "audio/" + getAudioBookId());
        dir.mkdirs();
        return dir;
    }

    /**
     * The files of the chapters still to download, named as ObAudioChapterData keeps them.
     */
    @Override
    protected List<DownloadInfo> requestFiles() throws Exception {
        // Only the constructors that take a library record leave session null, so the server round
        // trip happens here.
        if (session == null) {
            session = loadSession(context, (UserLibraryInfo) issue);
        }
        // find, not findOrCreate: a session handed in is expected to already have its user data
        // row, and loadSession creates the row otherwise.
        ObAudioUserData userData = ObAudioUserData.find(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId(), session.getAudioBookId(), context);
        List<ObAudioChapterData> stored = userData.getChapters(context);
        List<DownloadInfo> files = new ArrayList<DownloadInfo>();
        List<ContentFileInfo> fileInfos = session.getFiles();
        List<AudioChapterInfo> chapterInfos = session.getChapterInfos();
        // File entries and chapter infos are paired by list index, not by chapter number.
        for (int index = 0; index < fileInfos.size(); index++) {
            ContentFileInfo file = fileInfos.get(index);
            ObAudioChapterData chapter = null;
            // There is no break, so if several stored rows share a number, the last one wins.
            for (ObAudioChapterData data : stored) {
                if (data.getChapter() == file.getNumber()) {
                    chapter = data;
                }
            }
            // A file with no stored row gets one now, but only when a chapter info exists at the
            // same index; without one the file is still queued, just without a row.
            if (chapter == null && index < chapterInfos.size()) {
                chapter = new ObAudioChapterData(userData, file, chapterInfos.get(index));
                chapter.save(context);
            }
            // Skipped only when the row exists, is flagged downloaded, matches the server's
            // revision and its file is on disk. For example, stored revision 3 against server
            // revision 4 is fetched again.
            if (chapter != null && chapter.isDownloaded() && chapter.getRevision() == file.getContentRevision() && chapter.getFile(context).exists()) {
                continue;
            }
            DownloadInfo info = new DownloadInfo();
            info.setFileUrl(file.getFileUrl());
            // Chapter number plus .dat, e.g. chapter 7 becomes 7.dat, the same name
            // ObAudioChapterData.getFile looks for.
            info.setFileName(file.getNumber() + ".dat");
            files.add(info);
        }
        return files;
    }

    /**
     * Asks the server for the audiobook's chapter files and chapter list.
     */
    static AudioBookSession loadSession(Context context, UserLibraryInfo info) throws Exception {
        ApiClient api = ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount();
        LibraryRequestFactory factory = new LibraryRequestFactory();
        // Files and chapters come from two separate requests for the same book; each response's
        // data is cast to its request's list type.
        List<ContentFileInfo> files = ((ItemList) IssueFileRequests.load(factory.getDownloadSource(api, info.getAudioBookID(), TOKEN_VERSION)).getData()).getList();
        List<AudioChapterInfo> chapters = ((AudioChapterList) IssueFileRequests.load(factory.getChapters(api, info.getAudioBookID(), TOKEN_VERSION)).getData()).getList();
        // findOrCreate, so a first load makes the user data row that requestFiles and
        // markDownloaded later look up with find.
        ObAudioUserData userData = ObAudioUserData.findOrCreate(api.getUserId(), info.toAudioRetrieveLibraryInfo(), context);
        List<ObAudioChapterData> stored = userData.getChapters(context);
        // Stops at the shorter of the two lists, so extra files or chapters get no row here.
        for (int index = 0; index < files.size() && index < chapters.size(); index++) {
            boolean found = false;
            for (ObAudioChapterData data : stored) {
                // |= keeps found true once any stored row has this chapter number.
                found |= data.getChapter() == files.get(index).getNumber();
                // a new revision on the server: the stored chapter takes it and its old file goes
                if (data.getChapter() == files.get(index).getNumber() && data.getRevision() != files.get(index).getContentRevision()) {
                    data.update(files.get(index), chapters.get(index), context);
                    data.updateToNewRevision(context);
                }
            }
            if (!found) {
                // New rows start not downloaded, so requestFiles queues their files.
                new ObAudioChapterData(userData, files.get(index), chapters.get(index)).save(context);
            }
        }
        // The session keeps both full server lists, including entries past the shorter length.
        return new AudioBookSession(info.toAudioRetrieveLibraryInfo(), files, chapters);
    }

    /**
     * Marks every chapter whose file is now on the device as downloaded.
     */
    private void markDownloaded() {
        // Goes over every stored chapter, not just those fetched in this run; whether the file is
        // on disk decides each flag.
        ObAudioUserData userData = ObAudioUserData.find(ServiceLocator.getInstance().getUserManager().getCurrentUser().getAccount().getUserId(), getAudioBookId(), context);
        for (ObAudioChapterData chapter : userData.getChapters(context)) {
            if (chapter.getFile(context).exists()) {
                chapter.setDownloaded(true);
                chapter.save(context);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                // Reloads only when the player holds this same audiobook; the check runs on the
                // main thread at posting time.
                if (AudioBookManager.getInstance().getAudioBookId() == getAudioBookId()) {
                    AudioBookManager.getInstance().reloadChapters();
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void onStarted() {
        post(new Runnable() {
            @Override
            public void run() {
                // Either listener may be null: the public constructors set only downloadListener,
                // the protected one only audioListener.
                if (downloadListener != null) {
                    downloadListener.onStateChanged(session);
                }
                if (audioListener != null) {
                    audioListener.onStart(session);
                }
            }
        });
    }

    private void onCompleted() {
        // Flags are saved before the listener calls are posted, so the listeners and the player
        // reload see the new state.
        markDownloaded();
        post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onCompleted(session);
                }
                if (audioListener != null) {
                    // Called in order onComplete, then onDownloaded, then play only if the
                    // listener asks for auto play.
                    audioListener.onComplete(session);
                    audioListener.onDownloaded(session);
                    if (audioListener.isAutoPlay()) {
                        session.play();
                    }
                }
            }
        });
    }

    private void onStopped() {
        post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    downloadListener.onCancelled(session);
                }
                if (audioListener != null) {
                    audioListener.onStop(session);
                    audioListener.onCancelled(session);
                }
            }
        });
    }

    private void onFailed() {
        post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener != null) {
                    // The base task's failure event carries no code, so a fixed -1 is passed.
                    downloadListener.onFailed(-1);
                }
                if (audioListener != null) {
                    // Audio listeners hear of a failure as a cancel; the session is still null if
                    // the failure came before requestFiles loaded it.
                    audioListener.onCancelled(session);
                }
            }
        });
    }

    /**
     * Turns the base task's download events into audio events.
     */
    private static class Forwarder extends DownloadStyle {
        /**
         * Set by the private constructor right after super returns.
         */
        AudioIssueTask task;

        @Override
        public void onStarted() {
            task.onStarted();
        }

        @Override
        public void onCompleted(DownloadState state, ActiveFormat format) {
            task.onCompleted();
        }

        @Override
        public void onFailed() {
            task.onFailed();
        }

        @Override
        public void onDownloadStopped() {
            task.onStopped();
        }
    }
}
