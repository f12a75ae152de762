package melnevex.lib.preferences;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;

import com.arasthel.asyncjob.AsyncJob;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.PreferenceHelper;
import melnevex.lib.R;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.storage.FormatFilePaths;
import melnevex.lib.ui.download.ContentAccessCallback;
import melnevex.lib.ui.download.SizeCallback;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

/**
 * The downloaded content on this device: where it is, how much room it takes, which items the
 * user pinned, and deleting it. The library manager of the app extends it and is its one
 * instance.
 */
public abstract class StorageManager {

    /** Stands for "not measured yet" in the cached usage. */
    public static final long DEFAULT_USED_SPACE = -1L;

    private static final String KEY_STORAGE_LIMIT = "key_user_storage_limit";
    private static final int OPEN_EVENT = 12;

    private static StorageManager instance;

    public static Context appContext;
    public static FragmentActivity topActivity;
    public static Activity currentActivity;
    public static DeleteListener deleteListener;
    public static boolean deleting;
    /** The room always kept free, in MB and in bytes. */
    public static long cacheLimitMB;
    public static long cacheLimit;

    /** Runs one background measure or load at a time; cancel() stops the one running. */
    protected AsyncJob cancelToken = new AsyncJob();

    private boolean loading;
    private boolean downloading;
    private boolean refreshing;
    private boolean resetSpeed;

    public interface DeleteListener {
        void onItemDeleted(UsageItemTarget target);

        void onFinished();
    }

    public static StorageManager getInstance() {
        return instance;
    }

