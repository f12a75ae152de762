/*
 * Shows one SkillLane course: it reads a detail URL from the intent, fetches the course detail
 * with RoboSpice and fills one of three layouts (fullscreen, tablet landscape, portrait) inflated
 * into a fixed container. Each rebuild runs inflate, size, adapter setup and then bind or fetch,
 * in that order. Binding plays the intro video or shows the preview image, then flattens every
 * part's chapters on a background thread into the outline lists. A chapter click fetches that
 * chapter's streaming URL and plays it in the video player fragment. The fetched detail, the
 * chosen chapter video and the playback position are kept in fields, so a configuration change or
 * a fullscreen toggle rebuilds the views without fetching again.
 */
package melnevex.libv3.ui.skilllane;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.arasthel.asyncjob.AsyncJob;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLaneChapterStreamingUrlResult;
import melnevex.lib.ookbeeme.service.libraryapi.model.SkillLanePartsInfoServiceV4;
import melnevex.lib.v3.config.AppConfigHolder;
import melnevex.lib.v3.skilllane.VideoPlayerFragment;
import melnevex.lib.v3.skilllane.model.ChapterItem;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.custom.CustomLayoutManager;
import melnevex.libv3.ui.search.SearchFragment;
import melnevex.libv3.ui.skilllane.adapter.CourseOutlineAdapter;
import melnevex.libv3.ui.skilllane.adapter.SkillLaneHeaderAdapter;
import melnevex.libv3.ui.skilllane.adapter.SkillLaneSectionAdapter;
import melnevex.libv3.utilities.LibraryManager;

public class SkillLaneDetailActivity extends ObAppCompatActivity {

    /**
     * Intent extras: the link URL is needed to load anything, and an empty title falls back to the
     * default title string set in onCreate.
     */
    public static final String EXTRA_LINK_URL = "LINK_URL_KEY";
    public static final String EXTRA_DETAIL_TITLE = "DETAIL_TITLE_KEY";


    /**
     * Null until a detail response with data arrives; once set, loadContent rebinds it instead of
     * sending a new request.
     */
    private SkillLaneInfoServiceV4 skillLaneInfo;

    private String linkUrl;
    private String titleText = "";

    /**
     * Runs the detail request. It is started lazily in loadSkillLaneDetail and stopped in onStop,
     * which is why onStart may send the request again.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Runs chapter URL requests. Started on demand and stopped in onDestroy.
     */
    private final SpiceManager chapterSpiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private VideoPlayerFragment playerFragment;
    private AspectRatioFrameLayout videoAspectLayout;
    private FrameLayout videoContainer;
    /**
     * Toggled only by fullscreenListener. While it is true and a player exists, inflateLayout
     * picks the fullscreen layout, and setupLayoutManagers and bindSkillLaneInfo skip all list
     * work.
     */
    private boolean isFullscreen;

    private boolean isTablet = false;
    /**
     * Written by inflateLayout and holds only portrait or landscape. It decides which adapters
     * exist and which ones binding fills.
     */
    private int orientationState = Configuration.ORIENTATION_PORTRAIT;

    private final int pageSize = 50;

    private SkillLaneSectionAdapter partsAdapter;
    private FrameLayout rootContainer;

    private RecyclerView chapterList;

    private RecyclerView secondaryList;
    private SkillLaneHeaderAdapter chapterAdapter;
    private CourseOutlineAdapter secondaryAdapter;
    private ProgressBar loadingBar;
    /**
     * True while the preview image stands in for the player; a chapter click then has to create a
     * player through playVideo instead of reusing one.
     */
    private boolean showingPreviewImage;
    /**
     * Chapter video currently shown, played again instead of the intro when the layout is rebuilt.
     */
    private String chapterVideoUrl;
    private String chapterVideoTitle;
    private CustomLayoutManager chapterLayoutManager;
    private CustomLayoutManager secondaryLayoutManager;

    private ImageView previewImage;
    /**
     * Saved from the old player just before playVideo releases it, then applied to the new player
     * through fullscreenListener.attach; it is 0 before any player has been replaced.
     */
    private int playbackPosition;

    private ImageView backButton;
    private ImageView moreButton;
    private TextView titleText2;
    private Toolbar toolbar;

