/*
 * Background Android service that checks for new issues and runs auto downloads. Each start
 * command carries a boolean extra named by a ServiceAction. The instance-creation step sets up the
 * app-wide session, service context, library manager and shop callback. The checker syncs the
 * library through AutoDownloadHelper and posts a notification; tapping it starts this service
 * again with the download action. That action hands eligible groups to IssueDownloader and begins
 * polling progress. One static thread mirrors the active viewer's download percent into a
 * notification, and notification builders are cached in a static map by channel name.
 */
package melnevex.libv3.test;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppSession;
import melnevex.lib.DownloadManager;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.lib.preferences.PreferenceStore;
import melnevex.lib.preferences.SettingsHolder;
import melnevex.lib.preferences.StorageManager;
import melnevex.libv3.AppLogger;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.base.tabs.ShopCallback;
import melnevex.libv3.utilities.IssueDownloader;
import melnevex.libv3.utilities.LibraryManager;

public class AutoDownloadService extends Service {

    /**
     * RoboSpice manager owned by this service instance. It is started on start callbacks and
     * checks, and asked to stop in onDestroy.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * Cached builders keyed by NoticeType channel name. The map is static, so the builders outlive
     * a service instance and keep the context they were created with.
     */
    private static final Map<String, NotificationCompat.Builder> notificationBuilders = new HashMap<>();
    /**
     * Handler passed to AppSession. createServiceInstance compares against it to tell whether the
     * session was set up with this service's handler.
     */
    private static final Handler handler = new Handler();
    /**
     * The progress polling thread. updateDownloadProgress does not start another while this one is
     * alive.
     */
    private static Thread progressPoller;
    public static final int NOTICE_ID = 10000;
    public static final int PROGRESS_ID = 10001;
    private String TAG = "AutoDownloadService";

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Each action's name serves as an intent extra key with the value true. onStartCommand checks
     * the keys in a fixed order and handles only the first one that is set.
     */
    public enum ServiceAction {

        OPERATE_AUTO_DOWNLOAD("OperateAutoDownload"),
        DOWNLOADER_PROGRESS_UPDATE("DownloaderProgressUpdate"),
        CREATE_SERVICE_INSTANCE("CreateServiceInstance"),
        DO_AUTODOWNLOAD_CHECKER("DoAutodownloadChecker");

        private String actionName;

        public void setActionName(String value) {
            actionName = value;
        }

        public String getActionName() {
            return actionName;
        }

        ServiceAction(String value) {
            setActionName(value);
        }
    }

    /**
     * Pairs a notification id with a channel name; the name is the key in notificationBuilders.
     */
    public enum NoticeType {
        AUTO_DOWNLOAD_NOTICE(AutoDownloadService.NOTICE_ID, "AutoDownloadNotice"),
        DOWNLOADER_PROGRESS_UPDATE(AutoDownloadService.PROGRESS_ID, "DownloaderProgressUpdate");

        private String channelName;
        private int id;

        public void setChannelName(String value) {
            channelName = value;
        }

        public void setId(int value) {
            id = value;
        }

        public String getChannelName() {
            return channelName;
        }

        public int getId() {
            return id;
        }

        NoticeType(int id, String name) {
            setId(id);
            setChannelName(name);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns START_NOT_STICKY without doing any work when there is no network, the session is not
     * ready, or the alarm interval is zero or less. Otherwise at most one action runs, checked in
     * the order creation, download, checker, progress. In that case START_STICKY is returned even
     * for a null intent or one without extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log(TAG, "onStartCommand");
        int result;
        if (!NetworkUtils.isNetworkAvailable(this) || !ServiceLocator.getInstance().getSession().isReady() || SettingsHolder.getAlarmInterval(this) <= 0) {
            result = START_NOT_STICKY;
        } else {
            if (intent != null) {
                if (intent.getExtras() != null) {
                    Bundle extra = intent.getExtras();
                    if (extra.getBoolean(ServiceAction.CREATE_SERVICE_INSTANCE.getActionName())) {
                        createServiceInstance();
                    } else if (extra.getBoolean(ServiceAction.OPERATE_AUTO_DOWNLOAD.getActionName())) {
                        // Downloads start only when at least one eligible group exists. The shared
                        // singletons are set up before IssueDownloader runs, and progress polling
                        // begins right after it.
                        Map<String, Map<String, DownloadItem>> issueMap = AutoDownloadHelper.getAutoDownloadGroups(this);
                        if (issueMap.size() > 0) {
                            createServiceInstance();
                            IssueDownloader issueDownloader = new IssueDownloader();
                            issueDownloader.downloadAll(this, issueMap, ServiceLocator.getInstance().getSession().getAccount().getAuth().getAccessToken());
                            updateDownloadProgress();
                        }
                    } else if (extra.getBoolean(ServiceAction.DO_AUTODOWNLOAD_CHECKER.getActionName())) {
                        doAutoDownloadCheck();
                    } else if (extra.getBoolean(ServiceAction.DOWNLOADER_PROGRESS_UPDATE.getActionName())) {
                        updateDownloadProgress();
                    }
                }

            }
            result = START_STICKY;
        }

        return result;
    }

