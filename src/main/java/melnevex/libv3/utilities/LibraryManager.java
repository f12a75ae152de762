/*
 * Coordinates the signed-in user's library: it opens SKILLLANE video courses, picks a reading
 * format and starts the matching reader task, and tracks storage usage and download state for each
 * item. LibraryManager is a singleton built by initialize(), which also fills the static
 * appContext, topActivity, deleteListener and deleting fields inherited from StorageManager, so it
 * must run before any other call. Opening a book goes downloadIfNeeded, then checkRevision (in
 * free mode), then downloadWithFormatChoice, then showFormatPicker, then openReader, which hands a
 * task to AppSession. The deleting flag marks whether the cached storage total in preferences may
 * be reused: size calculations set it and openReader clears it.
 */
package melnevex.libv3.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.AppSession;
import melnevex.lib.BaseIssueTask;
import melnevex.lib.DownloadManager;
import melnevex.lib.EpubTask;
import melnevex.lib.PdfTask;
import melnevex.lib.PreferenceHelper;
import melnevex.lib.adapter.FormatAdapter;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneCourseResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.ApiUrls;
import melnevex.lib.ui.FormatOption;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.download.DownloadAction;
import melnevex.lib.ui.download.DownloadCallback;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.RestoreCallback;
import melnevex.lib.ui.download.SizeCallback;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.ui.download.model.IssueItem;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.preferences.NetworkUtils;
import melnevex.lib.preferences.PreferenceStore;
import melnevex.lib.preferences.StorageManager;
import melnevex.lib.v3.skilllane.SkillLaneActivityV2;
import melnevex.lib.v3.skilllane.model.ChapterItem;
import melnevex.libv3.R;
import melnevex.libv3.reader.greelane.GreelaneTask;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;

public class LibraryManager extends StorageManager {
    /**
     * Shared singleton; it stays null until initialize() first runs, so getInstance() and
     * getLibraryManager() return null before that.
     */
    protected static LibraryManager instance;
    /**
     * Holds the last format picker dialog that showFormatPicker showed, so an item tap can dismiss
     * it; it is replaced on each show and never cleared.
     */
    private AlertDialog formatDialog;

    /**
     * Private so that the only instance comes from initialize().
     */
    private LibraryManager() {
    }

    /**
     * Builds the instance only on the first call, but every call overwrites the static listener
     * and context and resets deleting to false, so a later call replaces the context used
     * everywhere and forces the next size query to recompute instead of using the cache.
     */
    public static void initialize(Context context, DeleteListener deleteListener) {
        if (null == instance) {
            instance = new LibraryManager();
            setInstance(instance);
        }
        StorageManager.deleteListener = deleteListener;
        StorageManager.appContext = context;
        StorageManager.deleting = false;
    }

    /**
     * The activity stored here is used by ensureNetwork, downloadWithFormatChoice, openReader and
     * the size methods, so it should be updated whenever the foreground activity changes.
     */
    public static void setTopActivity(FragmentActivity activity) {
        StorageManager.topActivity = activity;
    }

    /**
     * Same field as getInstance(); both return null until initialize() has run.
     */
    public static LibraryManager getLibraryManager() {
        return instance;
    }

    public static LibraryManager getInstance() {
        return instance;
    }

    /**
     * Works only when the current user's library has a record for issueCode whose type is
     * SKILLLANE; for a missing record or any other type nothing happens and onResultCallback is
     * never called. An expired course reports false at once and then offers the course page. A
     * course whose expiry text is non-empty and that shouldWarningExpired() flags waits on a
     * dialog for the user's choice. Otherwise playback starts at the first chapter.
     */
    public void openSkillLaneIfAvailable(final String issueCode, final String title, final FragmentActivity fragmentActivity, final SpiceManager spiceManager, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> onResultCallback) {
        UserLibraryInfo userLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(fragmentActivity, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).getUserLibraryInfo(issueCode);
        boolean libraryExisted = userLibraryInfo != null;

        if (libraryExisted && userLibraryInfo.getContentType() == ContentType.SKILLLANE) {
            if (userLibraryInfo.isExpired()) {
                onResultCallback.onResult(false);
                showNotAvailableDialog(userLibraryInfo, fragmentActivity, spiceManager);
            } else if (!TextUtils.isEmpty(userLibraryInfo.getDisplayStringToExpired(fragmentActivity)) && userLibraryInfo.shouldWarningExpired()) {
                showExpiredDialog(userLibraryInfo, fragmentActivity, spiceManager, onResultCallback);
            } else {
                playSkillLaneCourse(issueCode, title, -404, fragmentActivity, spiceManager, onResultCallback);
            }
        }
    }