    public SkillLaneDetailActivity() {
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "shop-detail";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, not only in onCreate, so these shared references point at this
        // activity whenever it becomes visible.
        FragmentTabs.instance = this;
        LibraryManager.setCurrentActivity(this);
        // A detail request dropped by onStop is sent again.
        if (skillLaneInfo == null && !TextUtils.isEmpty(linkUrl) && !spiceManager.isStarted()) {
            loadSkillLaneDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTabs.instance = this;
        LibraryManager.setCurrentActivity(this);

        setContentView(ResourceIds.LayoutIds.activity_skill_lane_detail);

        isTablet = AppConfig.isTablet;
        titleText = getString(ResourceIds.StringIds.skill_lane_default_title);

        // Any exception while reading the extras is ignored; linkUrl then stays null, and
        // loadSkillLaneDetail shows the error toast instead of requesting.
        try {
            linkUrl = getIntent().getStringExtra(EXTRA_LINK_URL);
            if(!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_DETAIL_TITLE))){
                titleText = getIntent().getStringExtra(EXTRA_DETAIL_TITLE);
            }
        } catch (Exception ignored) {
        }

        // Phones are locked to portrait, so on a phone only the portrait and fullscreen layouts
        // are ever inflated.
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The first build; skillLaneInfo is still null here, so this ends by sending the detail
        // request.
        loadContent(true);
    }

    /**
     * Sends the detail request for linkUrl and shows the spinner, which both the failure path and
     * the success path hide. A failure or an empty result leaves skillLaneInfo null, so the next
     * loadContent or onStart tries again.
     */
    private void loadSkillLaneDetail() {
        if (!TextUtils.isEmpty(linkUrl)) {
            if (!spiceManager.isStarted()) {
                spiceManager.start(this);
            }
            setLoadingVisible(true);
            final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest skillLaneRequest = AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneDetail(linkUrl);
            spiceManager.execute(skillLaneRequest, new RequestListener<DetailSkillLaneRequestResultServiceV4>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    setLoadingVisible(false);
                    Toast.makeText(SkillLaneDetailActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 detailSkillLaneRequestResult) {
                    handleResult(detailSkillLaneRequestResult);
                }

                // A null result or null data hides the spinner and changes nothing else; no toast
                // is shown in that case.
                public void handleResult(DetailSkillLaneRequestResultServiceV4 detailSkillLaneRequestResult) {
                    setLoadingVisible(false);
                    if (detailSkillLaneRequestResult != null && detailSkillLaneRequestResult.getData() != null) {
                        //send skill lane page view tracker
                        sendAnalytics(detailSkillLaneRequestResult);

                        // Stored before binding so later layout rebuilds reuse it without a
                        // request.
                        skillLaneInfo = detailSkillLaneRequestResult.getData();
                        bindSkillLaneInfo(skillLaneInfo);
                    }
                }
            });
        } else {
            Log.d(this.getClass()
                    .getName(), "URL Not found");
            Toast.makeText(this, "Something went wrong, please try again later", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sends one screen-view hit with the course id and name as custom dimensions; a null or empty
     * id or name is sent as an empty string.
     */
    private void sendAnalytics(DetailSkillLaneRequestResultServiceV4 detailSkillLaneRequestResult) {
        //Send Analytics Tracking
        String bookId = detailSkillLaneRequestResult.getData()
                .getId();
        String bookName = detailSkillLaneRequestResult.getData()
                .getName();
        if (TextUtils.isEmpty(bookId)) {
            bookId = "";
        }
        if (TextUtils.isEmpty(bookName)) {
            bookName = "";
        }
        Tracker t = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        t.setScreenName(getGoogleAnalyticsScreenName());
        t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(6, "video")
                .setCustomDimension(8, bookId)
                .setCustomDimension(12, bookName)
                .build());
    }

    /**
     * Always refreshes the video or preview area. The lists are filled only outside fullscreen,
     * because the fullscreen layout has no lists and no adapters were created for it. Tablet
     * landscape fills the header and outline adapters; every other layout fills partsAdapter.
     */
    private void bindSkillLaneInfo(SkillLaneInfoServiceV4 info) {
        showPreview(info);

        if (playerFragment == null || !isFullscreen) {

            if (!isTablet) {
                partsAdapter.bindInfo(info);
                partsAdapter.notifyDataSetChanged();
            }

            if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {
                chapterAdapter.setDetail(info);
                secondaryAdapter.setDetail(info);
                chapterAdapter.notifyDataSetChanged();
            } else {
                partsAdapter.bindInfo(info);
                partsAdapter.notifyDataSetChanged();
            }

            // The chapter outline is filled asynchronously after the header data is bound.
            loadChapters(info);

        }

    }

    /**
     * A null info does nothing, which leaves the video area as it was.
     */
    private void showPreview(SkillLaneInfoServiceV4 info) {
        if (info != null) {
            // A chosen chapter is played again. Without one, the intro video plays only when it
            // is enabled and has a URL. Otherwise the preview image is shown.
            if (chapterVideoUrl != null) {
                showingPreviewImage = false;
                playVideo(chapterVideoUrl, chapterVideoTitle);
            } else if (!info.isDisableIntro() && !TextUtils.isEmpty(info.getPreviewVideo())) {
                // play video
                showingPreviewImage = false;
                playVideo(info.getPreviewVideo(), info.getName());
            } else {
                showingPreviewImage = true;
                // show image
                videoContainer.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                sizePreviewImage();
                Glide.with(this).load(info.getPreviewImage())
                        .into(previewImage);
            }
        }
    }

    private void playVideo(String url, String name) {
        previewImage.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);

        if (playerFragment != null) {
            playbackPosition = playerFragment.getCurrentPosition();
            playerFragment.release();
            playerFragment = null;
        }

        playerFragment = VideoPlayerFragment.newInstance();
        playerFragment.setFullscreenListener(fullscreenListener);
        playerFragment.setTitle(name);
        boolean isAdded = playerFragment.isAdded();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isAdded) {
            fragmentTransaction.remove(playerFragment);
        }
        fragmentTransaction.replace(videoContainer.getId(), playerFragment)
                .commitAllowingStateLoss();

        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("http")) {
                url = "http:" + url;
            }

            // The URL is handed over only after the fragment transaction has been committed.
            playerFragment.setVideoUrl(url, true);
        }
    }

    /**
     * Copies the part list on the UI thread, then flattens it in the background. Each chapter is
     * tagged with its part's id, course id and name; the chapter click later parses that part id
     * as an int. For example, part A with 2 chapters and part B with 3 give a list A1, A2, B1, B2,
     * B3. The setters change the ChapterItem objects held by skillLaneInfo itself, since addAll
     * copies references. A null or empty part list loads nothing.
     */
    private void loadChapters(final SkillLaneInfoServiceV4 skillLaneInfo) {
        if (skillLaneInfo.getParts() != null && skillLaneInfo.getParts()
                .size() > 0) {
            AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

                private List<SkillLanePartsInfoServiceV4> parts;
                private ArrayList<ChapterItem> chapters;

                {
                    parts = new ArrayList<>();
                    chapters = new ArrayList<>();

                    parts.addAll(skillLaneInfo.getParts());
                }

                @Override
                protected Void doInBackground(Void... params) {
                    for (SkillLanePartsInfoServiceV4 section : parts) {

                        for (ChapterItem chapterItem : section.getChapters()) {
                            chapterItem.setPartId(section.getId());
                            chapterItem.setCourseId(section.getCourseID());
                            chapterItem.setPartName(section.getName());
                        }
                        chapters.addAll(section.getChapters());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // With no chapters the adapters keep their earlier contents.
                    if (chapters.size() > 0) {
                        if (!isTablet) {
                            partsAdapter.setOutline(chapters, titleText);
                            partsAdapter.setOutlineListener(chapterClickListener);
                            partsAdapter.notifyDataSetChanged();
                        }

                        // bind chapters adapter
                        if (orientationState == Configuration.ORIENTATION_LANDSCAPE) {
                            secondaryAdapter.setChapters(chapters, titleText);
                            secondaryAdapter.setOnChapterClickListener(chapterClickListener);
                            secondaryAdapter.notifyDataSetChanged();
                        } else {
                            partsAdapter.setOutline(chapters, titleText);
                            partsAdapter.setOutlineListener(chapterClickListener);
                            partsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            };

            loader.execute();
        }
    }

    /**
     * Must run after inflateLayout, because it attaches new layout managers and adapters to the
     * list views that were just inflated. In fullscreen nothing is created, and the adapter fields
     * keep referring to the previous layout's adapters.
     */
    private void setupLayoutManagers() {
        if (playerFragment == null || !isFullscreen) {
            chapterLayoutManager = new CustomLayoutManager(this);
            chapterList.setLayoutManager(chapterLayoutManager);
            if (orientationState == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
                secondaryLayoutManager = new CustomLayoutManager(this);
                secondaryList.setLayoutManager(secondaryLayoutManager);

                secondaryAdapter = new CourseOutlineAdapter(this);
                secondaryList.setAdapter(secondaryAdapter);

                chapterAdapter = new SkillLaneHeaderAdapter(this);
                chapterList.setAdapter(chapterAdapter);
            } else {
                partsAdapter = new SkillLaneSectionAdapter(this);
                chapterList.setAdapter(partsAdapter);
            }
        }
    }

    /**
     * Sets the player area's height from getVideoHeight and the aspect ratio to 1.77.
     */
    private void sizeVideoContainer() {
        videoAspectLayout.setAspectRatio(1.77F);

        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.height = getVideoHeight();
    }

    private void sizePreviewImage() {
        videoAspectLayout.setAspectRatio(1.77F);

        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        params.height = getVideoHeight();
    }

    /**
     * Any value other than landscape, including undefined, is treated as portrait.
     */
    private int getScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return orientation;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Clears the container and inflates the layout for the current state. The fullscreen layout
     * looks up only the video views and the loading bar, so fields such as chapterList and
     * previewImage keep pointing at the previous layout's views. Because phones are always
     * portrait, one of the two branches always sets rootView outside fullscreen.
     */
    private void inflateLayout() {
        // Phones always use the portrait layout.
        orientationState = isTablet ? getScreenOrientation() : Configuration.ORIENTATION_PORTRAIT;

        rootContainer = (FrameLayout) findViewById(ResourceIds.IdRes.detail_container);
        rootContainer.removeAllViews();
        View rootView = null;
        if (playerFragment != null && isFullscreen) {
            // inflate full screen layout
            rootView = getLayoutInflater().inflate(ResourceIds.LayoutIds.skill_lane_detail_fullscreen, null);
        } else {
            if (orientationState == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
                rootView = getLayoutInflater().inflate(ResourceIds.LayoutIds.skill_lane_detail_landscape, null);
                secondaryList = (RecyclerView) rootView.findViewById(ResourceIds.IdRes.secondary_list);
            } else if (orientationState == Configuration.ORIENTATION_PORTRAIT) {
                rootView = getLayoutInflater().inflate(ResourceIds.LayoutIds.skill_lane_detail_portrait, null);
            }
            chapterList = (RecyclerView) rootView.findViewById(ResourceIds.IdRes.chapter_list);
            previewImage = (ImageView) rootView.findViewById(ResourceIds.IdRes.preview_image);
            toolbar = (Toolbar) rootView.findViewById(ResourceIds.IdRes.toolbar);
            titleText2 = (TextView) rootView.findViewById(ResourceIds.IdRes.toolbar_title);
            backButton = (ImageView) rootView.findViewById(ResourceIds.IdRes.back_button);
            moreButton = (ImageView) rootView.findViewById(ResourceIds.IdRes.more_button);
            titleText2.setText(titleText);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SearchFragment().show(getSupportFragmentManager(),"");
                }
            });
        }
        // These three views are looked up in every layout variant, so playback and the spinner
        // work in all of them.
        videoAspectLayout = (AspectRatioFrameLayout) rootView.findViewById(ResourceIds.IdRes.video_aspect_layout);
        videoContainer = (FrameLayout) rootView.findViewById(ResourceIds.IdRes.video_container);
        loadingBar = (ProgressBar) rootView.findViewById(ResourceIds.IdRes.loading_progress);

        rootContainer.addView(rootView);
    }

    /**
     * Rebuilds for the new orientation except in fullscreen, where the fullscreen layout stays as
     * it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (playerFragment == null || !isFullscreen) {
            loadContent(true);
        }
    }

    /**
     * The order matters: views must exist before sizing and adapter setup, and adapters must exist
     * before binding. Entering fullscreen passes false so the fullscreen container is not given
     * the height computed for the normal layout.
     */
    private void loadContent(boolean sizeVideo) {
        inflateLayout();

        if (sizeVideo) {
            sizeVideoContainer();
        }

        setupLayoutManagers();

        if (skillLaneInfo == null) {
            loadSkillLaneDetail();
        } else {
            bindSkillLaneInfo(skillLaneInfo);
        }
    }

    /**
     * Exceptions, such as a null loadingBar, are ignored so the spinner can never break a request
     * callback.
     */
    private void setLoadingVisible(boolean visible) {
        try {
            if (visible) {
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stopping here drops a pending detail request; onStart sends it again if no detail has been
     * stored.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    /**
     * The chapter manager is stopped only here, so a chapter request keeps running across onStop.
     */
    @Override
    public void onDestroy() {
        if (chapterSpiceManager.isStarted()) {
            chapterSpiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * Width in pixels of the display in its current rotation.
     */
    public int getScreenWidth(Context aActivity) {
        WindowManager wm = (WindowManager) aActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    /**
     * Height in pixels of the display in its current rotation.
     */
    public int getScreenHeight(Context aActivity) {
        WindowManager wm = (WindowManager) aActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    private int getConfigOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return orientation;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Entering fullscreen sets the flag first, so that loadContent inflates the fullscreen layout,
     * and it requests landscape. Leaving clears the flag. A tablet returns to sensor orientation
     * and, 50 ms later, rebuilds only if it is still landscape and the activity is not finishing.
     * A phone only asks for portrait again.
     */
    private VideoPlayerFragment.FullscreenListener fullscreenListener = new VideoPlayerFragment.FullscreenListener() {
        @Override
        public void onAction() {
            // toggle listener
            if (!isFullscreen) {
                // change config to landscape and go fullscreen
                isFullscreen = true;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                loadContent(false);

            } else {
                // leave fullscreen
                isFullscreen = false;
                if (isTablet) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && getConfigOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                                loadContent(true);
                            }
                        }
                    }, 50);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        @Override
        public boolean isFullscreenMode() {
            return isFullscreen;
        }

        // Resumes the new player at the position saved by playVideo.
        @Override
        public void attach(VideoPlayerFragment playerFragment) {
            playerFragment.seekTo(playbackPosition);
        }
    };

    /**
     * Back first leaves fullscreen and only closes the screen when it is not in fullscreen.
     */
    @Override
    public void onBackPressed() {
        if (isFullscreen) {
            fullscreenListener.onAction();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The height is 9/16 of the screen's long side in tablet landscape and of the width in all
     * other layouts. Examples: a 1080 px width gives 607 (integer division drops the .5), and a
     * 1200 px height in tablet landscape gives 675.
     */
    public int getVideoHeight() {
        if (orientationState == Configuration.ORIENTATION_LANDSCAPE && isTablet) {
            return getScreenHeight(this) * 9 / 16;
        }
        return getScreenWidth(this) * 9 / 16;
    }

    /**
     * Shows a cancelable loading dialog, then asks the server for the chapter's streaming URL
     * using the app id, the chapter id, the numeric part id and the signed-in member id. On
     * success the URL and title are stored, then played in a new player or in the current one. A
     * failure or an empty URL shows a toast.
     */
    private AsyncJob.AsyncResultAction<ChapterItem> chapterClickListener = new AsyncJob.AsyncResultAction<ChapterItem>() {
        @Override
        public void onResult(final ChapterItem item) {
            final ProgressDialog dialog = ProgressDialog.show(SkillLaneDetailActivity.this, "", getString(ResourceIds.StringIds.loading_message), false, true);
            // Uses this screen's chapter spice manager, which is not stopped by onStop but in
            // onDestroy. A non-numeric part id throws before the request is sent.
            final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE.getShopApi()
                    .requestSkillLaneStreamingUrl(AppConfig.appId,
                            item.getChapterId(),
                            Integer.parseInt(item.getPartId()),
                            ServiceLocator.getInstance()
                                    .getUserManager()
                                    .getSession()
                                    .getProfile()
                                    .getProfile().getMemberId());
            if (!chapterSpiceManager.isStarted()) {
                chapterSpiceManager.start(SkillLaneDetailActivity.this);
            }
            chapterSpiceManager.execute(request, new RequestListener<SkillLaneChapterStreamingUrlResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    dialog.dismiss();
                    Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onRequestSuccess(SkillLaneChapterStreamingUrlResult skillLaneChapterStreamingUrlResult) {
                    handleResult(skillLaneChapterStreamingUrlResult);
                }

                public void handleResult(SkillLaneChapterStreamingUrlResult result) {
                    dialog.dismiss();
                    if (result != null && result.getData() != null && !TextUtils.isEmpty(result.getData()
                            .getFirstAvailableUrl())) {
                        String videoUrl = result.getData()
                                .getFirstAvailableUrl();
                        // Stored so that a later rebuild, through showPreview, replays this
                        // chapter instead of the intro.
                        chapterVideoUrl = videoUrl;
                        chapterVideoTitle = item.getTitle();
                        // When the preview image is showing there is no player to reuse, so one is
                        // created.
                        if (showingPreviewImage) {
                            showingPreviewImage = false;
                            playVideo(videoUrl, item.getTitle());
                        } else {
                            // player exists, load video and chapter title
                            playerFragment.setVideoUrl(videoUrl, false);
                            playerFragment.setTitle(item.getTitle());
                            playerFragment.play();
                        }
                    } else {
                        //Show toast
                        Toast.makeText(SkillLaneDetailActivity.this, "Empty link url", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        }
    };
}
