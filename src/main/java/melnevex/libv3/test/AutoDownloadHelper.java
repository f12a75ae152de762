/*
 * Links the UI, the auto-download service and the local library database. Actions reach
 * AutoDownloadService as intents, and the checker action is scheduled as a repeating alarm.
 * syncLibraryFromServer fetches the full library list over RoboSpice. On a successful response,
 * syncLibraryWithServer rebuilds the database on a single-thread executor and then clears the read
 * markers held in preferences. The static syncTask field is shared by both methods, so a newer
 * sync cancels the job still pending. getAutoDownloadGroups reads the database and returns, for
 * each eligible group, its issues keyed by issue code for the downloader.
 */
package melnevex.libv3.test;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import melnevex.lib.DeviceIdHelper;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.preferences.SettingsHolder;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;

public class AutoDownloadHelper {

    /**
     * Holds the latest sync job. It starts as an empty job so cancel() can be called before any
     * sync has been built, and each new sync replaces it.
     */
    private static com.arasthel.asyncjob.AsyncJob syncTask = new com.arasthel.asyncjob.AsyncJob<>();
    /**
     * One worker thread, so sync jobs queued here run one after another rather than in parallel.
     */
    private static final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
    /**
     * Delivers an action to AutoDownloadService as a boolean extra named after the action. The
     * checker action is not started at once; it is scheduled as a repeating alarm that fires now
     * and then every SettingsHolder.getAlarmInterval milliseconds. The two other handled actions
     * start the service directly, and any other action does nothing here.
     */
    public static void sendServiceAction(Context context, AutoDownloadService.ServiceAction serviceAction) {
        Intent intent = new Intent(context, AutoDownloadService.class);
        intent.putExtra(serviceAction.getActionName(), true);

        if (serviceAction == AutoDownloadService.ServiceAction.DO_AUTODOWNLOAD_CHECKER) {
            // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on each call,
            // so scheduling again replaces the existing alarm rather than adding a second one.
            PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), SettingsHolder.getAlarmInterval(context), pintent);
        } else if (serviceAction == AutoDownloadService.ServiceAction.DOWNLOADER_PROGRESS_UPDATE) {
            context.startService(intent);
        } else if (serviceAction == AutoDownloadService.ServiceAction.OPERATE_AUTO_DOWNLOAD) {
            context.startService(intent);
        }

    }

    /**
     * Starts the service with only the instance-creation flag, which makes it set up the shared
     * session, service context, library manager and shop callback.
     */
    public static void requestServiceInstance(Context context) {
        Intent intent = new Intent(context, AutoDownloadService.class);
        intent.putExtra(AutoDownloadService.ServiceAction.CREATE_SERVICE_INSTANCE.getActionName(), true);
        context.startService(intent);
    }

    /**
     * Asks the server for every library item and hands a successful response to
     * syncLibraryWithServer. On a request failure the listener receives false. On success the
     * listener is passed on to the sync job. When the server answers but reports no success,
     * neither of these happens.
     */
    public static void syncLibraryFromServer(Context context, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> currListener) {

        // A finishing Activity or a null context is replaced by the app's current context, because
        // the request and the later database work need a live one. Any other context is used as
        // given.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                context = AppConfigHolder.getInstance().getCurrentContext();
            }
        } else if (context == null) {
            context = AppConfigHolder.getInstance().getCurrentContext();
        }

        final Context requestContext = context;

        SpiceRequestManager requestManager = AppConfigHolder.getInstance().getSession().getRequestManager();

        // The shared request manager is started lazily, since RoboSpice requires a started manager
        // before execute.
        if (!requestManager.isStarted()) {
            requestManager.start(context);
        }

        requestManager.execute(ServiceLocator.getInstance().getApiClient().getLibraryService().requestGetAllLibrary(String.valueOf(ApiFactory.getInstance().getClientConfig().getAppId()), AppConfig.ALL_LIBRARY_TYPE, ApiFactory.getInstance().getApiConfig().getApiToken()), new RequestListener<GetMagazineLibraryCore>() {

            @Override
            public void onRequestSuccess(GetMagazineLibraryCore response) {
                handleResponse(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (currListener != null) {
                    currListener.onResult(false);
                }
            }

            public void handleResponse(GetMagazineLibraryCore response) {
                // Drops any older pending sync job in favour of this newer response, before
                // checking whether the response succeeded.
                syncTask.cancel();
                if (response.isSuccess()) {
                    syncLibraryWithServer(response, requestContext, currListener);
                }
            }

        });
    }

    /**
     * Collects the names of groups that may be auto-downloaded. A grouped item qualifies when it
     * is not a book, audio or writer book, or when it has a book series name. For example, a
     * magazine in group X adds X, while a plain book without a series adds nothing. Each name is
     * kept once, in first-seen order.
     */
    public static Map<String, Map<String, DownloadItem>> getAutoDownloadGroups(Context context) {

        List<UserLibraryInfo> infos = new ArrayList<>();
        infos.addAll(getAllUserLibraryInfos(context, false));

        List<String> groupNames = new ArrayList<>();

        for (UserLibraryInfo info : infos) {
            if (info.canHaveGroup() && (!(info.isBookType() || info.isAudioType() || info.isWriterBookType()) || info.haveBookSeriesName())) {
                if (!groupNames.contains(info.getGroupName())) {
                    groupNames.add(info.getGroupName());
                }
            }
        }

        return getGroupIssueMap(context, groupNames);

    }

    /**
     * Loads the listed groups for the current user and keeps a group only if none of its items is
     * a book, audio, epub or writer book. One such item drops the whole group, even when earlier
     * items were already mapped. Within a group, a repeated issue code keeps the last item.
     */
    private static Map<String, Map<String, DownloadItem>> getGroupIssueMap(Context context, List<String> groupNames) {

        Map<String, UserLibraryGroupItemInfo> userLibraryGroups = new HashMap<>();
        userLibraryGroups.putAll(OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getClientConfig().getDatabaseName()).getGroupUserLibraryInfos(groupNames, LibrarySyncHelper.getCurrentUserId(context), false));

        Map<String, Map<String, DownloadItem>> ret = new HashMap<>();
        boolean invalidGroup;

        for (UserLibraryGroupItemInfo libItemGroup : userLibraryGroups.values()) {

            // Reset for each group so that one rejected group does not exclude the next.
            invalidGroup = false;
            Map<String, DownloadItem> issueMap = new HashMap<>();

            // groups holding books, audio, epub or writer items are left out
            for (UserLibraryInfo libItem : libItemGroup.getUserLibraryInfos()) {

                if (libItem.isBookType() || libItem.isAudioType() || libItem.isEpubFormat() || libItem.isWriterBookType()) {
                    invalidGroup = true;
                    break;
                } else {
                    String pinCode = libItem.getIssueCode();
                    issueMap.put(pinCode, libItem);
                }

            }

            if (!invalidGroup) {
                ret.put(libItemGroup.getGroupName(), issueMap);
            }

        }

        return ret;
    }

    /**
     * Reads all library rows of the current user from the client's configured database, passing
     * the flag straight to the query.
     */
    public static List<UserLibraryInfo> getAllUserLibraryInfos(Context context, boolean isFilterDeleted) {
        return OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getClientConfig().getDatabaseName()).getAllUserLibraryInfoItems(isFilterDeleted, LibrarySyncHelper.getCurrentUserId(context));
    }

    /**
     * Saves a non-epub issue as a sample library entry for the signed-in user and asks the shop
     * callback to refresh usage. It returns the save result, or false for an epub issue, which is
     * not stored. The shop callback must already be set, because it is called without a check.
     */
    public static boolean addSampleToLibrary(Activity activity, MagazineIssueInfo magInfo) {
        boolean currResult = false;

        if (!magInfo.isEpubFormat()) {

            UserLibraryInfo info = new UserLibraryInfo(magInfo, true);
            info.setSample(true);

            currResult = info.saveToDatabase(activity, ServiceLocator.getInstance().getSession().getAccount().getUserId());

            ShopStateHolder.getInstance().getCallback().refreshUsage(true, false);

        }

        return currResult;
    }

    /**
     * For every given library code that is a key in the default preferences, removes that key and
     * marks the database row as read with this device's id. When the preferences are empty, it
     * returns early and the database is not opened.
     */
    private static void markReadedInLibrary(Collection<? extends String> storedKeys, Context context) {

        SharedPreferences pref = PreferenceHelper.getDefaultPreferences(context);

        if (pref.getAll().isEmpty()) {
            return;
        }

        OrmUserLibraryDatabaseManager db = OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getClientConfig().getDatabaseName());

        for (String libraryCode : storedKeys) {
            if (pref.contains(libraryCode)) {
                pref.edit().remove(libraryCode).apply();
                db.updateReadedUserLibraryInfo(libraryCode, DeviceIdHelper.getDeviceId());
            }
        }

    }

    /**
     * Builds and starts a task on a shared single-thread executor that rebuilds the library from the
     * server list. A null listener is replaced with a no-op.
     */
    private static void syncLibraryWithServer(GetMagazineLibraryCore response, Context context, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> currResult) {

        syncTask.cancel();

        com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> currListener;
        if (currResult == null) {
            currListener = new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {

                @Override
                public void onResult(Boolean result) {

                }

            };
        } else {
            currListener = currResult;
        }

        syncTask = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<Boolean>() {

                    // Rows to write. The list belongs to this one job, so each sync starts from an
                    // empty list.
                    List<UserLibraryInfo> infos = new ArrayList<>();

                    @Override
                    public Boolean doAsync() {
                        return this.syncLibraryItems();
                    }

                    // Every server item is recorded in serverPinMap by code, including the ones
                    // skipped below, so later steps see the full server list. An audio item is
                    // added only when its per-user audio record can be found or created, and it
                    // takes its recent read date from that record. A writer book is deleted from
                    // the database first and then added, so its row is rewritten from server data.
                    public Boolean syncLibraryItems() {

                        ArrayMap<String, GetMagazineLibraryInfo> serverPinMap = new ArrayMap<>();

                        for (GetMagazineLibraryInfo libInfo : response.getData().getList()) {

                            serverPinMap.put(libInfo.getCode(), libInfo);
                            UserLibraryInfo userLibraryInfo = new UserLibraryInfo(libInfo);

                            // The type names are compared without regard to case.
                            if (userLibraryInfo.getItemType().equalsIgnoreCase("Audio")) {

                                ObAudioUserData userData = ObAudioUserData.findOrCreate(ServiceLocator.getInstance().getSession().getAccount().getUserId(), userLibraryInfo.toAudioRetrieveLibraryInfo(), context);

                                if (userData == null) {
                                    continue;
                                } else {
                                    userLibraryInfo.setRecentReadDate(userData.getRecentReadDate());
                                    userData.save(context);
                                }
                            } else if (userLibraryInfo.getItemType().equalsIgnoreCase("WriterBook")) {

                                userLibraryInfo.deleteFromDatabase(context, ServiceLocator.getInstance().getSession().getAccount().getUserId());

                                infos.add(userLibraryInfo);
                                continue;
                            }

                            infos.add(userLibraryInfo);

                        }

                        // The database is updated before the read markers are applied, so
                        // markReadedInLibrary marks rows that were just written from the server
                        // list.
                        OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getClientConfig().getDatabaseName()).updateUserLibraryInfosFromServer(infos, serverPinMap);
                        AutoDownloadHelper.markReadedInLibrary(serverPinMap.keySet(), context);

                        return true;

                    }

                })
                .doWhenFinished(currListener)
                .withExecutor(syncExecutor)
                .create();

        syncTask.start();
    }

}
