/*
 * Shows the shop detail page for one audio book and lets the user play a sample, buy it or add it
 * to the cart, open it once owned, and share it. setAudioData must supply a BookDetailResponse
 * before the view is built, because initViews reads audioInfo throughout: it looks up every view,
 * binds the data through bindAudioDetail, then fires background requests for the free offer, the
 * also-bought list, the cross-sale book link, the cart status and the share data. All of these
 * requests go through one SpiceRequestManager, which is started in onStart and stopped in onStop.
 * Sample playback uses the shared SamplePlayer MediaPlayer and pauses MusicService while the
 * sample plays. Picking an also-bought item reloads the page through loadAudioDetail, setAudioData
 * and initViews on the same root view.
 */
package melnevex.libv3.ui.audiodetail;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.SpiceRequestManager;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audiobook.BannerInfo;
import melnevex.lib.ookbeeme.service.audiobook.BannerListResponse;
import melnevex.lib.ookbeeme.service.audiobook.BookDetail;
import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;
import melnevex.lib.ookbeeme.service.audiobook.BooleanValueResponse;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleResponse2;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.v3.audio.AudioChapterHelper;
import melnevex.lib.v3.audio.player.DurationFormatter;
import melnevex.lib.v3.audio.player.MusicService;
import melnevex.lib.v3.data.adapter.facebookshare.AudioFacebookShareInfo;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.pricing.AudioPriceService;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtInfo;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.browse.widget.WidgetDialog;
import melnevex.libv3.ui.custom.ExpandableTextView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.ui.item.source.ServiceItem;
import melnevex.libv3.ui.topseller.book.UserAlsoBoughtHorizontalView;
import melnevex.libv3.utilities.ContentNavigator;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ResourceUtils;
import melnevex.libv3.utilities.SamplePlayer;
import melnevex.libv3.utilities.ShareDialogHelper;
import melnevex.libv3.utilities.ShopLinkHandler;

/**
 * Besides the fragment lifecycle, update receives Observable events, so a STOP_SAMPLE analytic
 * event raised elsewhere stops the sample playing here.
 */
public class AudioBookDetailFragment extends AnalyticsFragment {
    /**
     * Every request in this class goes through this one manager. It is started with the activity
     * in onStart and told to stop in onStop, so the responses are tied to the fragment's visible
     * lifetime.
     */
    private SpiceRequestManager requestManager = new SpiceRequestManager(JacksonSpringAndroidSpiceService.class);
    private String logTag = "AudioBookDetailFragment";
    private TextView titleText;
    private TextView artistText;
    private TextView categoryText;
    private TextView categoryLabel;
    /**
     * Filled by loadBookLink only when the cross-sale response carries a book; the book-link icon
     * is made visible at the same moment, so its click handler sees a value.
     */
    private String bookCode;
    /**
     * Built by setAudioData from the response and handed to AudioChapterHelper.openPlayer by the
     * listen handlers; those handlers show an error alert instead when it is null.
     */
    private AudioBookInfo audioItem;
    /**
     * Becomes true once prices are fetched, or at once for free content. purchaseAudio reads it to
     * choose between showing the purchase options right away and fetching the price first with
     * showPurchase set.
     */
    private boolean isPriceLoaded = false;
    private ImageView bookLinkIcon;
    private ImageView freeIcon;
    private RelativeLayout playLayout;
    private ProgressBar progressBar;
    /**
     * Read and flipped by togglePlayback. The click handlers assign it just before calling
     * togglePlayback, so that the toggle goes the way each button means.
     */
    private boolean isPlaying;
    private V3BookImageViewCustom coverImage;
    private TextView detailTab;
    private TextView descriptionTab;
    private TextView authorValue;
    private TextView authorLabel;
    private TextView narratorText;
    private TextView durationText;
    private TextView sizeText;
    private TextView typeText;
    private TextView priceText;
    /**
     * Created anew on every initViews run and used only by the price-before-purchase path;
     * showLoading and hideLoading use the separate loadingDialog instead.
     */
    private LoadingDialog dialog;
    private TextView categoryValue;
    private TextView tagLabel;
    private View rootView;
    private BookDetail audioData;
    private LinearLayout detailLayout;
    private RelativeLayout buyButton;
    private RelativeLayout addToCartButton;
    private TextView titleLabel;
    private ImageView playIcon;
    private String contentType;
    private DurationFormatter durationFormatter;
    private TextView ratingText;
    private TextView ratingCountText;
    /**
     * Holds at most one entry: bindAudioDetail clears it and then adds the response it is binding.
     */
    private List<BookDetailResponse> audioList = new ArrayList<>();
    private UserAlsoBoughtHorizontalView alsoBoughtView;
    /**
     * Cleared before each also-bought request and refilled from its response. setupAlsoBoughtView
     * renders it only when it is not empty.
     */
    private List<UserAlsoBoughtInfo> alsoBoughtList = new ArrayList<>();
    private LinearLayout alsoBoughtLayout;
    private RelativeLayout loadingLayout;
    private RelativeLayout pauseLayout;
    private RelativeLayout buyLayout;
    private RelativeLayout listenLayout;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createDisplayOptions();
    /**
     * Cached result of the library lookup in checkIsPurchased, and also set to true by
     * onPurchaseCompleted. animateButtons uses it as its isPaid argument.
     */
    private boolean isPurchased;
    private ImageView facebookShareButton;
    private ImageView twitterShareButton;
    private ImageView lineShareButton;
    private ImageView emailShareButton;
    private ScrollView scrollView;
    /**
     * Null until a share request succeeds. Every share button uses it when present and otherwise
     * loads it first through loadShareData.
     */
    private BannerListResponse shareData;
    private ImageView stopIcon;
    private ExpandableTextView descriptionText;
    private String authorName;
    private TextView updateDateText;
    private TextView publishDateText;
    private boolean isMember;
    private TextView artistLinkText;
    private TextView categoryLinkText;
    /**
     * Records whether MusicService was playing when the sample became ready. Sample completion,
     * onPause and the pause buttons use it to resume that playback.
     */
    private boolean musicServiceActive = false;
    /**
     * Created on first use by ensureLoadingDialog and shared by showLoading and hideLoading.
     */
    private LoadingDialog loadingDialog;

    /**
     * Lets a share button run its share action only after loadShareData has stored the response in
     * shareData.
     */
    private interface ShareCallback {
        void onShareDataLoaded(BannerListResponse data);
    }

    /**
     * Dispatches by view id. bindAudioDetail also installs this listener on playLayout at its end,
     * so a tap on playLayout reaches togglePlayback through here without isPlaying being forced
     * first.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.IdRes.buy_button) {
                onBuyClicked();
            } else if (v.getId() == ResourceIds.IdRes.add_to_cart_button) {
                onAddToCartClicked();
            } else if (v.getId() == ResourceIds.IdRes.play_layout) {
                togglePlayback();
            }
        }
    };
    /**
     * The response being shown. trackPageView, initViews, checkIsPurchased and the price and
     * purchase code all dereference its data, so it must be set before the view is created.
     */
    private BookDetailResponse audioInfo;

