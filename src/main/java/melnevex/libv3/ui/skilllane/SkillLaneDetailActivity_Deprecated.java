/*
 * Loads one course's detail from a link URL passed in the intent and shows it as a scrolling list
 * of sections, topped by a video area. The video area holds either a preview image or an embedded
 * video fragment. The activity owns a SpiceManager for the detail request; its success callback
 * fills the SkillLaneDetailAdapter and the preview, then starts chapter loading. Chapters are
 * flattened from the detail's parts on a background task and handed to the adapter with a click
 * listener. That listener fetches a streaming URL through a shared spice manager and plays it in
 * the same video fragment. Rotation resizes the video area and, in landscape, hides the toolbar
 * and locks the list at its top.
 */
package melnevex.libv3.ui.skilllane;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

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
import melnevex.libv3.ResourceIds.IdRes;
import melnevex.libv3.ResourceIds.LayoutIds;
import melnevex.libv3.ResourceIds.StringIds;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.skillane.model.DetailSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.shop.skillane.model.SkillLaneInfoServiceV4;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.custom.CustomLayoutManager;
import melnevex.libv3.ui.skilllane.adapter.SkillLaneDetailAdapter;
import melnevex.libv3.utilities.LibraryManager;

@Deprecated
public class SkillLaneDetailActivity_Deprecated extends ObAppCompatActivity
{
    /**
     * Intent extra key for the course link; if the extra is missing or empty, loadSkillLaneDetail
     * shows a toast and sends no request.
     */
    public static final String EXTRA_LINK_URL = "LINK_URL_KEY";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    private CustomLayoutManager layoutManager;
    private SkillLaneDetailAdapter detailAdapter;

    private AspectRatioFrameLayout aspectRatioLayout;
    private FrameLayout videoContainer;
    private ImageView previewImage;
    private VideoPlayerFragment videoFragment;

    /**
     * Used only for the detail request: started lazily in loadSkillLaneDetail and asked to stop in
     * onStop. Chapter streaming requests go through the shared manager from AppConfigHolder
     * instead.
     */
    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    private String linkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hands this activity to FragmentTabs and LibraryManager; onStart repeats the
        // LibraryManager call each time the activity becomes visible again.
        FragmentTabs.currentActivity = this;
        LibraryManager.setActivity2(this);
        setContentView(LayoutIds.activity_skill_lane_detail);

        // Any exception while reading the extra is swallowed, leaving linkUrl null, which
        // loadSkillLaneDetail treats like an empty URL.
        try
        {
            linkUrl = getIntent().getStringExtra(EXTRA_LINK_URL);
        } catch (Exception ex)
        {
        }

