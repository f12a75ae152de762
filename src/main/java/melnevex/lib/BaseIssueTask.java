package melnevex.lib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.request.DownloadInfo;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.libv3.reader.ReaderActivity;

/**
 * Downloads the files of one issue into its format folder. The cover comes first, then the files
 * the services name for the chosen format. Progress goes to the issue's download state: content
 * size counts 100 per file, so the content percent moves evenly over all files. A task runs on
 * whatever thread calls run(), and opens the reader on the main thread; pause and cancel stop it
 * between two reads.
 */
public abstract class BaseIssueTask implements Runnable {
    private static final String TAG = "BaseIssueTask";
    private static final int BUFFER_SIZE = 8192;
    private static final String COVER_FILE = "cover.jpg";

    /**
     * LoadCover while the cover comes in, LoadInteractive while the content files do.
     */
    public enum State {
        Idle, Queued, LoadCover, LoadInteractive, Paused, Completed, Failed, Cancelled
    }

    protected Context context;
    protected DownloadState issue;
    protected DownloadStyle downloadStyle;
    private volatile State state = State.Idle;
    private volatile int loadedCount;
    private volatile int totalCount;
    private volatile boolean wifiNotAvailable;
    private boolean openReader;

    protected BaseIssueTask(Context context, DownloadState issue, DownloadStyle downloadStyle) {
        this.context = context;
        this.issue = issue;
        this.downloadStyle = downloadStyle;
    }

    /**
     * The format this task downloads.
     */
    public abstract ActiveFormat getFormat();

    /**
     * The folder the files go to; made if missing.
     */
    protected abstract File getTargetDir();

    /**
     * Asks the services which files make up the issue. Runs on the task's thread.
     */
    protected abstract List<DownloadInfo> requestFiles() throws Exception;

    public DownloadState getIssue() {
        return issue;
    }

    public DownloadState getIssueInfo() {
        return issue;
    }

    public DownloadState getDownloadState() {
        return issue;
    }

    /**
     * With true, the reader opens the files once they are all in.
     */
    public void setOpenReader(boolean openReader) {
        this.openReader = openReader;
    }