    @Override
    public void onStart() {
        super.onStart();
        // Page tracking runs before the request manager starts, and it reads both audioInfo and
        // audioData, which initViews and bindAudioDetail set up.
        trackPageView(getScreenName());
        requestManager.start(getActivity());
        Log.d("audiodetail", "1");
    }

    @Override
    public void onStop() {
        // Puts the controls back in their idle layout (stop icon visible, pause and play icons
        // hidden) and stops the sample, so a later return to the page does not show a running
        // sample.
        super.onStop();
        requestManager.shouldStop();
        progressBar.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        stopIcon.setVisibility(View.VISIBLE);
        stopPlayback();
    }

    /**
     * SamplePlayer holds one MediaPlayer for the whole app, so the stop, reset and data-source
     * calls here act on the same player any other screen uses for samples.
     */
    private MediaPlayer getMediaPlayer() {
        return SamplePlayer.getInstance().getPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the fragment comes back from the back stack, the view built earlier is returned
        // unchanged. initViews is skipped, so bound data, listeners and request results from the
        // first run stay in place.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(ResourceIds.LayoutIds.fragment_audio_book_detail, container, false);
        initViews();
        return rootView;
    }

    @Override
    protected void onDataChanged() {

    }

    @Override
    protected String getScreenName() {
        return "shop-detail";
    }