    /**
     * The callback is settled by the dialog: Continue starts playback, which reports the result
     * later, and cancelling (back key or outside tap) reports false. dismiss() does not trigger
     * the cancel listener, so the callback is not called twice after Continue.
     */
    private void showExpiredDialog(final UserLibraryInfo info, final FragmentActivity fragmentActivity, final SpiceManager spiceManager, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> onResultCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(Html.fromHtml("" + fragmentActivity.getString(R.string.skilllane_expiring_title) + ""));

        // Builds a message made of the quoted course name on its own line, followed by the
        // expiring text and the remaining-time string.
        String message = "\"" + info.getName() + "\" \n" + fragmentActivity.getString(R.string.skilllane_expiring_message) + " " + info.getDisplayStringToExpired(fragmentActivity);
        builder.setMessage(message);

        builder.setPositiveButton(fragmentActivity.getString(R.string.skilllane_expiring_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                playSkillLaneCourse(info.getIssueCode(), info.getTitle(), -404, fragmentActivity, spiceManager, onResultCallback);
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onResultCallback.onResult(false);
            }
        });
        builder.create().show();
    }

    /**
     * The positive button leads to the course page through openSkillLane, and the negative button,
     * labelled with the platform OK string, only closes; neither button touches any result
     * callback.
     */
    private void showNotAvailableDialog(final UserLibraryInfo info, final FragmentActivity fragmentActivity, final SpiceManager spiceManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setTitle(Html.fromHtml("" + fragmentActivity.getString(R.string.skilllane_expired_title) + ""));

        String message = "\"" + info.getName() + "\" \n" + fragmentActivity.getString(R.string.skilllane_expired_message);
        builder.setMessage(message);

        builder.setPositiveButton(fragmentActivity.getString(R.string.skilllane_expired_action), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openSkillLane(info, fragmentActivity, spiceManager);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(fragmentActivity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Plain one-button dialog showing the given title and a fixed unavailable-course message.
     */
    public void showMessageDialog(String title, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        String message = activity.getString(R.string.skilllane_unavailable_message);
        builder.setMessage(message);

        builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Does nothing for non-SKILLLANE items. An item with an empty path cannot be routed, so the
     * user sees the unavailable message; otherwise the shop base URL from ApiUrls is joined with
     * the item's path and routed with the SKILLLANE hint, type and mature-content flag.
     */
    public void openSkillLane(UserLibraryInfo libraryInfo, FragmentActivity fragmentActivity, SpiceManager spiceManager) {
        if (libraryInfo.getContentType() == ContentType.SKILLLANE) {
            if (TextUtils.isEmpty(libraryInfo.getPath())) {
                showMessageDialog(libraryInfo.getTitle(), fragmentActivity);
            } else {
                UrlRouter.routeUrl(fragmentActivity, UrlRouter.HINT_SKILLLANE, ApiUrls.getShopV4Url() + libraryInfo.getPath(), libraryInfo.getTitle(), ContentType.SKILLLANE.getIntValue(), libraryInfo.isMatureContent());
            }
        }
    }

    /**
     * Calls exactly one of the action's three methods for each outcome: onCancel when no network
     * is available, a confirm dialog when isNetworkConnected() reports true, and onProceed
     * otherwise. Inside the dialog, the callback passed as CancelCallback proceeds, the
     * ConfirmCallback declines, and the settings button opens Wi-Fi settings and cancels.
     */
    private void ensureNetwork(final DownloadAction action) {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            action.onCancel();
        } else if (isNetworkConnected()) {
            Dialog dialog = ConfirmDialogs.createNetworkDialog(topActivity, new ConfirmDialogs.CancelCallback() {
                @Override
                public void onClick() {
                    action.onProceed();
                }
            }, new ConfirmDialogs.ConfirmCallback() {
                @Override
                public void onClick() {
                    action.onDecline();
                }
            }, new ConfirmDialogs.SettingsCallback() {
                @Override
                public void onClick() {
                    // Uses the static topActivity directly; the settings screen opens on top of it
                    // while the pending action is cancelled, not retried.
                    StorageManager.topActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    action.onCancel();
                }
            });
            // Backing out of the dialog counts as a cancel, so the action still gets an answer.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    action.onCancel();
                }
            });
            DialogHelper.show(topActivity, dialog);
        } else {
            action.onProceed();
        }
    }

    /**
     * Gates playback on ensureNetwork, then chains two requests through spiceManager: the course
     * request, and then the streaming URL request for one chapter. Every failure path, decline or
     * cancel reports false. true is reported only after a usable URL arrives, just before
     * SkillLaneActivityV2 is launched.
     */
    public void playSkillLaneCourse(final String issueCode, final String title, final int chapterId, final Activity activity, final SpiceManager spiceManager, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean> callback) {
        ensureNetwork(new DownloadAction() {
            @Override
            public void onCancel() {
                callback.onResult(false);
            }

            @Override
            public void onProceed() {
                // The member id of the current user's profile is sent with the app id and issue
                // code; it needs a signed-in user with a profile.
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest courseRequest = ServiceLocator.getInstance().getApiProvider().getLibraryService().requestSkillLaneCourse(AppConfig.appId, issueCode, ServiceLocator.getInstance().getUserManager().getCurrentUser().getProfile().getMemberId());
                spiceManager.execute(courseRequest, new RequestListener() {
                    @Override
                    public void onRequestSuccess(Object o) {
                        handleCourseResult((SkillLaneCourseResult) o);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        callback.onResult(false);
                    }

                    public void handleCourseResult(final SkillLaneCourseResult courseResult) {
                        // The course must have at least one part before any chapter can be chosen;
                        // otherwise the user gets the "Empty link url" toast and false.
                        if (courseResult != null && courseResult.getData() != null && courseResult.getData().getParts() != null && !courseResult.getData().getParts().isEmpty()) {
                            int validChapterId;
                            // -404 means no chapter was chosen, so the course starts at its first chapter
                            if (chapterId == -404) {
                                // Takes the first chapter of the first part, so that part must
                                // hold at least one chapter, and its lesson number must be a
                                // decimal integer string for parseInt.
                                ChapterItem chapterItem = courseResult.getData().getParts().get(0).getChapters().get(0);
                                validChapterId = Integer.parseInt(chapterItem.getLessonNumber());
                            } else {
                                validChapterId = chapterId;
                            }

                            // The streaming request uses the numeric course id from the response,
                            // not the issue code the caller passed.
                            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest requestSRequest = ServiceLocator.getInstance().getApiProvider().getLibraryService().requestSkillLaneStreamingUrl(AppConfig.appId, String.valueOf(courseResult.getData().getId()), validChapterId, ServiceLocator.getInstance().getUserManager().getCurrentUser().getProfile().getMemberId());
                            // Copied into a final local so the inner listener can put it into the
                            // intent.
                            final int finalValidChapterId = validChapterId;
                            spiceManager.execute(requestSRequest, new RequestListener() {
                                @Override
                                public void onRequestSuccess(Object o) {
                                    handleStreamingUrlResult((SkillLaneChapterStreamingUrlResult) o);
                                }

                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                    callback.onResult(false);
                                    Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                                }

                                public void handleStreamingUrlResult(SkillLaneChapterStreamingUrlResult url) {
                                    if (url == null || url.getData() == null || TextUtils.isEmpty(url.getData().getFirstAvailableUrl())) {
                                        Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                                        callback.onResult(false);
                                        return;
                                    }
                                    // Reported before the activity starts, so callers learn of
                                    // success even though the launch happens afterwards.
                                    callback.onResult(true);

                                    String firstAvailableUrl = url.getData().getFirstAvailableUrl();
                                    if (!firstAvailableUrl.startsWith("http")) {
                                        firstAvailableUrl = "http:" + url.getData().getFirstAvailableUrl();
                                    }

                                    // Flattens all chapters in part order into one list, stamping
                                    // each chapter with its part id, course id and part name so
                                    // the player can group them. The chapter objects from the
                                    // response are changed in place.
                                    ArrayList<ChapterItem> outlines = new ArrayList<>();
                                    for (SkillLanePartsInfoServiceV4 part : courseResult.getData().getParts()) {
                                        for (ChapterItem c : part.getChapters()) {
                                            c.setPartId(part.getId());
                                            c.setCourseId(part.getCourseID());
                                            c.setPartName(part.getName());
                                        }
                                        outlines.addAll(part.getChapters());
                                    }

                                    Intent intent = new Intent(activity, SkillLaneActivityV2.class);
                                    intent.putExtra("URL_VIDEO_DATA_KEY", firstAvailableUrl);
                                    intent.putExtra("COURSE_OUTLINE_DATA_KEY", outlines);
                                    intent.putExtra("TITLE_VIDEO_DATA_KEY", title);
                                    // The chapter id is passed as a String extra, so the receiving
                                    // activity must read it as a string.
                                    intent.putExtra("ID_VIDEO_DATA_KEY", "" + finalValidChapterId);
                                    activity.startActivity(intent);

                                }
                            });
                        } else {
                            callback.onResult(false);
                            Toast.makeText(activity, "Empty link url", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }

            @Override
            public void onDecline() {
                callback.onResult(false);
            }
        });
    }

    /**
     * Opener that checkRevision calls back into. onOpenWithFallback resets the shared AppSession
     * before showing the format choice, used after stored content was wiped; onOpen keeps the
     * session, used when the user chooses Later.
     */
    protected IssueOpener downloadCallback = new IssueOpener() {
        @Override
        public void onOpenWithFallback(DownloadCallback callback, IssueItem issueItem, DownloadStyle downloadStyle, Context context, IssueOpener opener) {
            AppSession session = AppSession.getInstance();
            session.reset();

            downloadWithFormatChoice(callback, issueItem, downloadStyle);
        }

        @Override
        public void onOpen(DownloadCallback callback, IssueItem issueItem, DownloadStyle downloadStyle) {
            downloadWithFormatChoice(callback, issueItem, downloadStyle);
        }
    };

    /**
     * Cancels any running storage job first. Outside free mode, or when checkRevision has not
     * taken over, it goes straight to the format choice; when checkRevision returns true it has
     * already opened the item or shown a dialog that will.
     */
    public void downloadIfNeeded(DownloadCallback callback, IssueItem issueItem, DownloadStyle downloadStyle) {
        cancelToken.cancel();
        boolean isFreeMode = AppConfig.isFreeMode(appContext, true);

        if (!isFreeMode || !checkRevision(callback, issueItem, downloadStyle, appContext, downloadCallback)) {
            downloadWithFormatChoice(callback, issueItem, downloadStyle);
        }
    }

    /**
     * Shows the picker with the default mode, which may answer synchronously or after a dialog
     * tap. The chosen format is set on the callback, stored on library records not opened from a
     * detail page, flagged as not yet downloaded when a download was requested and is incomplete,
     * and then passed to openReader.
     */
    public void downloadWithFormatChoice(final DownloadCallback downloadCallback, final IssueItem issueItem, final DownloadStyle downloadStyle) {
        cancelToken.cancel();
        getLibraryManager().showFormatPicker(topActivity, issueItem, new FormatSelectListener() {
            @Override
            public void onFormatSelected(ActiveFormat format) {
                downloadCallback.setFormat(format);
                if (issueItem instanceof UserLibraryInfo && !issueItem.isViewFromDetailPage()) {
                    UserLibraryInfo libraryInfo = (UserLibraryInfo) issueItem;
                    libraryInfo.setActiveFormat(format);
                    libraryInfo.saveToDatabase(StorageManager.appContext, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
                }

                // The item is cast to DownloadState here, so callers must pass items that also
                // implement that type.
                if (downloadCallback != null && downloadCallback.isDownloadRequested() && !isPurchasedFormat((DownloadState) issueItem, format)) {
                    downloadCallback.onFormatNotDownloaded();
                }
                openReader(issueItem, downloadStyle, downloadCallback, format);
            }
        }, FormatAdapter.FORMAT_MODE_DEFAULT);

        // Cleared after showFormatPicker has already read it, so an action-point entry forces the
        // picker once and later opens use the saved format.
        if (issueItem.isFromActionPoint())
            issueItem.setIsFromActionPoint(false);
    }

    @Override
    public List<UsageItemTarget> getUsageItems() {
        List<UsageItemTarget> items = new ArrayList<>();

        String userId = ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId();
        List<UserLibraryInfo> stores = new ArrayList<>();
        OrmUserLibraryDatabaseManager library = OrmUserLibraryDatabaseManager.getInstance(appContext, userId);
        stores.addAll(library.getUserLibraryInfosByIssueCode(getInfo(userId)));

        for (UserLibraryInfo store : stores) {
            items.addAll(store.toUsageStorageItem(appContext, new long[]{0}));
        }

        return items;
    }

    @Override
    public void calculateSize(final SizeCallback sizeCallback) {
        if (deleting) {
            long cachedUsage = PreferenceHelper.getPreferences(topActivity, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).getLong("key_user_storage_cache_space_used", DEFAULT_USED_SPACE);
            if (cachedUsage != DEFAULT_USED_SPACE) {
                sizeCallback.onStart();
                sizeCallback.onSizeCalculated(cachedUsage);
                return;
            }
        }
        // Cancels any earlier size or list job on the shared token before reusing it, so only the
        // latest request delivers a result.
        cancelToken.cancel();
        final String userId = ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId();
        sizeCallback.onStart();
        cancelToken.setActionInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction() {
            @Override
            public Object doAsync() {
                // One-element array used as a running total that toUsageStorageItem adds into for
                // each store; its single slot is the result.
                final long[] usedSpace = {0};
                List<UserLibraryInfo> stores = OrmUserLibraryDatabaseManager.getInstance(appContext, userId).getUserLibraryInfosByIssueCode(getInfo(userId));
                for (UserLibraryInfo store : stores) {
                    if (null != store) {
                        store.toUsageStorageItem(topActivity, usedSpace);
                    }
                }
                return usedSpace[0];
            }
        });

        cancelToken.setActionOnResult(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Long>() {
            @Override
            public void onResult(Long aLong) {
                sizeCallback.onSizeCalculated(aLong);
                // Caches the fresh total under the current user's preferences and sets deleting so
                // later queries can skip the scan until openReader or initialize clears it.
                PreferenceHelper.getPreferences(topActivity, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).edit().putLong("key_user_storage_cache_space_used", aLong).apply();
                deleting = true;
            }
        });

        // Each run creates a new single-thread executor for the token.
        cancelToken.setExecutorService(Executors.newSingleThreadExecutor());
        cancelToken.start();
    }

    @Override
    public void loadDownloadedBooks(final ReadDownloadedBookListener readDownloadedBookListener) {
        cancelToken.cancel();
        final long[] usedSpace = {0};
        final String userId = ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId();
        // Issue codes are read on the calling thread before the background work starts; the scan
        // then only touches the database.
        final List<String> infoIssues = getInfo(userId);
        final List<UsageItemTarget> usageItems = new ArrayList<>();
        readDownloadedBookListener.onPrepareUI();
        cancelToken.setActionInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction() {
            @Override
            public Object doAsync() {
                List<UserLibraryInfo> stores = OrmUserLibraryDatabaseManager.getInstance(appContext, userId).getUserLibraryInfosByIssueCode(infoIssues);
                for (UserLibraryInfo store : stores) {
                    List<? extends UsageItemTarget> items = store.toUsageStorageItem(appContext, usedSpace);
                    usageItems.addAll(items);
                }
                return null;
            }
        });
        cancelToken.setActionOnResult(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction() {
            @Override
            public void onResult(Object o) {
                readDownloadedBookListener.onFinishReadData(usedSpace[0]);
                readDownloadedBookListener.onFinishReadDownloadUsageItem(usageItems);
                // Stores the new total so calculateSize and getUsedSpaceBytes can reuse it.
                PreferenceHelper.getPreferences(appContext, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).edit().putLong("key_user_storage_cache_space_used", usedSpace[0]).apply();
                deleting = true;
            }
        });
        cancelToken.setExecutorService(Executors.newSingleThreadExecutor());
        cancelToken.start();
    }

    @Override
    public long getUsedSpaceBytes() {
        if (deleting) {
            long cachedUsage = PreferenceHelper.getPreferences(topActivity, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).getLong("key_user_storage_cache_space_used", DEFAULT_USED_SPACE);
            if (cachedUsage != DEFAULT_USED_SPACE) {
                return cachedUsage;
            }
        }

        final long[] usedSpace = {0};
        List<UserLibraryInfo> stores = OrmUserLibraryDatabaseManager.getInstance(appContext, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).getUserLibraryInfosByIssueCode(getInfo(ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()));
        for (UserLibraryInfo store : stores) {
            store.toUsageStorageItem(appContext, usedSpace);
        }

        PreferenceHelper.getPreferences(topActivity, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).edit().putLong("key_user_storage_cache_space_used", usedSpace[0]).apply();

        deleting = true;
        return usedSpace[0];
    }

    @Override
    public boolean isPurchasedFormat(DownloadState downloadState, ActiveFormat format) {
        boolean isPurchased = false;
        UserLibraryInfo libraryInfo = null;
        if (downloadState instanceof UserLibraryInfo) {
            libraryInfo = (UserLibraryInfo) downloadState;
        } else {
            libraryInfo = OrmUserLibraryDatabaseManager.getInstance(appContext, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).getUserLibraryInfo(downloadState.getIssueCode());
        }

        if (libraryInfo != null) {
            if (null == format) {
                format = libraryInfo.getActiveFormat();
            }
            isPurchased = PreferenceStore.isDownloadComplete(appContext, libraryInfo.getIssueCode(), format);
        }

        return isPurchased;
    }

    @Override
    public boolean isPurchased(DownloadState downloadState) {
        boolean isPurchased = false;
        UserLibraryInfo libraryInfo = null;
        if (downloadState instanceof UserLibraryInfo) {
            libraryInfo = (UserLibraryInfo) downloadState;
        } else {
            libraryInfo = OrmUserLibraryDatabaseManager.getInstance(appContext, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId()).getUserLibraryInfo(downloadState.getIssueCode());
        }

        if (libraryInfo != null) {
            boolean PDF = true;
            boolean Epub = true;
            boolean audio = true;
            if (libraryInfo.isPDFFormat()) {
                PDF = PreferenceStore.isDownloadComplete(appContext, libraryInfo.getIssueCode(), ActiveFormat.PDF);
            }

            if (libraryInfo.isEpubFormat()) {
                Epub = PreferenceStore.isDownloadComplete(appContext, libraryInfo.getIssueCode(), ActiveFormat.Epub);
            }

            if (libraryInfo.isAudioType()) {
                audio = PreferenceStore.isDownloadComplete(appContext, libraryInfo.getIssueCode(), ActiveFormat.Audio);
            }

            isPurchased = PDF && Epub && audio;
        }

        return isPurchased;
    }

    @Override
    public void restoreIfRemoved(String issueCode) {
        OrmUserLibraryDatabaseManager library = OrmUserLibraryDatabaseManager.getInstance(appContext, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
        library.restoreIfRemove(issueCode, new RestoreCallback() {
            @Override
            public void onRestored() {
                if (ShopStateHolder.getInstance() != null && ShopStateHolder.getInstance().getCallback() != null) {
                    ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, false);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    public void refreshUsage(boolean refreshFreeshelf, boolean remove) {
        if (ShopStateHolder.getInstance() != null && ShopStateHolder.getInstance().getCallback() != null) {
            ShopStateHolder.getInstance().getCallback().refreshTabFragments(remove, refreshFreeshelf);
        }
    }

    @Override
    public void onStorageChanged() {
        if (ShopStateHolder.getInstance() != null && ShopStateHolder.getInstance().getCallback() != null) {
            ShopStateHolder.getInstance().getCallback().showAlert(appContext.getString(R.string.storage_changed_message));
        }
    }

    /**
     * SKILLLANE content counts as available only when a record exists and has not expired; other
     * types defer to isContentAvailableOnLibrary. The user id here comes from the ApiFactory
     * session, while most other methods use ServiceLocator's current user.
     */
    public boolean isContentAvailable(Context context, int contentType, String issueCode, int contentId) {
        boolean isAvailable = false;
        if (contentType == ContentType.SKILLLANE.getIntValue()) {
            UserLibraryInfo skillLaneLibrary = OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getSession().getUserId()).getUserLibraryInfo(issueCode, false);
            if (skillLaneLibrary != null) {
                isAvailable = !skillLaneLibrary.isExpired();
            }
        } else {
            isAvailable = isContentAvailableOnLibrary(context, contentType, issueCode, contentId);
        }
        return isAvailable;
    }

    /**
     * Returns false whenever contentId is 0, whatever the type. Non-audio items are checked in the
     * library by issue code. Audio items parse issueCode as an integer, find the member's audio
     * data, and count as available only if the library also holds a record for its audiobook id.
     */
    public boolean isContentAvailableOnLibrary(Context context, int contentType, String issueCode, int contentId) {
        boolean isAvailableOnLibrary = false;
        // A null context falls back to the application context set by initialize.
        if (context == null) {
            context = appContext;
        }
        if (contentId != 0) {
            if (contentType != ContentType.AUDIO.getIntValue()) {
                isAvailableOnLibrary = OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getSession().getUserId()).isAvailableOnLibrary(issueCode, false);
            } else {
                ObAudioUserData userData = ObAudioUserData.find(ServiceLocator.getInstance().getUserManager().getCurrentUser().getProfile().getMemberId(), Integer.parseInt(issueCode), context, false);
                OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(context, ApiFactory.getInstance().getSession().getUserId());
                if (userData != null && manager.getUserLibraryInfo(userData.getAudiobookId()) != null) {
                    isAvailableOnLibrary = true;
                }
            }
        }
        return isAvailableOnLibrary;
    }

    public void openReader(final IssueItem issueItem, final DownloadStyle downloadStyle, final DownloadCallback downloadCallback, final ActiveFormat activeFormat) {
        // Clears deleting so the next size query rescans, since opening may download files and
        // change usage.
        deleting = false;
        restoreIfRemoved(issueItem.getIssueCode());
        // Replaces any download listener set before, so only the latest opened item's callback
        // receives progress updates.
        DownloadManager.getInstance().setDownloadListener(new DownloadManager.DownloadListener() {
            @Override
            public void onDownloadUpdate(DownloadItem downloadItem) {
                if (downloadCallback != null) {
                    downloadCallback.onDownloadUpdated();
                }
            }
        });
        // Audio items only get the restore and listener steps above; no reader task is started for
        // them here.
        if (issueItem.getMagazineIssueType() != ContentType.AUDIO.getIntValue()) {
            BaseIssueTask issueTask = null;
            // When a download was requested, prepareDownload must agree first; false stops the
            // open with no task started.
            if (downloadCallback != null && downloadCallback.isDownloadRequested()) {
                if (!downloadCallback.prepareDownload()) {
                    return;
                }
                // Greelane content starts its own task and returns early, so it skips the
                // open-reader flag and the analytics event below.
                if (activeFormat == ActiveFormat.GREELANE) {
                    GreelaneTask task = new GreelaneTask(topActivity, AppConfigHolder.getInstance().getConfig().getGreelaneConfig(), issueItem);
                    AppSession session = AppSession.getInstance();
                    session.startTask(task, false);
                    return;
                } else if (activeFormat == ActiveFormat.Epub) {
                    issueTask = new EpubTask(topActivity, issueItem, downloadStyle);
                } else {
                    // The download branch builds the PDF task with the top activity, while the
                    // plain-open branch below uses the application context.
                    issueTask = new PdfTask(ApiFactory.getInstance().getSession().getUserId(), topActivity, issueItem, downloadStyle, false);
                }
            } else {
                if (activeFormat == ActiveFormat.GREELANE) {
                    GreelaneTask task = new GreelaneTask(topActivity, AppConfigHolder.getInstance().getConfig().getGreelaneConfig(), issueItem);
                    AppSession session = AppSession.getInstance();
                    session.startTask(task, false);
                    return;
                } else if (activeFormat == ActiveFormat.Epub) {
                    issueTask = new EpubTask(topActivity, issueItem, downloadStyle);
                } else {
                    issueTask = new PdfTask(ApiFactory.getInstance().getSession().getUserId(), appContext, issueItem, downloadStyle, false);
                }
            }
            // Reached only for Epub or PDF tasks, so issueTask is set here; any format other than
            // GREELANE or Epub falls into the PDF branch.
            issueTask.setOpenReader(true);
            AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(12, null));
            AppSession.getInstance().startTask(issueTask, true);
        }
    }

    /**
     * Skips the dialog and reports the item's saved format when the item is not viewed from a
     * detail page, not from an action point, and has a format other than NONE. Otherwise it lists
     * PDF and Epub, plus GREELANE only in default mode. With no options it shows a toast and never
     * calls the listener; with one option it reports that option directly; otherwise a list dialog
     * is shown.
     */
    public void showFormatPicker(final Activity activity, final IssueItem issue, final FormatSelectListener listener, final int mode) {
        final List<FormatOption> options = new ArrayList<FormatOption>();
        if (!issue.isViewFromDetailPage() && !issue.isFromActionPoint() && issue.getActiveFormat() != ActiveFormat.NONE) {
            listener.onFormatSelected(issue.getActiveFormat());
        } else {
            if (issue.isPDFFormat()) options.add(new FormatOption(ActiveFormat.PDF));
            if (issue.isEpubFormat()) options.add(new FormatOption(ActiveFormat.Epub));
            if (mode == FormatAdapter.FORMAT_MODE_DEFAULT) {
                if (issue.isGreelaneFormat()) options.add(new FormatOption(ActiveFormat.GREELANE));
            }

            if (options.isEmpty()) {
                Toast.makeText(activity, "no format support", Toast.LENGTH_SHORT).show();
            } else if (options.size() > 1 || (mode == FormatAdapter.FORMAT_MODE_ALT && issue.isGreelaneFormat())) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View formatPickerView = inflater.inflate(R.layout.dialog_format_list, null);
                ListView formatList = (ListView) formatPickerView.findViewById(R.id.format_list_view);
                formatList.setAdapter(new FormatAdapter(activity, options, issue, mode));
                formatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // In ALT mode a tap toggles: it cancels an active download of that format,
                        // refuses an already completed one with a toast, and otherwise starts it
                        // through the listener.
                        if (mode == FormatAdapter.FORMAT_MODE_ALT) {

                            DownloadItem downloadItem = new DownloadItem(issue.getIssueCode(), options.get(position).getFormat());

                            if (DownloadManager.getInstance().isDownloading(downloadItem)) {
                                DownloadManager.getInstance().cancelDownload(downloadItem);
                            } else {
                                if (StorageManager.getInstance().isPurchasedFormat(issue, options.get(position).getFormat())) {
                                    Toast.makeText(activity, "This format is download complete.", Toast.LENGTH_SHORT).show();
                                    // Returns before the dismiss step below, so the dialog stays
                                    // open after this toast.
                                    return;
                                } else {
                                    listener.onFormatSelected(options.get(position).getFormat());
                                }
                            }
                        } else {
                            listener.onFormatSelected(options.get(position).getFormat());
                        }
                        if (formatDialog != null && formatDialog.isShowing()) {
                            formatDialog.dismiss();
                        }
                    }
                });

                String title = activity.getResources().getString(R.string.select_format_title);
                if (mode == FormatAdapter.FORMAT_MODE_ALT) {
                    title = activity.getResources().getString(R.string.select_download_format_title);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title).setView(formatPickerView).create();
                // Keeps the dialog returned by show() so the item click handler above can close
                // it.
                formatDialog = builder.show();
            } else {
                listener.onFormatSelected(options.get(0).getFormat());
            }
        }
    }

    /**
     * Acts only on UserLibraryInfo records whose content revision differs from the last one seen,
     * and returns true when it took over the open. An unread item (empty recent-read date) is
     * refreshed silently; a read one gets a dialog.
     */
    public boolean checkRevision(final DownloadCallback callback, final DownloadState state, final DownloadStyle style, final Context context, final IssueOpener opener) {
        boolean result = false;
        if (state instanceof UserLibraryInfo) {
            final UserLibraryInfo info = (UserLibraryInfo) state;
            final boolean isFresh = info.getRecentReadDate().equals("");
            if (info.getContentRevision() != info.getOldContentRevision()) {
                if (isFresh) {
                    // Marks the revision as seen before wiping and reopening, so later checks find
                    // the revisions equal and do not repeat the refresh.
                    markRevisionSeen(state, context);
                    deleteItems(info.toUsageStorageItem(context), true);
                    opener.onOpenWithFallback(callback, info, style, context, opener);
                    result = true;
                } else {
                    showNewVersionDialog(callback, info, style, context, opener);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Counts PDF, Epub and Greelane support; for example, PDF plus Greelane gives 2, so the result
     * is true. Audio is not counted.
     */
    public boolean hasMultipleFormats(UserLibraryInfo libraryInfo) {
        int count = 0;
        boolean pdf = libraryInfo.isPDFFormat();
        boolean epub = libraryInfo.isEpubFormat();
        boolean greelane = libraryInfo.isGreelaneFormat();
        if (pdf) {
            count++;
        }
        if (epub) {
            count++;
        }
        if (greelane) {
            count++;
        }
        return count > 1;
    }

    /**
     * Copies the current revision into the old-revision field and saves it; other DownloadState
     * types are left untouched.
     */
    public void markRevisionSeen(DownloadState state, Context context) {
        if (state instanceof UserLibraryInfo) {
            final UserLibraryInfo libraryInfo = (UserLibraryInfo) state;
            libraryInfo.setOldContentRevision(libraryInfo.getContentRevision());
            libraryInfo.saveToDatabase(context, ServiceLocator.getInstance().getUserManager().getCurrentUser().getUserId());
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the opener is always called
     * through one of its buttons. OK marks the revision seen, deletes stored files and reopens
     * with a session reset; Later opens the existing copy without marking, so the prompt returns
     * the next time.
     */
    public void showNewVersionDialog(final DownloadCallback callback, final UserLibraryInfo info, final DownloadStyle style, final Context context, final IssueOpener opener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("New Version Available")
                .setMessage("Your content has been updated, please select \"OK\" to reload new data.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Library", "DIFFERENT REVISION - RE-DOWNLOAD");
                        markRevisionSeen(info, context);
                        StorageManager.deleteItems(info.toUsageStorageItem(context), true);
                        opener.onOpenWithFallback(callback, info, style, context, opener);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("Library", "DIFFERENT REVISION - NO DOWNLOAD");
                        opener.onOpen(callback, info, style);
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sets or clears the download-complete flag that isPurchasedFormat and isPurchased read for
     * this issue and format.
     */
    public void updateFormat(String currentIssueCode, ActiveFormat format, boolean enable) {
        PreferenceStore.setDownloadComplete(topActivity, currentIssueCode, format, enable);
    }

    /**
     * Receives the format chosen in showFormatPicker, either synchronously when no dialog is
     * needed or later from a dialog tap.
     */
    public interface FormatSelectListener {
        void onFormatSelected(ActiveFormat format);
    }
}