        // The order matters. bindViews must run before setupRecyclerView sizes aspectRatioLayout
        // and videoContainer. The adapter must exist before the request callback calls setDetail
        // on it.
        bindViews();
        setupRecyclerView();
        loadSkillLaneDetail();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LibraryManager.setActivity2(this);
    }

    /**
     * Sends one screen-view hit under the name from getGoogleAnalyticsScreenName. Custom dimension
     * 6 carries the fixed string "video", 8 the course id and 12 the course name. The caller has
     * already checked that response.getData() is non-null.
     */
    private void trackSkillLaneView(DetailSkillLaneRequestResultServiceV4 response)
    {
        Tracker mTracker = ((AnalyticsApplication) getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
        mTracker.setScreenName(getGoogleAnalyticsScreenName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().
                setCustomDimension(6, "video").
                setCustomDimension(8, response.getData().getId()).
                setCustomDimension(12, response.getData().getName()).build());
    }

    private void loadSkillLaneDetail()
    {
        if (!TextUtils.isEmpty(linkUrl))
        {
            // Started against this activity whenever isStarted() is false; onStop calls
            // shouldStop() only when it is true, so each reload after a stop starts it again.
            if (!spiceManager.isStarted())
                spiceManager.start(this);

            showProgress(true);
            // The request is built by the shop API from the link URL exactly as it came from the
            // intent.
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<DetailSkillLaneRequestResultServiceV4> requestDetail = AlacarteClientService.INSTANCE.getShopApi().requestSkillLaneDetail(linkUrl);
            spiceManager.execute(requestDetail, new com.octo.android.robospice.request.listener.RequestListener<DetailSkillLaneRequestResultServiceV4>()
            {
                @Override
                public void onRequestSuccess(DetailSkillLaneRequestResultServiceV4 response)
                {
                    onDetailLoaded(response);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException)
                {
                    // On failure only the progress bar is hidden; no message is shown and the list
                    // stays empty.
                    showProgress(false);
                }

                public void onDetailLoaded(DetailSkillLaneRequestResultServiceV4 detail)
                {
                    showProgress(false);
                    // A null response or one without data is dropped silently. Otherwise the steps
                    // run in order: analytics, preview, adapter sections, and then chapters, which
                    // fill in later from a background task.
                    if (null != detail && null != detail.getData())
                    {
                        trackSkillLaneView(detail);
                        showPreview(detail.getData());
                        // setDetail also hands the course info to the course outline section, so
                        // it is set before loadChapters supplies the lessons.
                        detailAdapter.setDetail(detail.getData());
                        detailAdapter.notifyDataSetChanged();
                        loadChapters(detail.getData());
                    }
                }
            });
        } else
        {
            Log.d(getClass().getName(), "URL Not found");
            Toast.makeText(this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses between a static preview image and the video fragment, based on the model's intro
     * flag.
     */
    private void showPreview(SkillLaneInfoServiceV4 model)
    {
        if (null == model)
            return;
        else
        {
            // With the intro disabled, only the image is shown and no fragment is created here; a
            // chapter tap creates it later.
            if (model.isDisableIntro())
            {

                previewImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(model.getPreviewImage()).into(previewImage);
            } else
            {
                previewImage.setVisibility(View.GONE);
                if (null == videoFragment)
                    videoFragment = VideoPlayerFragment.newInstance();

                // The first call attaches the fragment to videoContainer and starts the preview
                // video. Later calls find it already added and only refresh it, without starting a
                // new URL.
                if (!videoFragment.isAdded())
                {
                    getSupportFragmentManager().beginTransaction().add(videoContainer.getId(), videoFragment).commit();

                    String preVideo = model.getPreviewVideo();
                    if (!TextUtils.isEmpty(preVideo))
                    {
                        // URLs without a scheme get an http prefix
                        preVideo = !preVideo.contains("http") ? ("http:" + preVideo) : preVideo;
                        videoFragment.play(preVideo, false);
                    }
                } else
                    videoFragment.refreshVideo();
            }
        }
    }

    /**
     * Returns early when parts are null or empty. The parts list is copied shallowly, so the
     * background loop has its own list, but it still changes the shared chapter objects.
     */
    private void loadChapters(SkillLaneInfoServiceV4 model)
    {
        if (null == model.getParts() || model.getParts().size() <= 0)
            return;

        final List<SkillLanePartsInfoServiceV4> parts = new ArrayList<>();
        parts.addAll(model.getParts());

        final ArrayList<ChapterItem> mChapters = new ArrayList<>();
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Each chapter is stamped with its part's id, course id and name, then appended,
                // so part order is kept. Example: part A with chapters A1 and A2, then part B with
                // B1, gives [A1, A2, B1], with A1 and A2 carrying A's partId.
                for (SkillLanePartsInfoServiceV4 p : parts)
                {
                    for (ChapterItem c : p.getChapters())
                    {
                        c.setPartId(p.getId());
                        c.setCourseId(p.getCourseID());
                        c.setPartName(p.getName());
                    }
                    mChapters.addAll(p.getChapters());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // The adapter is touched only here, on the main thread. With no chapters, neither
                // the lessons nor the click listener are set. The videoId passed along is always
                // "".
                if (mChapters.size() > 0)
                {
                    detailAdapter.setChapters(mChapters, "");
                    detailAdapter.setOnChapterClickListener(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<ChapterItem>()
                    {
                        @Override
                        public void onResult(ChapterItem chapter)
                        {
                            // A progress dialog is shown per tap and dismissed in both the success
                            // and the failure callback.
                            final ProgressDialog progress = ProgressDialog.show(SkillLaneDetailActivity_Deprecated.this, "", getString(StringIds.progress_dialog_message), false, true);
                            // The chapter id goes through Integer.parseInt, so a non-numeric id
                            // throws NumberFormatException inside the click handler. The user id
                            // comes from the current session's account profile.
                            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SkillLaneChapterStreamingUrlResult> request = ServiceLocator.getInstance().getApiManager().getSkillLaneApi().requestSkillLaneStreamingUrl(AppConfig.SKILL_LANE, chapter.getVideoId(), Integer.parseInt(chapter.getId()), ServiceLocator.getInstance().getSession().getAccount().getProfile().getUserId());
                            AppConfigHolder.getInstance().getSpiceHolder().getSpiceManager().execute(request, new com.octo.android.robospice.request.listener.RequestListener<SkillLaneChapterStreamingUrlResult>()
                            {
                                @Override
                                public void onRequestSuccess(SkillLaneChapterStreamingUrlResult response)
                                {
                                    onStreamingUrlLoaded(response);
                                }

                                @Override
                                public void onRequestFailure(SpiceException spiceException)
                                {
                                    progress.dismiss();
                                    // A failed request shows the same "Empty link url" toast as a
                                    // response without data.
                                    Toast.makeText(SkillLaneDetailActivity_Deprecated.this, "Empty link url", Toast.LENGTH_SHORT).show();
                                }

                                public void onStreamingUrlLoaded(SkillLaneChapterStreamingUrlResult response)
                                {
                                    progress.dismiss();
                                    if (response != null && response.getData() != null)
                                    {
                                        String url = response.getData().getFirstAvailableUrl();
                                        url = !url.startsWith("http") ? "http:" + response.getData().getFirstAvailableUrl() : url;
                                        // With the intro disabled the fragment was never created,
                                        // so the first chapter tap creates and adds it.
                                        if (null == videoFragment)
                                            videoFragment = VideoPlayerFragment.newInstance();
                                        if (!videoFragment.isAdded())
                                        {
                                            // The preview image is hidden only when the fragment
                                            // is attached here, so from then on the fragment
                                            // replaces it.
                                            previewImage.setVisibility(View.GONE);
                                            getSupportFragmentManager().beginTransaction().add(videoContainer.getId(), videoFragment).commit();
                                        }
                                        // Each tap plays the new URL in the single shared
                                        // fragment, replacing whatever was playing.
                                        videoFragment.play(url, false);
                                    } else
                                        Toast.makeText(SkillLaneDetailActivity_Deprecated.this, "Empty link url", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    // Called once, after both the lessons and the listener are set, so the outline
                    // rows bind with the listener already in place.
                    detailAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void setupRecyclerView()
    {
        // Runs first because it reads views that bindViews has set.
        updateVideoHeight();
        layoutManager = new CustomLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        detailAdapter = new SkillLaneDetailAdapter(this);
        recyclerView.setAdapter(detailAdapter);
    }

    private void updateVideoHeight()
    {
        // 1.77 is close to 16:9. The container height is screen width times 9, divided by 16 in
        // integer math; a width of 1080 gives 9720 / 16 = 607.
        aspectRatioLayout.setAspectRatio(1.77f);
        videoContainer.getLayoutParams().height = getScreenWidth(this) * 9 / 16;
    }

    private void bindViews()
    {
        recyclerView = (RecyclerView) findViewById(IdRes.recycler_view);
        progressBar = (ProgressBar) findViewById(IdRes.progress_bar);
        toolbar = (Toolbar) findViewById(IdRes.toolbar);

        aspectRatioLayout = (AspectRatioFrameLayout) findViewById(IdRes.aspect_ratio_layout);
        videoContainer = (FrameLayout) findViewById(IdRes.video_container);
        previewImage = (ImageView) findViewById(IdRes.preview_image);
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // The height is recomputed because getScreenWidth returns the width of the current
        // orientation.
        updateVideoHeight();
        // In landscape the toolbar is hidden, the list is scrolled back to position 0 and
        // scrolling is turned off through CustomLayoutManager. Portrait shows the toolbar and
        // turns scrolling back on.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            toolbar.setVisibility(View.GONE);
            recyclerView.scrollToPosition(0);
            layoutManager.setScrollEnabled(false);
            detailAdapter.notifyDataSetChanged();
            Log.e("On Config Change", "LANDSCAPE");
        } else
        {
            toolbar.setVisibility(View.VISIBLE);
            layoutManager.setScrollEnabled(true);
            detailAdapter.notifyDataSetChanged();
            Log.e("On Config Change", "PORTRAIT");
        }
    }

    /**
     * Any exception while changing the progress bar's visibility is swallowed.
     */
    private void showProgress(boolean show)
    {
        try
        {
            if (show)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        } catch (Exception ex)
        {
        }
    }

    @Override
    protected void restoreCore()
    {
    }

    @Override
    protected String getGoogleAnalyticsScreenName()
    {
        // Also used as the screen name in trackSkillLaneView.
        return "shop-detail";
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Only the activity's own manager is asked to stop; the shared manager used for streaming
        // URLs is left alone.
        if (spiceManager.isStarted())
        {
            spiceManager.shouldStop();
        }
    }

    public int getScreenWidth(Context context)
    {
        Display display;
        // "window" is the value of Context.WINDOW_SERVICE. The width returned is in pixels, as
        // reported by Display.getSize for the current orientation.
        display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

}