    /**
     * Sends a screen view only when the audio id is non-zero and the title is not an empty string.
     * The hit carries the content kind, the id and the title as custom dimensions.
     */
    private void trackPageView(String screenName) {
        if (audioInfo.getData().getAudioId() != 0 &&
                !"".equals(audioData.getTitle())) {
            com.google.android.gms.analytics.Tracker tracker = ((AnalyticsApplication) getActivity().getApplication())
                    .getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
            tracker.setScreenName(getScreenName());
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(6, "audio")
                    .setCustomDimension(8, String.valueOf(audioInfo.getData().getAudioId()))
                    .setCustomDimension(12, audioData.getTitle())
                    .build());
        }
    }

    public void requestMelnevexMeFree(String id, RequestListener<ObMeFreeRequestResult> listener) {
        // The request is made only when this build's app code equals the free_audio_app_code
        // string resource. Otherwise the listener is never called, so the free icon stays hidden.
        if (FragmentTabs.instance.getResources().getString(ResourceIds.StringIds.free_audio_app_code).equals(AppConfig.APP_CODE)) {
            SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMelnevexMeFreeForAudio(id,
                    FragmentTabs.instance.getResources().getString(ResourceIds.StringIds.free_audio_request_key));
            // The result is cached under a key that ends with the audio id, so every title gets
            // its own cache entry.
            requestManager.executeWithCache(request, "key_is_can_jump_to_melnevex_me" + id, AppConfig.CacheDuration.DEFAULT, listener);
        }
    }

    /**
     * Clears the old list before the request goes out, so a failure or a response without items
     * leaves the list empty and the section is not rebuilt.
     */
    private void requestUserAlsoBought(String id) {
        SpringAndroidSpiceRequest alsoBoughtRequest = AlacarteClientService.INSTANCE.getShopApi()
                .requestAudioDetailUserAlsoBought(id, LibrarySyncHelper.isFilterEnabled(getActivity()));
        alsoBoughtList.clear();
        requestManager.execute(alsoBoughtRequest, new RequestListener<UserAlsoBoughtResult>() {
            @Override
            public void onRequestSuccess(UserAlsoBoughtResult userAlsoBoughtResult) {
                // Both the response and its item list must be non-null before anything is appended
                // and rendered.
                if (userAlsoBoughtResult != null &&
                        userAlsoBoughtResult.getData().getUserAlsoBoughtInfos() != null) {
                    alsoBoughtList.addAll(userAlsoBoughtResult.getData().getUserAlsoBoughtInfos());
                    setupAlsoBoughtView();
                    Log.d("UserAlsoBoughtRequest", "success");
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    public void showAlsoBought(UserAlsoBoughtHorizontalView view) {
        // This local variable hides the field of the same name. The local one is the
        // also_bought_container that receives the view, while this.alsoBoughtLayout is the
        // also_bought_layout looked up in initViews.
        LinearLayout alsoBoughtLayout = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.also_bought_container);
        // Removing the old children first keeps exactly one horizontal view in the container when
        // a reload shows the list again.
        alsoBoughtLayout.removeAllViews();
        alsoBoughtLayout.addView(view);

        // Toggle visibility to force both layouts to be laid out again
        this.alsoBoughtLayout.setVisibility(View.GONE);
        this.alsoBoughtLayout.setVisibility(View.VISIBLE);
        alsoBoughtLayout.setVisibility(View.GONE);
        alsoBoughtLayout.setVisibility(View.VISIBLE);
        this.alsoBoughtLayout.requestLayout();
        alsoBoughtLayout.requestLayout();
        this.alsoBoughtLayout.invalidate();
        alsoBoughtLayout.invalidate();
    }

    private void setupAlsoBoughtView() {
        // An empty or null list does nothing, so a previous also-bought section stays as it was.
        if (!org.springframework.util.CollectionUtils.isEmpty(alsoBoughtList)) {
            // The horizontal view is created once and reused. Later loads only replace its items
            // through setItems.
            if (alsoBoughtView == null) {
                // Creating the view needs an Activity context, so if the fragment is detached the
                // method returns and nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                alsoBoughtView = new UserAlsoBoughtHorizontalView(getActivity()) {
                    @Override
                    public void onItemClicked(View view, final UserAlsoBoughtInfo info) {
                        // Mature items reload the page only after the user confirms in the
                        // mature-content dialog; a "no" leaves the current title on screen.
                        if (info.isMatureContent()) {
                            ConfirmDialogs.showMatureContentConfirm(
                                    AudioBookDetailFragment.this.getActivity(),
                                    new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                                        @Override
                                        public void onResult(Boolean yes) {
                                            if (yes) {
                                                loadAudioDetail(info.getCode());
                                            }
                                        }
                                    });
                        } else {
                            loadAudioDetail(info.getCode());
                        }
                    }
                };
            }
            alsoBoughtView.setItems(alsoBoughtList, ContentType.AUDIO.getIntValue());
            showAlsoBought(alsoBoughtView);
        }
    }

    /**
     * Switches the page to a new title by replacing the model and running initViews again on the
     * existing root view. That looks up the views again, rebinds the data and fires every request
     * once more for the new id.
     */
    private void loadAudio(BookDetailResponse audioInfo) {
        setAudioData(audioInfo);
        initViews();
    }

    private void loadAudioDetail(String id) {
        // Fetches the full detail of the chosen title and shows the loading dialog until it
        // answers.
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidgetDetailByAudioId(id, AppConfig.APP_CODE);
        showLoading("");
        requestManager.execute(request, new RequestListener<BookDetailResponse>() {

            @Override
            public void onRequestSuccess(BookDetailResponse response) {
                loadAudio(response);
                // The page is rebound with the new title and then scrolled to the top, because the
                // tap came from the also-bought list further down.
                scrollView.smoothScrollTo(0, 0);
                hideLoading();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideLoading();
                // On failure the exception text is shown in a toast and the current title stays on
                // screen.
                Toast.makeText(getActivity(), spiceException.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The order of steps matters: views are looked up and reset to a neutral state first,
     * bindAudioDetail then fills them, and only after that are the background requests fired,
     * whose callbacks write to those views.
     */
    private void initViews() {

        // Reads the account's membership flag each time the page is built or reloaded.
        isMember = ServiceLocator.getInstance().getAccountManager().getAccount().isMember();

        dialog = new LoadingDialog(getActivity());
        // The shared player is set to the music stream before any sample is loaded into it.
        getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);
        scrollView = (ScrollView) rootView.findViewById(ResourceIds.IdRes.scroll_view);
        buyLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.buy_layout);
        listenLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.listen_layout);
        pauseLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.pause_layout);
        loadingLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.loading_layout);
        titleText = (TextView) rootView.findViewById(ResourceIds.IdRes.title_text);
        authorValue = (TextView) rootView.findViewById(ResourceIds.IdRes.author_value);
        authorLabel = (TextView) rootView.findViewById(ResourceIds.IdRes.author_label);
        artistLinkText = (TextView) rootView.findViewById(ResourceIds.IdRes.artist_link_text);
        // artistText and descriptionText are both looked up from description_text, so the
        // description set through artistText in bindAudioDetail shows up in the expandable
        // description view.
        artistText = (TextView) rootView.findViewById(ResourceIds.IdRes.description_text);
        categoryLinkText = (TextView) rootView.findViewById(ResourceIds.IdRes.category_link_text);
        tagLabel = (TextView) rootView.findViewById(ResourceIds.IdRes.tag_label);
        categoryValue = (TextView) rootView.findViewById(ResourceIds.IdRes.category_value);
        titleLabel = (TextView) rootView.findViewById(ResourceIds.IdRes.title_label);
        typeText = (TextView) rootView.findViewById(ResourceIds.IdRes.type_text);
        priceText = (TextView) rootView.findViewById(ResourceIds.IdRes.price_text);
        ratingText = (TextView) rootView.findViewById(ResourceIds.IdRes.rating_text);
        coverImage = (V3BookImageViewCustom) rootView.findViewById(ResourceIds.IdRes.cover_image);
        playLayout = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.play_layout);
        narratorText = (TextView) rootView.findViewById(ResourceIds.IdRes.narrator_text);
        ratingCountText = (TextView) rootView.findViewById(ResourceIds.IdRes.rating_count_text);
        categoryText = (TextView) rootView.findViewById(ResourceIds.IdRes.category_text);
        categoryLabel = (TextView) rootView.findViewById(ResourceIds.IdRes.category_label);
        durationText = (TextView) rootView.findViewById(ResourceIds.IdRes.duration_text);
        sizeText = (TextView) rootView.findViewById(ResourceIds.IdRes.size_text);
        facebookShareButton = (ImageView) rootView.findViewById(ResourceIds.IdRes.facebook_share_button);
        twitterShareButton = (ImageView) rootView.findViewById(ResourceIds.IdRes.twitter_share_button);
        lineShareButton = (ImageView) rootView.findViewById(ResourceIds.IdRes.line_share_button);
        emailShareButton = (ImageView) rootView.findViewById(ResourceIds.IdRes.email_share_button);
        bookLinkIcon = (ImageView) rootView.findViewById(ResourceIds.IdRes.book_link_icon);
        freeIcon = (ImageView) rootView.findViewById(ResourceIds.IdRes.free_icon);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.IdRes.progress_bar);
        playIcon = (ImageView) rootView.findViewById(ResourceIds.IdRes.play_icon);
        stopIcon = (ImageView) rootView.findViewById(ResourceIds.IdRes.stop_icon);
        alsoBoughtLayout = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.also_bought_layout);
        detailTab = (TextView) rootView.findViewById(ResourceIds.IdRes.detail_tab);
        detailLayout = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.detail_layout);
        descriptionTab = (TextView) rootView.findViewById(ResourceIds.IdRes.description_tab);
        descriptionText = (ExpandableTextView) rootView.findViewById(ResourceIds.IdRes.description_text);
        publishDateText = (TextView) rootView.findViewById(ResourceIds.IdRes.publish_date_text);
        updateDateText = (TextView) rootView.findViewById(ResourceIds.IdRes.update_date_text);

        // The description tab starts selected: it is fully opaque, while the detail tab is dimmed
        // to half alpha.
        descriptionTab.setAlpha(1f);
        detailTab.setAlpha(0.5f);

        buyButton = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.buy_button);
        addToCartButton = (RelativeLayout) rootView.findViewById(ResourceIds.IdRes.add_to_cart_button);

        buyButton.setOnClickListener(buttonClickListener);
        addToCartButton.setOnClickListener(buttonClickListener);

        // Both cart buttons stay disabled until animateButtons runs after the cart-status
        // response. For a user who is not logged in that request is never made.
        buyButton.setEnabled(false);
        addToCartButton.setEnabled(false);

        // Neutral starting layout. bindAudioDetail then decides between the buy controls and the
        // listen control from the library lookup.
        buyLayout.setVisibility(View.GONE);
        listenLayout.setVisibility(View.GONE);
        stopIcon.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // buyLayout starts the purchase flow, which is separate from the cart buttons handled by
        // buttonClickListener.
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchaseRequested();
            }
        });

        // Binding happens after every view has been found and before the requests below, whose
        // callbacks read audioData set here.
        bindAudioDetail(audioInfo);
        // The two tabs switch between the expandable description and the detail layout and swap
        // their alpha values, so the selected tab is the opaque one.
        detailTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionTab.setAlpha(0.5f);
                detailTab.setAlpha(1f);
                descriptionText.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);
            }
        });
        descriptionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionTab.setAlpha(1f);
                detailTab.setAlpha(0.5f);
                descriptionText.setVisibility(View.VISIBLE);
                detailLayout.setVisibility(View.GONE);
            }
        });
        facebookShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookShareClicked();
            }
        });
        twitterShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTwitterShareClicked();
            }
        });

        // Hides the promo wrapper together with the free icon and the book-link icon. Each icon
        // comes back only when its own request succeeds, and setting it visible also shows the
        // wrapper again.
        setPromoVisible(false);
        requestMelnevexMeFree(String.valueOf(audioInfo.getData().getAudioId()), new RequestListener<ObMeFreeRequestResult>() {

            @Override
            public void onRequestSuccess(ObMeFreeRequestResult obMeFreeStatus) {

                // The id comes from String.valueOf on an int, so it is never empty and the free
                // icon is shown whenever this request succeeds.
                final String id = String.valueOf(audioInfo.getData().getAudioId());
                if (!id.isEmpty()) {
                    // The drawable is found by the name stored in a string resource; getIdentifier
                    // returns 0 when no drawable has that name.
                    int freeIconResId = getResources().getIdentifier(getResources().getString(ResourceIds.StringIds.free_icon_name),
                            "drawable", FragmentTabs.instance.getPackageName());
                    freeIcon.setImageResource(freeIconResId);
                    setFreeIconVisible(true);
                }

                // Tapping the free icon opens the share dialog with the free-offer title and this
                // audio's id.
                freeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessageDialog(id);
                    }
                });
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
        // Also-bought items are fetched for the current id; the list is cleared before the request
        // is sent.
        requestUserAlsoBought(String.valueOf(audioInfo.getData().getAudioId()));

        lineShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLineShareClicked();
            }
        });

        emailShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailShareClicked();
            }
        });

        bookLinkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a shop deep link to the cross-sale book from bookCode, which loadBookLink
                // stores just before it makes this icon visible.
                String wLink = "bookshelf.bookshelf://shop/book/issue?id=" + bookCode;
                openShopLink(ContentType.BOOK.getIntValue(), wLink, "");
            }
        });

        loadBookLink();
        // The cart status needs the user's name and id from the account profile, so it is only
        // fetched for a logged-in user.
        if (ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
            loadCheckoutStatus(audioInfo.getData().getAudioId());
        }

        // Preloads the share data without a loading dialog and with an empty callback. The only
        // effect is that shareData is filled, so a later share tap needs no request.
        loadShareData(false, new ShareCallback() {
            @Override
            public void onShareDataLoaded(BannerListResponse data) {
                //do nothing
            }
        });

    }

    /**
     * Opens the share dialog titled with the free-offer string for this audio id.
     */
    private void showMessageDialog(String id) {
        ShareDialogHelper shareDialogHelper = new ShareDialogHelper(getActivity());
        shareDialogHelper.show(getActivity().getResources().getString(ResourceIds.StringIds.free_audio_dialog_title), id, ContentType.AUDIO.getIntValue());
    }

    private void openShopLink(int contentType, String wLink, String libraryKey) {
        // The link is handed to ShopLinkHandler together with this fragment's request manager; the
        // libraryKey argument is not passed on.
        ShopLinkHandler.openLink(wLink, null, 0, getActivity(), requestManager, contentType, false);
    }

    /**
     * Queries the library for this audio id under the current user's id on every call and caches
     * the answer in isPurchased. bindAudioDetail uses it to pick the buy or listen layout, and
     * stopPlayback uses it to decide whether the play control reappears.
     */
    private boolean checkIsPurchased() {
        isPurchased = LibraryManager.getInstance().isInLibrary(
                getActivity(),
                ContentType.AUDIO.getIntValue(),
                "" + audioInfo.getData().getAudioId(),
                ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getUserId());
        return isPurchased;
    }

    @Override
    public void onPause() {

        // If MusicService was playing before the sample paused it, playback is resumed when the
        // page pauses, so leaving the page does not leave that audio paused.
        if (musicServiceActive) {
            MusicService.resumePlayback();
        }
        super.onPause();
    }

    /**
     * Loads the sample URL into the shared player and prepares it asynchronously. setDataSource
     * works only on an idle player, which stopMediaPlayer's reset provides before each new sample.
     */
    private void playPreview() {
        try {
            getMediaPlayer().setDataSource(audioData.getSampleFileUrl());
            getMediaPlayer().prepareAsync();
            Log.d("Audio.Sample", "Preparing");

            getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // MusicService receives the sample player and this fragment's stop callback,
                    // and whether it was playing is recorded before it is paused, so it can be
                    // resumed when the sample ends.
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(mediaPlayer, playbackCallback);
                        if (MusicService.getInstance().isPlaying()) {
                            musicServiceActive = true;
                        } else {
                            musicServiceActive = false;
                        }
                    }
                    // Any running MusicService playback is paused so that two audio sources do not
                    // play at once.
                    MusicService.pausePlayback();

                    startPlayback(mediaPlayer);
                }
            });

            // When the sample finishes it is detached from MusicService, and the service's own
            // playback resumes if it was running before.
            getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (MusicService.getInstance() != null) {
                        MusicService.getInstance().setSamplePlayer(null, playbackCallback);
                    }
                    if (musicServiceActive) {
                        MusicService.resumePlayback();
                    }
                }
            });
        } catch (Exception ex) {
            // On any exception only the stack trace is printed.
            ex.printStackTrace();
        }
    }

    /**
     * MusicService calls this to stop the sample, for example when its own playback needs the
     * audio.
     */
    private MusicService.SampleListener playbackCallback = new MusicService.SampleListener() {
        @Override
        public void onStopSample() {
            stopPlayback();
        }
    };

    /**
     * When isPlaying is true it stops the sample and shows the idle controls; otherwise it shows
     * the progress bar and loading layout and calls playPreview, and startPlayback later replaces
     * them with the pause controls. Example: the play icon sets isPlaying to true first, so the
     * toggle takes the stop branch.
     */
    private void togglePlayback() {
        if (isPlaying) {
            isPlaying = false;
            stopPlayback();
            playLayout.setVisibility(View.VISIBLE);
            stopIcon.setVisibility(View.VISIBLE);
            pauseLayout.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
        } else {
            isPlaying = true;
            progressBar.setVisibility(View.VISIBLE);
            pauseLayout.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            stopIcon.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            playPreview();
        }
    }

    /**
     * Of all the callbacks, only purchase completion and payment requests have bodies;
     * purchaseAudio calls onPurchaseCompleted when a purchase succeeds.
     */
    private AudioDetailCallback shopCallback = new AudioDetailCallback() {
        @Override
        public void onBookSelected(BookInfo bookInfo, int partCount) {
        }

        @Override
        public void onLinkSelected(String s) {
        }

        @Override
        public void onWidgetSelected(WidgetInfo widgetInfo, int partCount) {

        }

        @Override
        public void onShowHome() {
        }

        @Override
        public void onShowCategories() {

        }

        @Override
        public void onShowSearch() {

        }

        @Override
        public void onShowCart() {

        }

        @Override
        public void onShowWishlist() {

        }

        @Override
        public void onShowLibrary() {

        }

        @Override
        public void onShowProfile() {

        }

        @Override
        public void onShowSettings() {

        }

        @Override
        public void onShowNotifications() {

        }

        @Override
        public void onBannerSelected(String bannerLink, String widgetName, int bannerOrder) {

        }

        @Override
        public void onShowPromotions() {

        }

        @Override
        public void onPurchaseCompleted() {
            // After a purchase the page switches to the owned layout: the buy controls and the
            // sample control are hidden and the listen control is shown.
            isPurchased = true;
            buyButton.setVisibility(View.GONE);
            listenLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
            listenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sample is stopped before the chapter player opens; without audioItem an
                    // error alert is shown instead.
                    if (audioItem != null) {
                        stopPlayback();
                        AudioChapterHelper.openPlayer(getActivity(), audioItem, requestManager, new ActivityPlaybackListener(getActivity()));
                    } else {
                        ShopStateHolder.getInstance().getCallback().showAlert(
                                getActivity().getResources().getString(ResourceIds.StringIds.error_title),
                                getResources().getString(ResourceIds.StringIds.error_message));
                    }
                }
            });
        }

        @Override
        public void onPaymentRequested() {
            // The payment sheet is shown in the child fragment manager, so it belongs to this
            // page.
            PaymentFragment.getInstance().show(getChildFragmentManager(), "");
        }

        @Override
        public void onShowTopSellers() {

        }

        @Override
        public void onShowNewReleases() {

        }

        @Override
        public void onShowFreeContent() {

        }

        @Override
        public void onShowRecommended() {

        }

        @Override
        public void onShowPublishers() {

        }

        @Override
        public void onShowAuthors() {

        }

        @Override
        public void onOpenUrl(String osUrl, boolean actionBack) {

        }

        @Override
        public void onPageSelected(int pageId, int contentType) {
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoginRequested() {

        }

        @Override
        public void onContentLoaded() {
        }

        @Override
        public void onTagSelected(int tagId) {

        }

        @Override
        public void onWidgetHeaderClicked(View anchor, String desc, String name, int widgetRowId) {

        }

        @Override
        public void onWidgetMoreClicked(View anchor, String desc, String name, int widgetRowId) {

        }

        @Override
        public void onWidgetInfoClicked(View anchor, String desc, String name, int widgetRowId) {

        }

        @Override
        public void onWidgetShareClicked(View anchor, String desc, String name, int widgetRowId) {

        }

        @Override
        public void onWidgetTitleClicked(View anchor, String desc, String name, int widgetRowId) {

        }

        @Override
        public void onWidgetIconClicked(View anchor, String desc, String name, int widgetRowId) {

        }

        @Override
        public void onWidgetBannerClicked(View anchor, String desc, String name, int widgetRowId) {

        }

        @Override
        public void onWidgetItemClicked(View anchor, String desc, String name, int widgetRowId) {

        }
    };

    /**
     * Asks the library service whether this audio is already in the user's cart and passes the
     * boolean answer to animateButtons together with the cached purchase flag. A failed request
     * leaves both buttons disabled.
     */
    private void loadCheckoutStatus(int audioId) {
        String username = ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getUsername();
        int userId = ServiceLocator.getInstance().getAccountManager().getAccount().getProfile().getUserId();

        SpringAndroidSpiceRequest checkAddCartRequest = ServiceLocator.getInstance().getApiFactory().getLibraryApi().requestCartStatus(
                username,
                2,
                userId,
                AppConfig.APP_CODE,
                audioId);

        requestManager.execute(checkAddCartRequest, new RequestListener<BooleanValueResponse>() {
            @Override
            public void onRequestSuccess(BooleanValueResponse booleanValueResponse) {
                animateButtons(booleanValueResponse.getData().getValue(), isPurchased);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Enables both buttons, then, only for unpaid content, shows one and hides the other with fade
     * animations. Example: isShowCart true with isPaid false hides buyButton and fades in
     * addToCartButton; with isPaid true only the enabling happens.
     */
    public void animateButtons(boolean isShowCart, boolean isPaid) {

        buyButton.setEnabled(true);
        addToCartButton.setEnabled(true);

        if (!isPaid) {
            if (isShowCart) {
                buyButton.setVisibility(View.GONE);
                buyButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));

                addToCartButton.setVisibility(View.VISIBLE);
                addToCartButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));

                addToCartButton.setVisibility(View.GONE);
                addToCartButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
        }
    }

    private void loadBookLink() {
        // Sets the shared contentType field to "audio", which is also the kind sent in the
        // cross-sale request.
        contentType = "audio";
        String contentCode = Integer.toString(audioData.getAudioId());

        SpringAndroidSpiceRequest crossSaleRequest = ServiceLocator.getInstance()
                .getApiFactory()
                .getCatalogApi()
                .crossSaleRequest(AppConfig.APP_CODE, contentType, contentCode);

        requestManager.execute(crossSaleRequest, new RequestListener<CrossSaleResponse2>() {
            @Override
            public void onRequestSuccess(CrossSaleResponse2 crossSaleResponse2) {
                // Only a response that carries a book stores its code and shows the book-link
                // icon; otherwise the icon stays hidden from the earlier setPromoVisible(false).
                if (crossSaleResponse2.getData().getBook() != null) {
                    bookCode = crossSaleResponse2.getData().getBook().getBookCode();

                    // The icon drawable is found by the name in a string resource, resolved
                    // against the application's package name.
                    int imgId = getResources().getIdentifier(
                            getResources().getString(ResourceIds.StringIds.book_link_icon_name),
                            "drawable", getActivity().getApplicationContext().getPackageName());
                    bookLinkIcon.setImageResource(imgId);

                    setBookIconVisible(true);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Showing the free icon also shows the promo wrapper. Hiding it does not call back into
     * setPromoVisible, so the two methods cannot loop into each other.
     */
    private void setFreeIconVisible(boolean isVisible) {
        if (isVisible) {
            freeIcon.setVisibility(View.VISIBLE);
            setPromoVisible(true);
        } else {
            freeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as the free icon: showing the book-link icon also shows the wrapper, and hiding
     * it touches only the icon.
     */
    private void setBookIconVisible(boolean isVisible) {
        if (isVisible) {
            bookLinkIcon.setVisibility(View.VISIBLE);
            setPromoVisible(true);
        } else {
            bookLinkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the wrapper also hides both icons, so a later show of either icon brings the wrapper
     * back. If promo_layout is not in the layout, nothing changes, not even the icons.
     */
    private void setPromoVisible(boolean isPromo) {

        LinearLayout wrap = (LinearLayout) rootView.findViewById(ResourceIds.IdRes.promo_layout);

        if (wrap != null) {
            if (isPromo) {
                wrap.setVisibility(View.VISIBLE);
            } else {
                wrap.setVisibility(View.GONE);
                setFreeIconVisible(false);
                setBookIconVisible(false);
            }
        }
    }

    /**
     * Hands this audio to ContentNavigator as an item to add, with an action argument of 3. When
     * it reports the item added, the page shows addToCartButton and hides buyButton.
     */
    public void onBuyClicked() {
        ContentNavigator contentNavigator = new ContentNavigator(getActivity(), ContentType.AUDIO.getIntValue(), 3, requestManager);
        contentNavigator.addItem(new ServiceItem(audioInfo.getData()));
        contentNavigator.setListener(new ContentNavigator.NavigationListener() {
            @Override
            public void onItemRemoved() {
            }

            @Override
            public void onItemAdded() {
                animateButtons(true, isPurchased);
            }
        });
    }

    public void onAddToCartClicked() {
        // The reverse of onBuyClicked: the item is removed by audio id through a ContentNavigator
        // with an action argument of 4, and once it is removed buyButton is shown again.
        ContentNavigator contentNavigator = new ContentNavigator(getActivity(), ContentType.AUDIO.getIntValue(), 4, requestManager);
        contentNavigator.removeItem(audioInfo.getData().getAudioId());
        contentNavigator.setListener(new ContentNavigator.NavigationListener() {
            @Override
            public void onItemRemoved() {
                animateButtons(false, isPurchased);
            }

            @Override
            public void onItemAdded() {
            }
        });
    }

    /**
     * Fetches the share payload for the current audio, showing the loading dialog only when isOpen
     * is true. The response is cached by a key that ends with the audio id, stored in shareData,
     * then passed to the callback. A failure only hides the dialog, so the pending share never
     * runs.
     */
    private void loadShareData(boolean isOpen, final ShareCallback cb) {
        if (isOpen) {
            showLoading("");
        }
        final String audioId = "" + audioData.getAudioId();
        SpringAndroidSpiceRequest shareRequest = ServiceLocator.getInstance()
                .getApiFactory()
                .getWidgetRequestFactory()
                .getAudioShare(audioId, AppConfig.APP_CODE);
        requestManager.executeWithCache(shareRequest, "key_v3_melnevex_audio_share_detial" + audioId,
                AppConfig.CacheDuration.DEFAULT,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(BannerListResponse bannerListResponse) {
                        // hideLoading is called on both outcomes even when no dialog was shown; it
                        // does nothing then, because it checks isShowing first.
                        hideLoading();
                        shareData = bannerListResponse;
                        cb.onShareDataLoaded(bannerListResponse);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        hideLoading();
                    }
                });
    }

    /**
     * Shares at once when the data is cached; otherwise it loads the data with a visible loading
     * dialog and shares from the callback.
     */
    public void onFacebookShareClicked() {
        if (shareData != null) {
            shareToFacebook();
        } else {
            loadShareData(true, new ShareCallback() {
                @Override
                public void onShareDataLoaded(BannerListResponse data) {
                    shareToFacebook();
                }
            });
        }
    }

    /**
     * Wraps the banner from shareData in an AudioFacebookShareInfo and posts its name,
     * description, picture and link through FacebookShareHelper. All three result callbacks are
     * empty.
     */
    private void shareToFacebook() {
        BannerInfo shareInfo = shareData.getData();
        AudioFacebookShareInfo shareAudioData = new AudioFacebookShareInfo(shareInfo);
        FacebookShareHelper fbShare = new FacebookShareHelper(getActivity(), ContentType.AUDIO.getIntValue());
        fbShare.share(shareAudioData.getName(), shareAudioData.getDescription(),
                shareAudioData.getPictureURL(), Uri.parse(shareAudioData.getShareLink()), new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
    }

    private void onTwitterShareClicked() {
        if (shareData != null) {
            shareToTwitter();
        } else {
            loadShareData(true, new ShareCallback() {
                @Override
                public void onShareDataLoaded(BannerListResponse data) {
                    shareToTwitter();
                }
            });
        }
    }

    /**
     * First targets the Twitter app's package with a plain-text send intent. If that app is not
     * installed, the ActivityNotFoundException path opens the web tweet intent in a browser, with
     * the link URL-encoded as UTF-8 into both the text and t parameters.
     */
    private void shareToTwitter() {
        String linkUrl = "" + shareData.getData().getLinkUrl();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND); // twitter
        sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, linkUrl);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, linkUrl);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.twitter.android");
        try {
            getActivity().startActivity(sharingIntent);
        } catch (ActivityNotFoundException e) {
            String tweetUrl = null;
            try {
                tweetUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(linkUrl, "UTF-8") + "&t=" + URLEncoder.encode(String.valueOf(linkUrl), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
            getActivity().startActivity(intent);
        }
    }

    /**
     * Fetches the share payload on its own and sends the title and link as plain text to any app
     * that accepts it. It uses the same cache key as loadShareData, so a response cached by either
     * one can serve the other.
     */
    private void shareAsText(BookDetail book) {
        final String linkId = "" + book.getAudioId();
        SpringAndroidSpiceRequest shareRequest = ServiceLocator.getInstance().getApiFactory().getWidgetRequestFactory().getAudioShare(linkId, AppConfig.APP_CODE);
        requestManager.executeWithCache(shareRequest, "key_v3_melnevex_audio_share_detial" + linkId,
                AppConfig.CacheDuration.DEFAULT,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(BannerListResponse bannerListResponse) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TITLE, bannerListResponse.getData().getTitle());
                        sendIntent.putExtra(Intent.EXTRA_TEXT, bannerListResponse.getData().getLinkUrl());
                        getActivity().startActivity(sendIntent);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }
                });
    }

    /**
     * Uses the same cached-or-load pattern as the other share buttons.
     */
    private void onEmailShareClicked() {
        if (shareData != null) {
            shareViaEmail();
        } else {
            loadShareData(true, new ShareCallback() {
                @Override
                public void onShareDataLoaded(BannerListResponse data) {
                    shareViaEmail();
                }
            });
        }
    }

    /**
     * Builds a chooser around an email-type intent and adds every plain-text send handler as an
     * extra labelled choice. A package name containing android.email also pins the email intent to
     * that package, and it is still added to the list.
     */
    private void shareViaEmail() {
        BannerListResponse bookShare = shareData;
        Resources resource = getResources();
        String subject = bookShare.getData().getTitle();
        String linkUrl = bookShare.getData().getLinkUrl();
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TITLE, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, linkUrl);
        emailIntent.setType("message/rfc822");

        PackageManager pm = getActivity().getPackageManager();
        // sendIntent is used only to ask the package manager which activities handle plain-text
        // sends; it is never started.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, resource.getString(ResourceIds.StringIds.share_chooser_title));

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("line")) {
                break;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_TITLE, bookShare.getData().getTitle());
            intent.putExtra(android.content.Intent.EXTRA_TEXT, bookShare.getData().getLinkUrl());
            intent.setType("text/plain");
            intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
        }
        // The labelled intents appear as extra entries in the chooser; if no activity can open the
        // chooser, the exception is ignored.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        try {
            startActivity(openInChooser);
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Fetches the share link and opens a messaging app with an sms: URI and the link in the
     * sms_body extra; any failure to start it is ignored.
     */
    private void shareViaSms(BookDetail book) {
        final String linkId = "" + book.getAudioId();
        SpringAndroidSpiceRequest shareRequest = ServiceLocator.getInstance().getApiFactory().getWidgetRequestFactory().getAudioShare(linkId, AppConfig.APP_CODE);
        requestManager.executeWithCache(shareRequest, "key_v3_melnevex_audio_share_detial" + linkId,
                AppConfig.CacheDuration.DEFAULT,
                new RequestListener<BannerListResponse>() {
                    @Override
                    public void onRequestSuccess(BannerListResponse bannerListResponse) {
                        String smsBody = bannerListResponse.getData().getLinkUrl();
                        try {
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            sendIntent.setData(Uri.parse("sms:"));
                            sendIntent.putExtra("sms_body", smsBody);
                            getActivity().startActivity(sendIntent);
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }
                });
    }

    private void onLineShareClicked() {
        if (shareData != null) {
            shareToLine();
        } else {
            loadShareData(true, new ShareCallback() {
                @Override
                public void onShareDataLoaded(BannerListResponse data) {
                    shareToLine();
                }
            });
        }
    }

    /**
     * Sends the link as plain text straight to the LINE app's package. If it is not installed, a
     * dialog tells the user to install it.
     */
    private void shareToLine() {
        String linkUrl = shareData.getData().getLinkUrl();
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Bookshelf");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, linkUrl);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("jp.naver.line.android");

        try {
            startActivity(sharingIntent);
        } catch (ActivityNotFoundException ex) {
            ConfirmDialogs.show(getActivity(), false, "You don't have Line application!",
                    "Please install some application Line..", "OK", "", true, false,
                    new ConfirmDialogs.CancelCallback() {
                        @Override
                        public void onCancel() {
                        }
                    },
                    null);
        }
    }

    public void bindAudioDetail(BookDetailResponse response) {
        // Binding happens only for a non-null response with a positive file size; otherwise the
        // views keep the neutral state initViews gave them.
        if (response != null && response.getData().getFileSize() > 0) {
            audioData = response.getData();
            // The price request starts before the purchase check, so the price text fills in while
            // the rest of the page binds.
            requestPrice(audioData.getPaysBuyProductId(), false);
            audioList.clear();
            audioList.add(response);
            // An owned title gets the listen layout, which opens the chapter player; an unowned
            // one gets the buy, sample and buy-button controls.
            if (checkIsPurchased()) {
                buyLayout.setVisibility(View.GONE);
                playLayout.setVisibility(View.GONE);
                listenLayout.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                listenLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioItem != null) {
                            stopPlayback();
                            AudioChapterHelper.openPlayer(getActivity(), audioItem, requestManager, new ActivityPlaybackListener(getActivity()));
                            playLayout.setVisibility(View.GONE);
                        } else {
                            ShopStateHolder.getInstance().getCallback().showAlert(
                                    getActivity().getResources().getString(ResourceIds.StringIds.error_title),
                                    getResources().getString(ResourceIds.StringIds.error_message));
                            playLayout.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                buyLayout.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                listenLayout.setVisibility(View.GONE);
            }
            // The pause layout and the play icon are the controls shown while a sample plays.
            // Forcing isPlaying to true makes togglePlayback stop the sample, and MusicService
            // resumes if it was playing before.
            pauseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPlaying = true;
                    togglePlayback();
                    if (musicServiceActive) {
                        MusicService.resumePlayback();
                    }
                }
            });
            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPlaying = true;
                    togglePlayback();
                    if (musicServiceActive) {
                        MusicService.resumePlayback();
                    }
                }
            });
            // Forcing isPlaying to false makes togglePlayback start a sample. This listener on
            // playLayout is replaced by buttonClickListener at the end of this method.
            playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPlaying = false;
                    togglePlayback();
                }
            });
            stopIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPlaying = false;
                    togglePlayback();
                }
            });

            TextView releaseDateText = (TextView) rootView.findViewById(ResourceIds.IdRes.release_date_text);
            String releaseDate = response.getData().getReleaseDate();
            try {
                // The timestamp is parsed with literal T and Z in the default time zone and
                // formatted back as year-month-day in that same zone, so the date part is kept as
                // received. A null date or a parse error leaves the text unchanged and only prints
                // the stack trace.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(releaseDate);
                releaseDateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            titleText.setText(response.getData().getTitle());
            artistText.setText(response.getData().getDescription());
            // A rating of -1 marks a missing rating and shows N/A. Otherwise it is shown with two
            // decimals followed by the unit, so 4.5 becomes "4.50" plus the rating unit.
            if (audioInfo.getData().getRating() == -1.0F) {
                ratingText.setText("N/A");
            } else {
                String rating = String.format("%.02f", Float.valueOf(audioInfo.getData().getRating()));
                ratingText.setText(rating + " " + audioInfo.getData().getRatingUnit());
            }
            authorName = response.getData().getAuthor();
            // Each call pairs a label view with a value view. An empty value hides both, and a
            // non-empty URL makes the value a link that opens a widget dialog. The author's field
            // has no label, and the author and category fields use the first URL in their lists.
            bindLinkedField(authorLabel, authorValue, response.getData().getCreator(), response.getData().getCreatorUrl());
            bindLinkedField(null, artistLinkText, authorName, response.getData().getAuthorUrls().get(0));
            bindLinkedField(titleLabel, categoryLinkText, response.getData().getPublisher(), response.getData().getPublisherUrl());
            bindLinkedField(tagLabel, categoryValue, response.getData().getProducer(), response.getData().getProducerUrl());
            bindLinkedField(categoryLabel, categoryText, response.getData().getCategory(), response.getData().getCategoryUrls().get(0));
            String publisherUrl = response.getData().getPublisherUrl();
            String producerUrl = response.getData().getProducerUrl();
            // Hide the second credit when it links to the same page as the first one
            if (publisherUrl != null && !publisherUrl.isEmpty() && producerUrl != null && !producerUrl.isEmpty()
                    && publisherUrl.equals(producerUrl)) {
                // Only the producer pair is hidden; the publisher pair stays visible.
                tagLabel.setVisibility(View.GONE);
                categoryValue.setVisibility(View.GONE);
            }
            typeText.setText("AUDIO");
            imageLoader.displayImage(response.getData().getCoverUrl(), coverImage, displayOptions);
            narratorText.setText(response.getData().getNarrator());
            ratingCountText.setText(String.valueOf(response.getData().getRatingCount()));
            publishDateText.setText(response.getData().getPublishDate());
            updateDateText.setText(response.getData().getUpdateDate());
            durationFormatter = new DurationFormatter();
            long duration = response.getData().getDuration();
            // The duration arrives in seconds and is multiplied by 1000 for the formatter, so 3600
            // becomes 3,600,000 before formatting.
            durationText.setText(durationFormatter.format(duration * 1000L));
            float fileSize = response.getData().getFileSize();
            Log.d("duration", "" + fileSize);
            DecimalFormat format = new DecimalFormat("###,##0.00");
            // The byte count is divided by 1024 twice. With the grouped two-decimal pattern,
            // 5,242,880 bytes prints as "5.00 Mb" and 1,572,864 as "1.50 Mb".
            sizeText.setText(format.format(fileSize / 1024.0F / 1024.0F) + " Mb");
            playLayout.setOnClickListener(buttonClickListener);
        }
    }

    /**
     * Runs from the prepared callback: it swaps the progress and loading views for the pause
     * controls, then starts the prepared player.
     */
    private void startPlayback(MediaPlayer mediaPlayer) {
        progressBar.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        stopIcon.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        mediaPlayer.start();
    }

    /**
     * Restores the idle controls and resets the shared player. The play control comes back only
     * when checkIsPurchased reports that the title is not owned, because owned titles use the
     * listen layout instead.
     */
    private void stopPlayback() {
        progressBar.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        if (!checkIsPurchased()) {
            playLayout.setVisibility(View.VISIBLE);
        }
        stopIcon.setVisibility(View.VISIBLE);
        stopMediaPlayer();
    }

    /**
     * Stores the response and builds the AudioBookInfo passed to the chapter player. Its link URL
     * is the audio id as text, and author, title and cover come from the same data.
     */
    public void setAudioData(BookDetailResponse audioInfo) {
        this.audioInfo = audioInfo;
        audioItem = new AudioBookInfo();
        audioItem.setLinkUrl(String.valueOf(this.audioInfo.getData().getAudioId()));
        audioItem.setAuthorName(this.audioInfo.getData().getAuthor());
        audioItem.setTitle(this.audioInfo.getData().getTitle());
        audioItem.setImageUrl(this.audioInfo.getData().getCoverUrl());
    }

    /**
     * Only the first price in the list is applied to the model. An empty list keeps the existing
     * price, and the price text is refreshed from the formatted price either way.
     */
    private void bindPrice(ArrayList<PriceInfo> prices) {
        if (!prices.isEmpty()) {
            audioInfo.getData().setPrice(prices.get(0).parseToolderPrice());
        }
        priceText.setText(audioInfo.getData().getFormattedPrice());
    }

    private void requestPrice(String productId, final boolean showPurchase) {

        // Paid content fetches the store price for its product id. Free content marks the price as
        // loaded and shows its formatted price at once, with no request.
        if (!audioInfo.getData().isFree()) {
            AudioPriceService priceService = new AudioPriceService(getActivity(), requestManager);

            ArrayList<String> audioProductIds = new ArrayList<>();
            audioProductIds.add(productId);

            priceService.fetchPrices(audioProductIds, new AudioPriceService.PriceCallback() {
                @Override
                public void onSuccess(ArrayList<PriceInfo> prices) {
                    Log.i(logTag, "onRequestPriceSuccess : ");
                    isPriceLoaded = true;

                    bindPrice(prices);
                    // showPurchase is true only when purchaseAudio found the price missing. In
                    // that case its waiting dialog is closed and the purchase flow starts again,
                    // now with the price loaded.
                    if (showPurchase) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        onPurchaseRequested();
                    }
                }

                @Override
                public void onFailure() {
                    // After a failure the flag stays false and the waiting dialog opened by
                    // purchaseAudio is left as it is.
                    isPriceLoaded = false;
                    Log.i(logTag, "onRequestPriceFail");
                }
            });

        } else {
            isPriceLoaded = true;
            priceText.setText(audioInfo.getData().getFormattedPrice());

            if (showPurchase) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                onPurchaseRequested();

            }
        }
    }

    private void onPurchaseRequested() {
        purchaseAudio();
    }

    private void purchaseAudio() {
        // A user who is not logged in gets a toast and the login dialog, and the purchase stops
        // there.
        if (!ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
            Toast.makeText(getActivity(), getResources().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
        } else {
            // The sample is stopped before the purchase UI opens.
            stopPlayback();
            if (isPriceLoaded) {
                // A successful purchase runs the same owned-state switch as
                // shopCallback.onPurchaseCompleted.
                new PurchaseOptionsLauncher(new ServiceItem(audioInfo.getData()), getActivity(), requestManager) {

                    @Override
                    public void onPurchased() {
                        shopCallback.onPurchaseCompleted();
                    }

                }.showPurchaseOptions(getChildFragmentManager());

            } else {
                // Without a loaded price, a blocking dialog appears and requestPrice runs with
                // showPurchase set, which calls back into this flow once the price arrives.
                dialog.show(false, getResources().getString(ResourceIds.StringIds.loading));
                requestPrice(audioInfo.getData().getPaysBuyProductId(), true);
            }
        }
    }

    /**
     * Shows a non-cancellable loading dialog and, for a logged-in user, asks the library API to
     * add the book by its link id with a content argument of 2. A true answer leads to the confirm
     * dialog; a false answer or a failed request dismisses the dialog and shows a toast.
     */
    private void addToLibrary(final AudioBookInfo book) {

        final LoadingDialog loading = new LoadingDialog(getActivity());
        loading.show(false, getString(ResourceIds.StringIds.adding_to_library));
        if (ServiceLocator.getInstance().getAccountManager().isLoggedIn()) {
            SpringAndroidSpiceRequest addLibraryRequest = ServiceLocator.getInstance().getApiFactory().getLibraryApi()
                    .requestAddToLibrary(ServiceLocator.getInstance().getAccountManager().getAccount().getProfile(), book.getLinkId(), 2);
            requestManager.execute(addLibraryRequest, new RequestListener<BooleanValueResponse>() {
                @Override
                public void onRequestSuccess(BooleanValueResponse booleanValueResponse) {
                    loading.dismiss();
                    if (booleanValueResponse.getData().getValue()) {
                        showAddToLibraryConfirm(book);
                    } else {
                        Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    loading.dismiss();
                    Toast.makeText(getActivity(), "Fail to add library", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void showAddToLibraryConfirm(final AudioBookInfo book) {
        // The section tabs are hidden first when the app shows them.
        if (FragmentTabs.showSectionTab) {
            ShopStateHolder.getInstance().getCallback().setTabsVisible(false, false);
        }
        //Show Confirm Message
        Resources resources = ResourceUtils.getLocalizedResources(getActivity());
        String message = resources.getString(ResourceIds.StringIds.added_to_library_prefix);
        // The message is the localized prefix, a line break, the quoted title and the localized
        // suffix.
        message += "\n\"" + book.getTitle() + "\" ";
        message += resources.getString(ResourceIds.StringIds.added_to_library_suffix);
        ConfirmDialogs.show(getActivity(),
                true,
                resources.getString(ResourceIds.StringIds.added_to_library_title),
                message,
                resources.getString(ResourceIds.StringIds.dialog_ok),
                resources.getString(ResourceIds.StringIds.dialog_cancel),
                false,
                true,
                null,
                new ConfirmDialogs.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        stopPlayback();
                        AudioChapterHelper.openPlayer(getActivity(), book, requestManager, new ActivityPlaybackListener(getActivity()));
                    }
                });
    }

    /**
     * stop followed by reset puts the shared player back into the idle state, which the next
     * setDataSource in playPreview needs.
     */
    public void stopMediaPlayer() {
        getMediaPlayer().stop();
        getMediaPlayer().reset();
    }

    /**
     * A null field view makes this do nothing. The value is black when there is no URL, and in
     * link color with a click handler that calls openUrl when there is one. An empty text hides
     * the field and its label, if any, whatever the URL.
     */
    private void bindLinkedField(TextView label, TextView field, String text, final String url) {
        if (field != null) {
            if (url == null || url.isEmpty()) {
                field.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                field.setTextColor(getResources().getColor(ResourceIds.ColorIds.link_text));
                field.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(url);
                    }
                });
            }
            if (text == null || text.isEmpty()) {
                field.setVisibility(View.GONE);
                if (label != null) {
                    label.setVisibility(View.GONE);
                }
            } else {
                field.setText(text);
            }
        }
    }

    /**
     * Creates the dialog once and reuses it for every later showLoading call.
     */
    private void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    private void showLoading(String message) {
        ensureLoadingDialog();
        // The dialog is not shown when the fragment has no activity or the activity is finishing.
        // An empty message falls back to the localized loading string.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (TextUtils.isEmpty(message)) {
                loadingDialog.show(false, getActivity().getString(ResourceIds.StringIds.loading));
            } else {
                loadingDialog.show(false, message);
            }

        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Fetches the widget content behind a credit link and shows it in a WidgetDialog with the same
     * URL. A failure only hides the loading dialog.
     */
    private void openUrl(final String url) {
        showLoading("");
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(url);
        requestManager.execute(request, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult obAudioWidgetCoreRequestResult) {
                hideLoading();
                WidgetDialog widgetDialog = new WidgetDialog(obAudioWidgetCoreRequestResult, url);
                widgetDialog.show(getFragmentManager(), "");
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                hideLoading();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only STOP_SAMPLE analytic events are handled; every other notification is ignored.
        if (data instanceof AnalyticEvent
                && ((AnalyticEvent) data).getType() == AnalyticEvent.STOP_SAMPLE) {
            stopPlayback();
        }
    }
}