    protected static void setInstance(StorageManager manager) {
        instance = manager;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void setActivity2(Activity activity) {
        currentActivity = activity;
    }

    public abstract List<UsageItemTarget> getUsageItems();

    public abstract void calculateSize(SizeCallback sizeCallback);

    public abstract void loadDownloadedBooks(ReadDownloadedBookListener listener);

    public abstract long getUsedSpaceBytes();

    public abstract boolean isPurchasedFormat(DownloadState downloadState, ActiveFormat format);

    public abstract boolean isPurchased(DownloadState downloadState);

    public abstract void restoreIfRemoved(String issueCode);

    public abstract void refreshUsage(boolean refreshFreeshelf, boolean remove);

    public abstract void onStorageChanged();

    /** Whether the item is in the signed-in user's library; userId 0 means nobody signed in. */
    public abstract boolean isContentAvailable(Context context, int contentType, String issueCode, int userId);

    public abstract boolean isContentAvailableOnLibrary(Context context, int contentType, String issueCode, int userId);

    public boolean isContentAvailable(Context context, int contentType, String issueCode, String userId) {
        return isContentAvailable(context, contentType, issueCode, Integer.parseInt(userId));
    }

    public boolean isContentAvailableOnLibrary(Context context, int contentType, String issueCode, String userId) {
        return isContentAvailableOnLibrary(context, contentType, issueCode, Integer.parseInt(userId));
    }

    public boolean isInLibrary(Context context, int contentType, String issueCode, int userId) {
        return isContentAvailable(context, contentType, issueCode, userId);
    }

    /** Whether the item's files in its current format were downloaded completely. */
    public boolean isDownloaded(UserLibraryInfo info, String userKey) {
        return PreferenceStore.isDownloadComplete(appContext, info.getIssueCode(), info.getActiveFormat());
    }

    /** Whether a folder of the item's current format holds files. */
    public boolean hasLocalFile(UserLibraryInfo info, String userId) {
        File[] files = getFormatFolder(info.getIssueCode(), info.getActiveFormat()).listFiles();
        return files != null && files.length > 0;
    }

    /** An expired item may not be opened. */
    public void checkAccess(UserLibraryInfo info, ContentAccessCallback callback) {
        if (info == null) {
            callback.onError();
        } else if (info.isExpired()) {
            callback.onDenied();
        } else {
            callback.onGranted();
        }
    }

    /** After its chapters changed, an audiobook counts as not fully downloaded. */
    public void refreshAudioBook(UserLibraryInfo info, Activity activity) {
        PreferenceStore.setDownloadComplete(activity, info.getIssueCode(), ActiveFormat.Audio, false);
    }

    /** The badge drawn on a cover for the format, or 0 for none. */
    public int getCoverOverlay(UserLibraryInfo info, ActiveFormat format) {
        return format == ActiveFormat.Audio ? R.drawable.ic_audio_available : 0;
    }

    public void removeUsageItem(UsageItemTarget item, boolean keepPinned) {
        deleteItems(Collections.singletonList(item), keepPinned);
    }

    /** The bytes of a file, or of everything under a folder. */
    public long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    private static File getFormatFolder(String issueCode, ActiveFormat format) {
        if (format == ActiveFormat.Epub) {
            return FormatFilePaths.getEpubPath(issueCode, false);
        } else if (format == ActiveFormat.GREELANE) {
            return FormatFilePaths.getGreelanePath(issueCode, false);
        } else if (format == ActiveFormat.Audio) {
            return FormatFilePaths.getAudioPath(issueCode, false);
        }
        return FormatFilePaths.getPdfPath(issueCode, false);
    }

    /**
     * Deletes the downloaded files of each item and reports each to the delete listener; with
     * keepPinned, pinned items are left.
     */
    public static void deleteItems(List<? extends UsageItemTarget> items, boolean keepPinned) {
        for (UsageItemTarget item : items) {
            if (keepPinned && instance != null && instance.isPinned(item.getPinKeyCode())) {
                continue;
            }
            deleteRecursively(getFormatFolder(item.getCode(), item.getFormat()));
            if (deleteListener != null) {
                deleteListener.onItemDeleted(item);
            }
        }
        deleting = false;
        if (deleteListener != null) {
            deleteListener.onFinished();
        }
    }

    /** Deletes every downloaded format of an issue. */
    public static void deleteIssue(String issueCode) {
        for (ActiveFormat format : ActiveFormat.values()) {
            if (format != ActiveFormat.NONE) {
                deleteRecursively(getFormatFolder(issueCode, format));
            }
        }
        deleting = false;
    }

    /** Deletes the downloads the user did not pin. */
    public void clearUnpinnedSelected() {
        List<UsageItemTarget> unpinned = new ArrayList<>();
        for (UsageItemTarget item : getUsageItems()) {
            if (!isPinned(item.getPinKeyCode())) {
                unpinned.add(item);
            }
        }
        deleteItems(unpinned, false);
    }

    /** The codes of the issues of a user that have a download folder on this device. */
    public List<String> getInfo(String userId) {
        List<String> codes = new ArrayList<>();
        File content = FormatFilePaths.getPdfPath("", false).getParentFile();
        File[] formats = content.listFiles();
        if (formats != null) {
            for (File formatFolder : formats) {
                File[] issues = formatFolder.listFiles();
                if (issues != null) {
                    for (File issue : issues) {
                        if (issue.isDirectory() && !codes.contains(issue.getName())) {
                            codes.add(issue.getName());
                        }
                    }
                }
            }
        }
        return codes;
    }

    private static String currentUserId() {
        return ServiceLocator.getInstance().getSession().getUserId();
    }

    public boolean isPinned(String pinKeyCode) {
        return PreferenceHelper.getPreferences(appContext, currentUserId()).getBoolean(pinKeyCode, false);
    }

    public void setPinned(String pinKeyCode, boolean pinned) {
        PreferenceHelper.getPreferences(appContext, currentUserId()).edit().putBoolean(pinKeyCode, pinned).apply();
    }

    /** The room the user allows downloads to take, in MB. */
    public int getStorageLimitMB(Activity activity) {
        return PreferenceHelper.getPreferences(activity, currentUserId()).getInt(KEY_STORAGE_LIMIT, (int) cacheLimitMB);
    }

    public long getAvailableBytes(String path) {
        return new StatFs(path).getAvailableBytes();
    }

    /** True on a connection that may cost money, where a download asks first. */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void trackEvent(String issueCode) {
        AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(OPEN_EVENT, issueCode));
    }

    public void updateActiveFormat(String issueCode, ActiveFormat format, boolean downloaded) {
        PreferenceStore.setDownloadComplete(appContext, issueCode, format, downloaded);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /** Whether the audio player starts again at normal speed. */
    public void setResetSpeed(boolean resetSpeed) {
        this.resetSpeed = resetSpeed;
    }
}
