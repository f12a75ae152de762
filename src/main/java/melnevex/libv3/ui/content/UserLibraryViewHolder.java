/*
 * A RecyclerView row for one item in the user's library. bind takes a BannerItem whose payload
 * must be a UserLibraryInfo, fills the title and subtitle, and loads the cover through a
 * CoverTransformation. A row tap refreshes the tabs and opens the record freshly read from the
 * database. The download and more buttons open an ItemMenu whose callbacks open the content, queue
 * a download in a chosen or inferred format, show a widget or SkillLane page, or track the issue.
 * Download and audio callbacks record completion in preferences and in LibraryManager. libraryInfo
 * and itemData are set only in bind, so bind must precede any click.
 */
package melnevex.libv3.ui.content;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import melnevex.lib.BaseIssueTask;
import melnevex.lib.DownloadManager;
import melnevex.lib.EpubDownloadTask;
import melnevex.lib.PdfDownloadTask;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.model.DownloadItem;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.picker.FormatPickerMode;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.ui.ItemMenu;
import melnevex.lib.ui.listener.BaseClickListener;
import melnevex.lib.ui.download.DownloadStyle;
import melnevex.lib.ui.download.model.DownloadState;
import melnevex.lib.ui.transform.CoverTransformation;
import melnevex.lib.v3.audio.AudioChapterHelper;
import melnevex.lib.v3.audio.AudioDownloadTask;
import melnevex.lib.v3.audio.AudioItem;
import melnevex.lib.v3.audio.AudioListener;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.preferences.PreferenceStore;
import melnevex.lib.preferences.StorageManager;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.feature.BannerItem;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * ViewHolder housing content from user library
 */