    public State getState() {
        return state;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Files done out of all files, e.g. " (3/10)"; empty before the file list is known.
     */
    public String getReaderInfo() {
        return totalCount > 0 ? " (" + loadedCount + "/" + totalCount + ")" : "";
    }

    public synchronized void reset() {
        state = State.Idle;
        loadedCount = 0;
        totalCount = 0;
    }

    synchronized void setQueued() {
        state = State.Queued;
    }

    /**
     * A running task stops at its next read and reports the pause; a queued one just keeps the
     * paused state. wifiNotAvailable tells the listeners why it paused.
     */
    public synchronized void pause(boolean wifiNotAvailable) {
        if (state == State.Queued || state == State.LoadCover || state == State.LoadInteractive || state == State.Idle) {
            this.wifiNotAvailable = wifiNotAvailable;
            state = State.Paused;
        }
    }

    public synchronized void cancel() {
        if (state != State.Completed) {
            state = State.Cancelled;
        }
    }

    /**
     * True while the content files, not the cover, are coming in.
     */
    public boolean isContentDownloading() {
        return state == State.LoadInteractive;
    }

    public boolean isStopped() {
        return state == State.Paused || state == State.Cancelled;
    }

    @Override
    public void run() {
        if (!advance(State.LoadCover)) {
            return;
        }
        notifyStarted();
        try {
            File dir = getTargetDir();
            downloadCover(dir);
            List<DownloadInfo> files = requestFiles();
            totalCount = files.size();
            loadedCount = 0;
            issue.setMaxContentSize(totalCount * 100);
            issue.setCurrentContentSize(0);
            if (advance(State.LoadInteractive)) {
                for (DownloadInfo file : files) {
                    if (!fetch(file.getFileUrl(), new File(dir, getFileName(file, loadedCount)), false)) {
                        break;
                    }
                    loadedCount++;
                    issue.setCurrentContentSize(loadedCount * 100);
                }
            }
            if (!advance(State.Completed)) {
                if (state == State.Paused) {
                    notifyPaused();
                } else {
                    notifyStopped();
                }
                return;
            }
            issue.setIsDownloadedContent(true);
            notifyCompleted();
        } catch (Exception e) {
            Log.e(TAG, "download of " + issue.getIssueCode() + " failed", e);
            if (advance(State.Failed)) {
                notifyFailed();
            } else if (state == State.Paused) {
                notifyPaused();
            } else {
                notifyStopped();
            }
        }
        if (openReader && state == State.Completed) {
            final String title = issue.getTitle();
            // on the main thread: an activity that starts another one cancels its views' input there
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ReaderActivity.open(context, issue.getIssueCode(), TextUtils.isEmpty(title) ? issue.getIssueCode() : title, getFormat(), getTargetDir());
                }
            });
        }
    }

    /**
     * Moves to the next state unless the task was paused or cancelled meanwhile.
     */
    private synchronized boolean advance(State next) {
        if (isStopped()) {
            return false;
        }
        state = next;
        return true;
    }

    /**
     * A missing or unreachable cover does not stop the content download.
     */
    private void downloadCover(File dir) {
        File cover = new File(dir, COVER_FILE);
        if (!TextUtils.isEmpty(issue.getCoverUrl()) && !cover.exists()) {
            try {
                fetch(issue.getCoverUrl(), cover, true);
            } catch (IOException e) {
                Log.w(TAG, "cover of " + issue.getIssueCode() + " not loaded", e);
            }
        }
        issue.setIsDownloadedCover(true);
    }

    /**
     * Writes the url's body to target through a .part file, so a stopped or failed download
     * leaves no half file behind. Returns false when the task was stopped meanwhile.
     */
    private boolean fetch(String fileUrl, File target, boolean cover) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
        connection.setInstanceFollowRedirects(true);
        File part = new File(target.getPath() + ".part");
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + fileUrl);
            }
            int length = connection.getContentLength();
            if (cover) {
                issue.setMaxCoverSize(length);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isStopped()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (cover) {
                        issue.setCurrentCoverSize((int) read);
                    } else if (length > 0) {
                        issue.setCurrentContentSize(loadedCount * 100 + (int) (read * 100 / length));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            return true;
        } finally {
            part.delete();
            connection.disconnect();
        }
    }

    /**
     * The server's file name if it sends one, else the last path segment of the url, else the
     * file's position. Only the last part of a name counts, so no file lands outside the folder.
     */
    private String getFileName(DownloadInfo file, int index) {
        String name = file.getFileName();
        if (TextUtils.isEmpty(name)) {
            name = Uri.parse(file.getFileUrl()).getLastPathSegment();
        }
        name = TextUtils.isEmpty(name) ? "" : new File(name).getName();
        return TextUtils.isEmpty(name) || name.equals("..") ? String.valueOf(index) : name;
    }

    private void notifyStarted() {
        if (downloadStyle != null) {
            downloadStyle.onStarted();
            downloadStyle.notifyStart();
            downloadStyle.onStart();
            downloadStyle.onDownloadStarted();
            downloadStyle.onLoading(issue.isSample());
        }
    }

    private void notifyPaused() {
        if (downloadStyle != null) {
            downloadStyle.onPaused(true);
            downloadStyle.notifyPaused(wifiNotAvailable);
            downloadStyle.onPause();
            downloadStyle.onDownloadStopped();
        }
    }

    private void notifyStopped() {
        if (downloadStyle != null) {
            downloadStyle.notifyStop();
            downloadStyle.onDownloadStopped();
            downloadStyle.onFinished();
        }
    }

    private void notifyFailed() {
        if (downloadStyle != null) {
            downloadStyle.onFailed();
            downloadStyle.notifyStop();
            downloadStyle.onDownloadFailed(true);
            downloadStyle.onFinished();
        }
    }

    private void notifyCompleted() {
        if (downloadStyle != null) {
            downloadStyle.onCompleted(issue, getFormat());
            downloadStyle.notifyComplete(issue, getFormat());
            downloadStyle.onDownloaded(issue, getFormat());
            downloadStyle.onDownloadCompleted(issue, getFormat());
            downloadStyle.onFinished();
        }
    }
}