    /**
     * Sets up shared state only where it is missing or points elsewhere. AppSession is
     * re-initialised unless it already holds this service's handler, and ObServiceContext unless
     * it holds this service. LibraryManager is initialised when absent or when StorageManager has
     * no app context, and the shop callback is set when none exists. Repeated calls therefore
     * change nothing once all are set, which matters because the progress poller calls this on
     * every pass.
     */
    private void createServiceInstance() {

        AppLogger.log(TAG, "createServiceInstance");

        if ((AppSession.getInstance() == null || AppSession.getInstance().getHandler() == null || AppSession.getInstance().getHandler() != handler)) {
            AppSession.getInstance().init(this, handler);
        }

        if (ObServiceContext.getInstance() == null || ObServiceContext.getInstance().getContext() == null || ObServiceContext.getInstance().getContext() != this) {
            ObServiceContext.getInstance().createInstance(this);
        }

        if (LibraryManager.getInstance() == null || StorageManager.appContext == null) {
            // For each deleted storage item, removes its pin-key and code preferences for the
            // current user. If the item is still in the library, it also clears the
            // download-complete flag for that format.
            LibraryManager.initialize(this, new StorageManager.DeleteListener() {
                @Override
                public void onItemDeleted(UsageItemTarget target) {
                    SharedPreferences pref = PreferenceHelper.getPreferences(AutoDownloadService.this, ServiceLocator.getInstance().getSession().getAccount().getUserId());
                    pref.edit().remove(target.getPinKeyCode()).apply();
                    pref.edit().remove(target.getCode()).apply();

                    if (OrmUserLibraryDatabaseManager.getInstance(AutoDownloadService.this, ServiceLocator.getInstance().getSession().getAccount().getUserId())
                            .getUserLibraryInfo(target.getCode()) != null ) {

                        if (PreferenceStore.isDownloadComplete(AutoDownloadService.this,target.getCode(), target.getFormat())) {
                            PreferenceStore.setDownloadComplete(AutoDownloadService.this, target.getCode(), target.getFormat(), false);
                        }
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        }

        // Installs the no-op viewerListener, so code that calls getCallback() without a check,
        // such as addSampleToLibrary, gets an object.
        if (ShopStateHolder.getInstance() == null || ShopStateHolder.getInstance().getCallback() == null) {
            ShopStateHolder.getInstance().setCallback(viewerListener);
        }

    }

    /**
     * Posts a "request Started" notice and then syncs the library. The callback runs after a
     * completed sync and also after a request failure, when it receives false. Either way it reads
     * the eligible groups from the local database and counts the pending auto downloads; it posts
     * the count, or only logs when there are none.
     */
    private void doAutoDownloadCheck() {

        AppLogger.log(TAG, "doAutoDownloadCheck");

        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }

        sendNotification("request Started", NoticeType.AUTO_DOWNLOAD_NOTICE);
        AutoDownloadHelper.syncLibraryFromServer(this, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {

            @Override
            public void onResult(Boolean currResult) {
                IssueDownloader issueDownloader = new IssueDownloader();
                List<DownloadItem> autoDownloadList = issueDownloader.findAutoDownloads(AutoDownloadService.this, AutoDownloadHelper.getAutoDownloadGroups(AutoDownloadService.this), ServiceLocator.getInstance().getSession().getAccount().getAuth().getAccessToken());
                if (autoDownloadList.size() > 0) {
                    // For three found items the text reads "there is 3 issues to update"; tapping
                    // the notice starts this service with the download action.
                    sendNotification("there is " + autoDownloadList.size() + " issues to update", NoticeType.AUTO_DOWNLOAD_NOTICE);
                } else {
                    AppLogger.log(TAG, "doAutoDownloadCheck, autoDownloadList.size()==0");
                }
            }

        });

    }

    @Override
    public void onCreate() {
        AppLogger.log(TAG, "onCreate");
        super.onCreate();

    }

    /**
     * No-op shop callback for when the service runs without a UI; its two getters return empty
     * strings.
     */
    private ShopCallback viewerListener = new ShopCallback() {

        @Override
        public void refreshUsage(boolean isLocal, boolean clearOnError) {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onTabSelected(String tab) {

        }

        @Override
        public void onBookSelected(int code, String title, String format, AudioBookInfo audioBookInfo) {

        }

        @Override
        public String getCurrentTabName() {
            return "";
        }

        @Override
        public void onStorageChanged() {

        }

        @Override
        public void onResult(int resultCode, Object result) {

        }

        @Override
        public void onDownloadStarted() {

        }

        @Override
        public void onProgress(int total) {

        }

        @Override
        public void onMessage(String message, String title) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onError(String message) {

        }

        @Override
        public String getCurrentTitle() {
            return "";
        }

    };

    /**
     * If any link from DownloadManager to the download state is missing, no thread starts.
     * Otherwise a background thread, unless one is already running, polls until the active viewer
     * disappears or reaches 100 percent.
     */
    private void updateDownloadProgress() {

        if (DownloadManager.getInstance() == null || DownloadManager.getInstance().getActiveViewer() == null || DownloadManager.getInstance().getActiveViewer().getReader() == null || DownloadManager.getInstance().getActiveViewer().getReader().getDownloadState() == null) {

            if (DownloadManager.getInstance().getActiveViewer() == null || DownloadManager.getInstance().getActiveViewer().getReader() == null) {
                NotificationCompat.Builder builder = getNotificationBuilder(NoticeType.DOWNLOADER_PROGRESS_UPDATE);
                builder.setContentText("getActiveViewer == null")
                        .setOngoing(false)
                        .setProgress(0, 0, false)
                        .setSmallIcon(ResourceIds.Drawable.NOTIFICATION_ICON_COMPLETE);
            }

        } else {

            if (progressPoller != null && progressPoller.isAlive()) {
                return;
            }
            DownloadState downloadState = DownloadManager.getInstance().getActiveViewer().getReader().getDownloadState();
            // Kept final so the polling thread can use them. The builder is the cached one, so its
            // settings carry over between runs.
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder builder = getNotificationBuilder(NoticeType.DOWNLOADER_PROGRESS_UPDATE);
            builder.setOngoing(true);
            builder.setContentTitle("File Download : " + downloadState.getDisplayTitleReader());
            builder.setContentText(downloadState.getCurrentContentPercent() + "%");

            // Polls the active viewer and mirrors its download progress in the notification
            progressPoller = new Thread(new Runnable() {

                @Override
                public void run() {


                    DownloadState state;
                    // For example, at 40 percent the bar is set to 40 of 100 and the thread sleeps
                    // PROGRESS_INTERVAL. Once the percent reaches 100 or the chain to the state
                    // breaks, the loop ends and the completion notice follows.
                    while ((state = readActiveDownloadState()) != null && state.getCurrentContentPercent() < 100) {

                        AppLogger.log(TAG, "downloadProgressUpdater : " + state.getCurrentContentPercent());

                        // Refreshes the shared singletons on each pass, then reads the state again
                        // because the viewer may have gone away in the meantime.
                        createServiceInstance();
                        state = readActiveDownloadState();
                        if (state == null) {
                            break;
                        }
                        builder.setProgress(100, state.getCurrentContentPercent(), false);
                        builder.setContentTitle("File Download : " + state.getDisplayTitleReader());
                        builder.setContentText(state.getCurrentContentPercent() + "%" + readActiveReaderInfo());
                        // Posted under id 1, so each pass replaces the same notification.
                        notificationManager.notify(1, builder.build());

                        try {
                            Thread.sleep(melnevex.lib.config.AppConfig.CacheDuration.PROGRESS_INTERVAL);
                        } catch (InterruptedException e) {
                            AppLogger.log(TAG, "sleep failure");
                        }

                    }

                    // Reached both at 100 percent and when the viewer disappears, so a download
                    // that stopped early also shows the completion text.
                    builder.setContentText("Download complete")
                            .setOngoing(false)
                            .setProgress(0, 0, false)
                            .setSmallIcon(ResourceIds.Drawable.NOTIFICATION_ICON_COMPLETE);
                    notificationManager.notify(1, builder.build());
                }
            });
            progressPoller.start();


        }
    }

    /**
     * Follows the singleton chain to the active download state. A null at any link yields null,
     * which ends the poller's loop.
     */
    private static DownloadState readActiveDownloadState() {
        try {
            return DownloadManager.getInstance().getActiveViewer().getReader().getDownloadState();
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Follows the same chain to the reader info text, returning an empty string when any link is
     * null; the result is appended after the percent.
     */
    private static String readActiveReaderInfo() {
        try {
            return DownloadManager.getInstance().getActiveViewer().getReader().getReaderInfo().toString();
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Returns the cached builder for the channel, creating and caching one on first use. The
     * new-issues builder gets a title, auto-cancel and the default sound; the progress builder
     * gets only the progress icon.
     */
    private NotificationCompat.Builder getNotificationBuilder(NoticeType noticeType) {
        NotificationCompat.Builder notificationBuilder;
        if (notificationBuilders.containsKey(noticeType.getChannelName()) && notificationBuilders.get(noticeType.getChannelName()) != null) {
            notificationBuilder = notificationBuilders.get(noticeType.getChannelName());
        } else if (noticeType == NoticeType.AUTO_DOWNLOAD_NOTICE) {

            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(ResourceIds.Drawable.NOTIFICATION_ICON)
                    .setContentTitle("Melnevex New Issues Update")
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

            notificationBuilders.put(noticeType.getChannelName(), notificationBuilder);

        } else if (noticeType == NoticeType.DOWNLOADER_PROGRESS_UPDATE) {

            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(ResourceIds.Drawable.NOTIFICATION_ICON_PROGRESS);

            notificationBuilders.put(noticeType.getChannelName(), notificationBuilder);

        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        return notificationBuilder;
    }

    /**
     * Posts msg as a notification whose tap starts this service with the download action. The
     * new-issues type gets a fresh builder on each call, while the other type reuses the cached
     * new-issues builder. Both post under the new-issues id, so each message replaces the previous
     * one.
     */
    private void sendNotification(String msg, NoticeType noticeType) {

        AppLogger.log(TAG, "sendNotification");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent intent;
        NotificationCompat.Builder builder;

        Intent notificationIntent = new Intent(this, AutoDownloadService.class);
        notificationIntent.putExtra(ServiceAction.OPERATE_AUTO_DOWNLOAD.getActionName(), true);

        if (noticeType == NoticeType.AUTO_DOWNLOAD_NOTICE) {

            intent = PendingIntent.getService(this, 0, notificationIntent, 2);

            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(ResourceIds.Drawable.NOTIFICATION_ICON_NEW)
                    .setContentTitle("Melnevex New Issues Update")
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        } else {

            intent = PendingIntent.getService(this, 0, notificationIntent, 0);
            builder = getNotificationBuilder(NoticeType.AUTO_DOWNLOAD_NOTICE);

        }

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        mNotificationManager.notify(NoticeType.AUTO_DOWNLOAD_NOTICE.getId(), builder.build());

    }

    @Override
    public void onStart(Intent intent, int startId) {
        AppLogger.log(TAG, "onStart");
        // Makes sure the RoboSpice manager is running on each start.
        super.onStart(intent, startId);
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
    }

    /**
     * Asks the manager to stop only if it was started. The static poller thread and the cached
     * builders are left as they are.
     */
    @Override
    public void onDestroy() {
        AppLogger.log(TAG, "onDestroy");
        super.onDestroy();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

}