public class UserLibraryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Protected so subclasses can reach the cover view and the root view.
     */
    protected ImageView coverImage;
    protected View rootView;
    private Context context;
    /**
     * Shared request manager used for audio chapters, SkillLane, shop links and free-access
     * requests.
     */
    private SpiceRequestManager meService;
    /**
     * Starts as the constructor value, and bind replaces it with each item's own content type.
     */
    private ContentType contentType;
    private FragmentActivity activity;

    private TextView titleText;
    private TextView subtitleText;
    private View actionButton;
    private View moreButton;

    private UserLibraryInfo libraryInfo;
    private BannerItem itemData;

    protected int selectedIndex;
    private String contentId;

    private ItemMenu popupMenu;

    /**
     * getItemClickListener is called from this constructor, so a subclass override runs before
     * that subclass's own fields are initialized.
     */
    public UserLibraryViewHolder(View itemView, FragmentActivity activity, SpiceRequestManager meService, ContentType contentType) {
        super(itemView);
        rootView = itemView;
        rootView.setOnClickListener(getItemClickListener());
        this.context = itemView.getContext();
        this.meService = meService;
        this.contentType = contentType;
        this.activity = activity;
        bindViews(itemView);
    }

    /**
     * Returns the click listener set on the item. Subclasses may override this method to use a different listener.
     */
    protected View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    protected void bindViews(View itemView) {
        coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
        titleText = (TextView) itemView.findViewById(R.id.txt_title);
        subtitleText = (TextView) itemView.findViewById(R.id.txt_subtitle);
        moreButton = itemView.findViewById(R.id.btn_more);
        actionButton = itemView.findViewById(R.id.img_download);
    }

    /**
     * The payload is cast to UserLibraryInfo, so another payload type throws ClassCastException,
     * and a null payload fails when the cover transformation reads it.
     */
    public void bind(BannerItem data) {
        this.itemData = data;
        // Listeners are reattached on every bind, so recycled rows always use this holder's menu
        // listener.
        actionButton.setOnClickListener(menuClickListener);
        moreButton.setOnClickListener(menuClickListener);
        libraryInfo = (UserLibraryInfo) itemData.getPayload();
        contentType = data.getContentType();
        contentId = itemData.getTitle();
        titleText.setText(itemData.getLinkUrl());
        subtitleText.setText(itemData.getImageUrl());
        // Clearing first keeps a recycled row from showing the old cover while the new one loads.
        coverImage.setImageBitmap(null);

        // The transformation draws with the sample flag and an overlay that LibraryManager picks
        // for the active format. The source data is kept in Glide's disk cache.
        Glide.with(context).load(itemData.getSubtitle())
            .transform(new BitmapTransformation[]{new CoverTransformation(context, libraryInfo.isSample(),
                    LibraryManager.getInstance().getCoverOverlay(libraryInfo,libraryInfo.getActiveFormat()))}).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .animate(android.R.anim.fade_in).into(coverImage);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Opens the given library content.
     */
    private void openContent(UserLibraryInfo libraryInfo) {
        // Audio goes through AudioChapterHelper with the shared request manager. Every other type
        // opens the playback dialog flagged as coming from an action point.
        if (libraryInfo.getContentType() == ContentType.AUDIO) {
            AudioChapterHelper.openChapter(activity, libraryInfo,
                    meService,
                    new ActivityPlaybackListener(itemView.getContext()));
        } else {
            ActivityPlaybackListener playbackListener = new ActivityPlaybackListener(itemView.getContext());
            libraryInfo.setIsFromActionPoint(true);
            playbackListener.show(activity, libraryInfo, libraryInfo.isMatureContent());
        }
    }

    /**
     * Counts only PDF, EPUB and Greelane. PDF plus EPUB gives 2 and returns true, while audio
     * alone or a single format returns false.
     */
    private boolean hasMultipleFormats(UserLibraryInfo libraryInfo) {
        boolean pdfFormat = libraryInfo.isPDFFormat();
        boolean epubFormat = libraryInfo.isEpubFormat();
        boolean greelaneFormat = libraryInfo.isGreelaneFormat();

        int count = pdfFormat ? 1 : 0;
        count += epubFormat ? 1 : 0;
        count += greelaneFormat ? 1 : 0;

        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the item menu for the library content.
     *
     * @param v View to be anchored to (being target of menu)
     */
    protected void showPopupMenu(View v) {
        OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(v.getContext(), ServiceLocator.getInstance().getAuthService().getSession().getUserId());
        // A new menu is built on every call and replaces the previous reference.
        popupMenu = new ItemMenu(v.getContext(), v, libraryInfo, true);
        popupMenu.setListener(new ItemMenu.ItemMenuListener() {
            @Override
            public void onOpen() {
                openContent(libraryInfo);
            }

            @Override
            public void onDownload() {
                // With several formats the user picks one from a picker in SHOW_ALL mode. Audio
                // gets an AudioDownloadTask, EPUB gets an EpubDownloadTask, and every other choice
                // falls to a PdfDownloadTask.
                if (hasMultipleFormats(libraryInfo)) {
                    LibraryManager.getInstance().showFormatPicker(activity, libraryInfo, new LibraryManager.FormatSelectListener() {
                        @Override
                        public void onFormatSelected(ActiveFormat activeFormat) {
                            BaseIssueTask downloadTask = null;
                            if (activeFormat.equals(ActiveFormat.Audio)) {
                                downloadTask = new AudioDownloadTask(itemView.getContext(),
                                        libraryInfo,
                                        audioListener);
                            } else if (activeFormat.equals(ActiveFormat.Epub)) {
                                downloadTask = new EpubDownloadTask(itemView.getContext(), libraryInfo,
                                        downloadCallback);
                            } else {
                                downloadTask = new PdfDownloadTask(ApiFactory.getInstance().getService().getUserId(),
                                        itemView.getContext(), libraryInfo, downloadCallback, false);
                            }

                            // The queued item is keyed by the issue code of the task's issue and
                            // carries the chosen format.
                            DownloadItem downloadItem = new DownloadItem(downloadTask.getIssue().getIssueCode(), libraryInfo.getContentType(), downloadTask, activeFormat);
                            DownloadManager.getInstance().enqueue(downloadItem, false);
                        }
                    }, FormatPickerMode.SHOW_ALL);
                } else {
                    // With one format, the audio type is checked first, then EPUB; anything else
                    // is downloaded as PDF.
                    BaseIssueTask task = null;
                    ActiveFormat downloadFormat = null;
                    if (libraryInfo.isAudioType()) {
                        task = new AudioDownloadTask(itemView.getContext(), libraryInfo, audioListener);
                        downloadFormat = ActiveFormat.Audio;
                    } else if (libraryInfo.isEpubFormat()) {
                        task = new EpubDownloadTask(itemView.getContext(), libraryInfo, downloadCallback);
                        downloadFormat = ActiveFormat.Epub;
                    } else {
                        task = new PdfDownloadTask(ApiFactory.getInstance().getService().getUserId(),
                                itemView.getContext(), libraryInfo, downloadCallback, false);
                        downloadFormat = ActiveFormat.PDF;
                    }

                    DownloadItem downloadItem = new DownloadItem(task.getIssue().getIssueCode(), libraryInfo.getContentType(), task, downloadFormat);
                    DownloadManager.getInstance().enqueue(downloadItem, false);
                }
            }

            @Override
            public void onShowWidget() {
                // SkillLane content opens only when the payload is a UserLibraryInfo. Everything
                // else opens a shop link using the item's title, the widget highlight string, the
                // current content type and the item's visible flag.
                if (itemData.getContentType() == ContentType.SKILLLANE) {
                    if (itemData.getPayload() instanceof UserLibraryInfo) {
                        UserLibraryInfo userLibraryInfo = (UserLibraryInfo) itemData.getPayload();
                        LibraryManager.getInstance().openSkillLane(userLibraryInfo, activity, meService);
                    }
                } else {
                    ShopLinkHandler.openLink(itemData.getTitle(), context.getResources().getString(R.string.highlight_issueWidgets), null, 0, activity, meService, contentType.getIntValue(),itemData.isVisible());
                }
            }

            @Override
            public void onTrack() {
                // Tracking is keyed by the library record's issue code.
                StorageManager.trackEvent(libraryInfo.getIssueCode());
            }
        });
    }

    /**
     * Asks the shop service whether the issue is free, caching the answer per issue code.
     */
    public void requestMelnevexMeAccess(String issueCode, int contentType, com.octo.android.robospice.request.listener.RequestListener<ObMeFreeRequestResult> listener) {
        // Only in single mode. The result is cached per issue code through meService for the
        // default duration.
        Resources res = FragmentTabs.instance.getResources();
        if (res.getString(R.string.app_singlemode).equals(AppConfig.appMode)) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest recommendRequest;
            if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
                recommendRequest = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(issueCode, AppConfig.appMode);
            } else {
                recommendRequest = ObServiceContext.getInstance().requestGetMelnevexMeFree(issueCode, AppConfig.appMode);
            }

            meService.execute(recommendRequest, "key_is_can_jump_to_melnevex_me" + issueCode, AppConfig.CacheDuration.DEFAULT, listener);
        }
    }

    /**
     * Only notifyComplete acts. It casts the state to UserLibraryInfo, so the state passed in must
     * be one. It marks the state complete and stores completion per issue code and format in
     * preferences.
     */
    protected DownloadStyle downloadCallback = new DownloadStyle() {
        @Override
        public void notifyStart() {

        }

        @Override
        public void notifyPaused(boolean wifiNotAvailable) {

        }

        @Override
        public void notifyStop() {

        }

        @Override
        public void notifyComplete(DownloadState downloadState, ActiveFormat format) {
            ((UserLibraryInfo) downloadState).setComplete(true);
            PreferenceStore.setDownloadComplete(context, downloadState.getIssueCode(), format, true);
        }
    };

    /**
     * On audio completion this clears the loading flag, records the audio format as available for
     * the issue and refreshes the tab fragments. It returns false from isAutoNext.
     */
    private AudioListener audioListener = new AudioListener() {
        @Override
        public void onStart(AudioItem item) {

        }

        @Override
        public void onComplete(AudioItem item) {
            LibraryManager.getInstance().setLoading(false);
            LibraryManager.getInstance().updateFormat(item.getIssueCode(), ActiveFormat.Audio, true);
            ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, false);
        }

        @Override
        public void onStop(AudioItem item) {

        }

        @Override
        public boolean isAutoNext() {
            return false;
        }

        @Override
        public void onProgress(int percentage) {

        }
    };

    /**
     * Tabs are refreshed first. The record is then reread from the database by the item's badge
     * under the session user id, so the latest stored state is opened rather than the payload
     * captured in bind.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, true);
            OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(v.getContext(), ServiceLocator.getInstance().getAuthService().getSession().getUserId());

            UserLibraryInfo info = manager.getUserLibraryInfo(itemData.getBadge());
            openContent(info);
        }
    };

    /**
     * Opens the item menu from the menu icon or the more button.
     */
    private BaseClickListener menuClickListener = new BaseClickListener() {
        @Override
        public void onViewClicked(View v) {

            // A tap on img_menu or img_download anchors the menu on itself; a tap on btn_more
            // anchors it on actionButton. Other ids are ignored.
            if (v.getId() == R.id.img_menu || v.getId() == R.id.img_download) {
                showPopupMenu(v);
            } else if (v.getId() == R.id.btn_more) {
                showPopupMenu(actionButton);
            }
        }
    };
}
