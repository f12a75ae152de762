/*
 * Shows one shop item's detail screen: it inflates a single layout, keeps references to its child
 * views, and sends most taps through one shared click listener. That listener either changes local
 * view state or calls the AudioDetailCallback presenter. The presenter fills the screen back
 * through public setters for text, prices, images, badges, panels, reviews, chat rows and follow
 * rows. Shared state ties the two sides together: pendingPurchase swaps the buy and cart buttons,
 * four flags pick follow or unfollow, a paging offset and flag drive chat loading in
 * computeScroll, and contentType chooses book or magazine category calls. setPresenter,
 * setContentType and setBookInfos must run before taps, scrolling or populateBookDetails reach
 * code that uses them.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.ItemChatInfo;
import melnevex.libv3.service.shop.ItemChatRequestResult;
import melnevex.libv3.service.shop.ItemReviewRequestResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.custom.ExpandableTextView;
import melnevex.libv3.ui.custom.V3BookImageViewCustom;
import melnevex.libv3.ui.review.ReviewItemView;
import melnevex.libv3.ui.topseller.book.UserAlsoBoughtHorizontalView;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.TouchHelper;

/**
 * A vertical LinearLayout that also listens to the TouchHelper it creates. dispatchTouchEvent
 * feeds that helper every event, and the helper reports back through onScrollStateChanged, which
 * shows or hides the popup area.
 */
public class Showdetailebook extends LinearLayout implements TouchHelper.TouchListener {

    private View rootView;

    /**
     * Root of the scrolling content. It stays null until initScrollBounds runs, and computeScroll
     * compares its measured height against the scroll position.
     */
    private ViewGroup scrollContent = null;

    /**
     * Universal Image Loader instance and default options, used by loadCoverImage. The follow-row
     * avatars use the same loader with their own options, built in populateBookDetails.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = ImageOptionsFactory.createDefaultOptions();

    private V3BookImageViewCustom coverImage;

    /**
     * Buffer of the latest chat page. setChatItems replaces its contents, and addChatViews or
     * refreshChatViews turn each entry into a row in chatContainer.
     */
    private List<ItemChatInfo> chatItems = new ArrayList<>();

    private ImageView shareIcon;
    private ImageView bookmarkIcon;
    private ImageView downloadIcon;
    private ImageView readIcon;
    private ImageView bookmarkTagIcon;

    private TextView titleText;
    private RatingBar averageRatingBar;
    private TextView authorLinkText;
    private TextView authorNameText;
    private TextView publisherNameText;
    private TextView primaryCategoryNameText;
    private TextView sellerLabelText;
    private TextView secondaryCategoryNameText;
    private TextView secondaryCategoryLabel;
    private TextView publisherLinkText;
    private TextView extraLabelText;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView synopsisText;
    private TextView reviewsTab;
    private TextView sectionTitleText;
    private TextView similarTab;

    private LinearLayout primaryPanel;
    private LinearLayout secondaryPanel;
    private LinearLayout alsoBoughtContainer;

    private LinearLayout panelContainer;
    private LinearLayout detailContainer;
    private LinearLayout localeSection;

    private ChatItemView chatItemView;
    private boolean reviewLoaded = false;
    /**
     * Set true by addChatViews or refreshChatViews whenever they add at least one row.
     * computeScroll clears it when it asks the presenter for the next page, so one page is
     * requested per batch shown.
     */
    private boolean hasMoreReviews = false;

    private LinearLayout chatContainer;
    private LinearLayout descriptionPanel;
    private LinearLayout reviewPanel;

    private LinearLayout extraSection;
    private LinearLayout reviewList;

    private RelativeLayout shareLayout;
    private RelativeLayout noteLayout;
    private RelativeLayout followLayout;

    /**
     * Start index for the next loadMore request. It begins at 5, grows by 5 per request in
     * computeScroll and is set back to 5 by refreshChatViews.
     */
    private int reviewPageOffset = 5;

    private RelativeLayout cartButtonLayout;
    private RelativeLayout buyButtonLayout;

    private WidgetListView itemAdapter;
    private ScrollView scrollView;

    private TextView previewButton;
    private TextView descriptionTab;
    private TextView reviewTab;

    private TextView shelfText;
    private TextView subtitleText;
    private TextView seriesText;
    private TextView illustratorText;
    private TextView editorText;
    private TextView isbnText;
    private TextView pageCountText;
    private TextView sizeText;
    private TextView releaseDateText;
    private TextView ageRatingText;
    private TextView languageText;
    private TextView fileFormatText;
    private TextView fileSizeText;
    private TextView lastUpdateText;
    private EditText commentInput;
    private EditText reviewTitleInput;
    private EditText reviewBodyInput;
    private ExpandableTextView descriptionView;
    private RatingBar reviewRatingBar;
    private RatingBar bookRatingBar;

    /**
     * Copies of the review inputs, read by the buy-button branch of clickListener. Title and body
     * are set back to null after a successful submit.
     */
    private String reviewTitle;
    private String reviewBody;
    private int reviewRating;

    private ImageView badgeIconA;
    private ImageView badgeIconB;
    private ImageView badgeIconC;

    private ImageView favoriteIcon;

    /**
     * popupView is the view passed to showPopupView. showPopup adds it to popupContainer and shows
     * the overlay and backdrop; hidePopup hides all three and removes it.
     */
    private View popupView;
    private LinearLayout popupContainer;
    private View popupOverlay;
    private View popupBackdrop;

    /**
     * Reused rectangle. initScrollBounds fills it with the scroll view's hit rect, and
     * onScrollStateChanged overwrites it on each getLocalVisibleRect call.
     */
    private Rect visibleRect;
    /**
     * True while the popup was last shown by onScrollStateChanged; it decides whether the next
     * scroll state hides or shows the popup.
     */
    private boolean scrolledIntoView;

    private SwitchCompat anonymousSwitch;

    private TextView charCounterText;
    private LinearLayout iconRow;

    private RelativeLayout firstTabLayout;
    private RelativeLayout secondTabLayout;

    /**
     * Set by setBookInfos. Only the element at index 0 is ever read, by populateBookDetails and by
     * the follow branches of clickListener, so the list must not be empty when either runs.
     */
    private List<BookInfo> bookInfoList;

    /**
     * Spinner and status label of each follow row. They stay null until populateBookDetails finds
     * them for a row whose link is non-empty, and setFollowLoading dereferences the pair for the
     * tab it is given.
     */
    private ProgressBar authorProgress;
    private ProgressBar publisherProgress;
    private ProgressBar primaryCategoryProgress;
    private ProgressBar secondaryCategoryProgress;

    private TextView authorStatusText;
    private TextView publisherStatusText;
    private TextView primaryCategoryStatusText;
    private TextView secondaryCategoryStatusText;

    /**
     * Current follow state per row. populateBookDetails seeds them from FollowManager,
     * setFollowStatus and updateFollowStatus change them, and clickListener reads them to choose
     * follow or unfollow.
     */
    private boolean authorFollowed;
    private boolean publisherFollowed;
    private boolean primaryCategoryFollowed;
    private boolean secondaryCategoryFollowed;

    public Button buyButton;
    public Button reviewSubmitButton;
    public TextView moreButton;
    private int contentType;
    private AudioDetailCallback presenter;

    /**
     * True after the buy layout is tapped while logged in, with the cart button showing in its
     * place. Note and share taps reset it for BOOK and DISNEYBOOK items.
     */
    private boolean pendingPurchase;

    /**
     * Row indexes passed to the presenter with each follow call. setFollowStatus,
     * updateFollowStatus and setFollowLoading compare against the literals 0 to 3, which equal
     * these values.
     */
    private static final int TAB_AUTHOR = 0;
    private static final int TAB_PUBLISHER = 1;
    private static final int TAB_PRIMARY_CATEGORY = 2;
    private static final int TAB_SECONDARY_CATEGORY = 3;

    /**
     * All three constructors run initViews, so every view bound there is in place before a caller
     * can use this object.
     */
    public Showdetailebook(Context context) {
        super(context);
        initViews();
    }

    public Showdetailebook(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public Showdetailebook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Stores the presenter and notifies it at once through onAttached. clickListener, the rating
     * listener, computeScroll and the see-more link all call this field without a null check, so
     * it must be set before the user can interact.
     */
    public void setPresenter(AudioDetailCallback presenter) {
        this.presenter = presenter;
        presenter.onAttached();
    }

    /**
     * Time of the last accepted tap on the see-more link in addReviews, measured with
     * elapsedRealtime. Taps within 1000 ms of it are ignored.
     */
    private long lastClickTime = 0;
    private TouchHelper touchHelper;

    /**
     * Passes each touch event to touchHelper before normal dispatch and returns the normal result,
     * so children still receive every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchHelper.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout a child of this view, which is why the
        // findViewById calls that follow can find its parts.
        rootView = inflater.inflate(ResourceIds.LayoutIds.book_detail_view, this, true);

        // initScrollBounds binds scrollContent and scrollView. scrollContent is used further down
        // in this method, so this call has to come first.
        initScrollBounds();
        // touchHelper is created here, so dispatchTouchEvent never sees it null once construction
        // finishes.
        touchHelper = new TouchHelper(getContext(), this);

        coverImage = (V3BookImageViewCustom) findViewById(ResourceIds.IdRes.cover_image);
        shareIcon = (ImageView) findViewById(ResourceIds.IdRes.share_icon);
        bookmarkIcon = (ImageView) findViewById(ResourceIds.IdRes.bookmark_icon);
        downloadIcon = (ImageView) findViewById(ResourceIds.IdRes.download_icon);
        readIcon = (ImageView) findViewById(ResourceIds.IdRes.read_icon);

        titleText = (TextView) findViewById(ResourceIds.IdRes.title_text);
        averageRatingBar = (RatingBar) findViewById(ResourceIds.IdRes.average_rating_bar);
        authorLinkText = (TextView) findViewById(ResourceIds.IdRes.author_link_text);
        authorNameText = (TextView) findViewById(ResourceIds.IdRes.author_name_text);
        publisherNameText = (TextView) findViewById(ResourceIds.IdRes.publisher_name_text);
        publisherLinkText = (TextView) findViewById(ResourceIds.IdRes.publisher_link_text);
        sellerLabelText = (TextView) findViewById(ResourceIds.IdRes.seller_label_text);
        primaryCategoryNameText = (TextView) findViewById(ResourceIds.IdRes.primary_category_name_text);
        secondaryCategoryLabel = (TextView) findViewById(ResourceIds.IdRes.secondary_category_label);
        secondaryCategoryNameText = (TextView) findViewById(ResourceIds.IdRes.secondary_category_name_text);
        extraLabelText = (TextView) findViewById(ResourceIds.IdRes.extra_label_text);
        priceText = (TextView) findViewById(ResourceIds.IdRes.price_text);
        originalPriceText = (TextView) findViewById(ResourceIds.IdRes.original_price_text);
        synopsisText = (TextView) findViewById(ResourceIds.IdRes.synopsis_text);

        descriptionView = (ExpandableTextView) findViewById(ResourceIds.IdRes.description_view);
        subtitleText = (TextView) findViewById(ResourceIds.IdRes.subtitle_text);
        seriesText = (TextView) findViewById(ResourceIds.IdRes.series_text);
        illustratorText = (TextView) findViewById(ResourceIds.IdRes.illustrator_text);
        editorText = (TextView) findViewById(ResourceIds.IdRes.editor_text);
        isbnText = (TextView) findViewById(ResourceIds.IdRes.isbn_text);
        pageCountText = (TextView) findViewById(ResourceIds.IdRes.page_count_text);
        sizeText = (TextView) findViewById(ResourceIds.IdRes.size_text);
        releaseDateText = (TextView) findViewById(ResourceIds.IdRes.release_date_text);
        bookRatingBar = (RatingBar) findViewById(ResourceIds.IdRes.book_rating_bar);
        ageRatingText = (TextView) findViewById(ResourceIds.IdRes.age_rating_text);
        languageText = (TextView) findViewById(ResourceIds.IdRes.language_text);
        fileFormatText = (TextView) findViewById(ResourceIds.IdRes.file_format_text);
        fileSizeText = (TextView) findViewById(ResourceIds.IdRes.file_size_text);
        lastUpdateText = (TextView) findViewById(ResourceIds.IdRes.last_update_text);

        badgeIconC = (ImageView) findViewById(ResourceIds.IdRes.badge_icon_c);
        badgeIconB = (ImageView) findViewById(ResourceIds.IdRes.badge_icon_b);
        badgeIconA = (ImageView) findViewById(ResourceIds.IdRes.badge_icon_a);

        primaryPanel = (LinearLayout) findViewById(ResourceIds.IdRes.primary_panel);
        secondaryPanel = (LinearLayout) findViewById(ResourceIds.IdRes.secondary_panel);
        alsoBoughtContainer = (LinearLayout) findViewById(ResourceIds.IdRes.also_bought_container);

        panelContainer = (LinearLayout) findViewById(ResourceIds.IdRes.panel_container);
        reviewsTab = (TextView) findViewById(ResourceIds.IdRes.reviews_tab);
        sectionTitleText = (TextView) findViewById(ResourceIds.IdRes.section_title_text);
        similarTab = (TextView) findViewById(ResourceIds.IdRes.similar_tab);
        reviewList = (LinearLayout) findViewById(ResourceIds.IdRes.review_list);

        previewButton = (TextView) findViewById(ResourceIds.IdRes.preview_button);
        descriptionTab = (TextView) findViewById(ResourceIds.IdRes.description_tab);
        cartButtonLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.cart_button_layout);
        buyButtonLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.buy_button_layout);
        noteLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.note_layout);
        shareLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.share_layout);
        followLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.follow_layout);
        shelfText = (TextView) findViewById(ResourceIds.IdRes.shelf_text);

        popupOverlay = findViewById(ResourceIds.IdRes.popup_overlay);
        popupBackdrop = findViewById(ResourceIds.IdRes.popup_backdrop);
        popupContainer = (LinearLayout) findViewById(ResourceIds.IdRes.popup_container);

        favoriteIcon = (ImageView) findViewById(ResourceIds.IdRes.favorite_icon);

        detailContainer = (LinearLayout) findViewById(ResourceIds.IdRes.detail_container);

        buyButton = (Button) findViewById(ResourceIds.IdRes.buy_button);

        reviewTitleInput = (EditText) findViewById(ResourceIds.IdRes.review_title_input);
        reviewBodyInput = (EditText) findViewById(ResourceIds.IdRes.review_body_input);
        reviewRatingBar = (RatingBar) findViewById(ResourceIds.IdRes.review_rating_bar);

        charCounterText = (TextView) findViewById(ResourceIds.IdRes.char_counter_text);

        reviewTab = (TextView) findViewById(ResourceIds.IdRes.review_tab);

        descriptionPanel = (LinearLayout) findViewById(ResourceIds.IdRes.description_panel);

        moreButton = (TextView) findViewById(ResourceIds.IdRes.more_button);
        commentInput = (EditText) findViewById(ResourceIds.IdRes.comment_input);
        reviewSubmitButton = (Button) findViewById(ResourceIds.IdRes.review_submit_button);

        reviewPanel = (LinearLayout) findViewById(ResourceIds.IdRes.review_panel);
        anonymousSwitch = (SwitchCompat) findViewById(ResourceIds.IdRes.anonymous_switch);

        chatContainer = (LinearLayout) findViewById(ResourceIds.IdRes.chat_container);

        firstTabLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.first_tab_layout);
        secondTabLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.second_tab_layout);
        localeSection = (LinearLayout) findViewById(ResourceIds.IdRes.locale_section);

        bookmarkTagIcon = (ImageView) findViewById(ResourceIds.IdRes.bookmark_tag_icon);
        iconRow = (LinearLayout) findViewById(ResourceIds.IdRes.icon_row);

        // Both tab layouts start disabled; animateTabs is the only method that enables them.
        firstTabLayout.setEnabled(false);
        secondTabLayout.setEnabled(false);

        // All four follow rows start hidden; populateBookDetails shows only those whose link is
        // non-empty.
        hideAdditionalLayouts();

        // One shared listener serves all these views and tells them apart by view id. A new
        // clickable view needs both a registration here and a branch in clickListener.
        noteLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);

        previewButton.setOnClickListener(clickListener);
        buyButtonLayout.setOnClickListener(clickListener);
        cartButtonLayout.setOnClickListener(clickListener);
        followLayout.setOnClickListener(clickListener);

        shareIcon.setOnClickListener(clickListener);
        bookmarkIcon.setOnClickListener(clickListener);
        downloadIcon.setOnClickListener(clickListener);
        readIcon.setOnClickListener(clickListener);
        favoriteIcon.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        reviewTab.setOnClickListener(clickListener);
        descriptionTab.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        reviewSubmitButton.setOnClickListener(clickListener);
        synopsisText.setOnClickListener(clickListener);
        firstTabLayout.setOnClickListener(clickListener);
        secondTabLayout.setOnClickListener(clickListener);
        similarTab.setOnClickListener(clickListener);
        reviewsTab.setOnClickListener(clickListener);
        bookmarkTagIcon.setOnClickListener(clickListener);

        // The locale section appears only when the app_type string resource equals
        // AppConfig.APP_TYPE.
        if (getResources().getString(ResourceIds.StringIds.app_type).equals(melnevex.lib.config.AppConfig.APP_TYPE)) {
            localeSection.setVisibility(View.VISIBLE);
        } else {
            localeSection.setVisibility(View.GONE);
        }

        // The content root takes clicks with the click sound off. Its id matches no branch in
        // clickListener, so a tap on empty content is absorbed without any action.
        scrollContent.setSoundEffectsEnabled(false);
        scrollContent.setOnClickListener(clickListener);

        // Step size 1 keeps the rating whole, so the int cast in the listener loses nothing; a
        // rating of 4.0 is sent as 4.
        reviewRatingBar.setEnabled(true);
        reviewRatingBar.setClickable(true);
        reviewRatingBar.setStepSize(1);
        // Every rating change posts a rating-only review with an empty title and body when the
        // session is logged in; otherwise the login message is shown instead.
        reviewRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingBar.setRating(rating);
                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    presenter.submitReview("", "", (int) rating);
                } else {
                    showLoginRequiredMessage();
                }
            }
        });

        // The remaining-characters counter is wired only when reviews are enabled, the same mode
        // in which the buy button posts reviews.
        if (melnevex.lib.config.AppConfig.reviewEnabled) {
            reviewBodyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows 1000 minus the current length, so 250 typed characters read 750.
                    charCounterText.setText(String.valueOf(1000 - s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Description starts as the selected tab at full alpha, with the review tab dimmed.
        // clickListener swaps the same pair of alpha values when either tab is tapped.
        descriptionTab.setAlpha(1.0f);
        reviewTab.setAlpha(0.5f);

        // Hides the follow title and section when the follow tab is switched off or the type is
        // DISNEYBOOK or NOVEL.
        if ((!FragmentTabs.showFollowTab) || contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            hideExtraSections();
        }

        // Starts with the detail container hidden. The false branch of setDetailVisible also hides
        // the favorite and bookmark icons.
        setDetailVisible(false);
    }

    /**
     * Hides the follow section and its title together; nothing in this class shows them again.
     */
    private void hideExtraSections() {
        findViewById(ResourceIds.IdRes.follow_section_title).setVisibility(View.GONE);
        findViewById(ResourceIds.IdRes.follow_section).setVisibility(View.GONE);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = (View) getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (view.getTop() + getHeight() + getScrollY()));

        if (diff == 0) {
            // if diff is zero, then the bottom has been reached
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        // Fires only when the bottom of the content lines up exactly with the bottom of the scroll
        // view. Each time it fires with hasMoreReviews set, it requests 5 more items from
        // reviewPageOffset and then advances the offset by 5. For example, the first request is
        // (5, 5) and the next is (10, 5). The flag is cleared after each request, so staying at
        // the bottom issues one request until more chat items are added.
        if (scrollContent.getMeasuredHeight() == (scrollView.getScrollY() + scrollView.getHeight())) {
            if (hasMoreReviews) {
                hasMoreReviews = false;
                this.presenter.loadMore(reviewPageOffset, 5);
                reviewPageOffset += 5;
            }
        }
        super.computeScroll();
    }

    /**
     * Every logged-in check in this class falls back here: a short toast, then the shared
     * ShopStateHolder callback is told the user is logged out.
     */
    private void showLoginRequiredMessage() {
        Toast.makeText(getContext(), getContext().getResources().getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
        ShopStateHolder.getInstance().getCallback().setLoggedIn(false);
    }

    public void setPendingPurchase(boolean pendingPurchase) {
        this.pendingPurchase = pendingPurchase;
    }

    /**
     * Uses GONE, which frees the layout space, while the single hide methods below use INVISIBLE,
     * which keeps the space held.
     */
    public void hideActionButtons() {
        cartButtonLayout.setVisibility(View.GONE);
        buyButtonLayout.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        followLayout.setVisibility(View.GONE);
    }

    public void showCartButton() {
        cartButtonLayout.setVisibility(View.VISIBLE);
    }

    public void hideCartButton() {
        cartButtonLayout.setVisibility(View.INVISIBLE);
    }

    public void showBuyButton() {
        buyButtonLayout.setVisibility(View.VISIBLE);
    }

    public void hideBuyButton() {
        buyButtonLayout.setVisibility(View.INVISIBLE);
    }

    public void showNoteButton() {
        noteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The numbered tab methods act on different views: the first and second on firstTabLayout and
     * secondTabLayout, the third on shareLayout and the fourth on followLayout.
     */
    public void hideFirstTab() {
        firstTabLayout.setVisibility(View.GONE);
    }

    public void hideSecondTab() {
        secondTabLayout.setVisibility(View.GONE);
    }

    public void showFirstTab() {
        firstTabLayout.setVisibility(View.VISIBLE);
    }

    public void showThirdTab() {
        shareLayout.setVisibility(View.VISIBLE);
    }

    public void hideThirdTab() {
        shareLayout.setVisibility(View.INVISIBLE);
    }

    public void showFourthTab() {
        followLayout.setVisibility(View.VISIBLE);
    }

    public void hideFourthTab() {
        followLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the cover through Glide as a bitmap with approximate downsampling. loadCoverImage
     * writes into the same view through Universal Image Loader instead.
     */
    public void setCoverImage(String image) {
        com.bumptech.glide.Glide.with(getContext())
                .load(image)
                .asBitmap()
                .approximate()
                .into(coverImage);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The double is narrowed to the float that RatingBar expects.
     */
    public void setAverageRating(double rating) {
        averageRatingBar.setRating((float) rating);
    }

    /**
     * Single dispatcher for the taps registered in initViews, populateBookDetails and the text
     * setters. It compares the view id against each known id in turn and does nothing for an id it
     * does not list.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // When logged in, marks a purchase as pending and swaps the buy button for the cart
            // button without calling the presenter; only the cart tap reaches the presenter.
            if (v.getId() == ResourceIds.IdRes.buy_button_layout) {
                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    pendingPurchase = true;
                    hideBuyButton();
                    showCartButton();
                } else {
                    showLoginRequiredMessage();
                }

            } else if (v.getId() == ResourceIds.IdRes.cart_button_layout) {
                // The cart tap goes straight to the presenter, with no login check here.
                presenter.onCartButtonClicked();

            } else if (v.getId() == ResourceIds.IdRes.note_layout) {
                // A pending purchase is undone only for BOOK and DISNEYBOOK items, swapping the
                // cart button back to buy. The presenter is told of the note tap in every case.
                if (pendingPurchase) {
                    if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                        pendingPurchase = false;
                        hideCartButton();
                        showBuyButton();
                    }
                }
                presenter.onNoteClicked();

            } else if (v.getId() == ResourceIds.IdRes.preview_button) {
                presenter.onPreviewClicked();

            } else if (v.getId() == ResourceIds.IdRes.share_layout) {
                // The presenter hears of the share first. Then BOOK and DISNEYBOOK items go back
                // to the buy button and clear pendingPurchase, even if nothing was pending.
                presenter.onShareClicked();

                if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                    pendingPurchase = false;
                    hideCartButton();
                    showBuyButton();
                }

            } else if (v.getId() == ResourceIds.IdRes.follow_layout) {
                presenter.onFollowClicked();

            } else if (v.getId() == ResourceIds.IdRes.share_icon) {
                presenter.onShareIconClicked();

            } else if (v.getId() == ResourceIds.IdRes.bookmark_icon) {
                presenter.onBookmarkIconClicked();

            } else if (v.getId() == ResourceIds.IdRes.download_icon) {
                presenter.onDownloadClicked();

            } else if (v.getId() == ResourceIds.IdRes.read_icon) {
                presenter.onReadClicked();

            } else if (v.getId() == ResourceIds.IdRes.buy_button) {
                // Both modes of the buy button require a logged-in session. With reviews enabled
                // it submits the typed review; otherwise it forwards a buy tap.
                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {

                    if (melnevex.lib.config.AppConfig.reviewEnabled) {
                        // the buy button posts the review in this mode
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is closed through the tapped button's window token before
                        // the inputs are read.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        reviewTitle = reviewTitleInput.getText().toString();
                        reviewBody = reviewBodyInput.getText().toString();

                        // Both title and body must be non-empty. A title with an empty body shows
                        // the prompt and leaves both inputs as typed.
                        if ((reviewTitle.length() == 0) || (reviewBody.length() == 0)) {
                            Toast.makeText(getContext(), "Please insert review", Toast.LENGTH_SHORT).show();
                        } else {
                            // The rating is read at submit time; because its step size is 1, the
                            // cast to int keeps the whole value.
                            reviewRating = (int) reviewRatingBar.getRating();
                            presenter.submitReview(reviewTitle, reviewBody, reviewRating);
                            // The inputs and the held copies are cleared only after the review has
                            // been handed to the presenter.
                            reviewTitleInput.setText("");
                            reviewBodyInput.setText("");
                            reviewTitle = null;
                            reviewBody = null;
                        }

                    } else {
                        presenter.onBuyButtonClicked();
                    }
                } else {
                    showLoginRequiredMessage();
                }

            } else if (v.getId() == ResourceIds.IdRes.favorite_icon) {
                presenter.onFavoriteClicked();

            } else if (v.getId() == ResourceIds.IdRes.review_tab) {
                // The review tab shows descriptionPanel in place of descriptionView and moves the
                // full alpha to itself; the description branch below does the reverse.
                descriptionTab.setAlpha(0.5f);
                reviewTab.setAlpha(1.0f);
                descriptionView.setVisibility(View.GONE);
                descriptionPanel.setVisibility(View.VISIBLE);

            } else if (v.getId() == ResourceIds.IdRes.description_tab) {
                descriptionTab.setAlpha(1.0f);
                reviewTab.setAlpha(0.5f);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionPanel.setVisibility(View.GONE);

            } else if (v.getId() == ResourceIds.IdRes.more_button) {
                // the more button has no action here

            } else if (v.getId() == ResourceIds.IdRes.follow_author_button) {

                // Shows the row's spinner, then follows or unfollows according to the current
                // flag. The spinner stays until setFollowLoading runs for TAB_AUTHOR, through
                // setFollowStatus or updateFollowStatus. Only the author data at index 0 is sent.
                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    authorProgress.setVisibility(VISIBLE);
                    if (!authorFollowed) {
                        presenter.followAuthor(v, bookInfoList.get(0).getAuthorLink(), bookInfoList.get(0).getAuthor(), TAB_AUTHOR);
                    } else {
                        presenter.unfollowAuthor(v, bookInfoList.get(0).getAuthorLink(), bookInfoList.get(0).getAuthor(), TAB_AUTHOR);
                    }
                } else {
                    showLoginRequiredMessage();
                }

            } else if (v.getId() == ResourceIds.IdRes.follow_publisher_button) {

                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    // Same pattern for the publisher row, using the publisher link and name from
                    // the first book info.
                    publisherProgress.setVisibility(VISIBLE);
                    String link = bookInfoList.get(0).getPublisherLink();
                    if (!publisherFollowed) {
                        presenter.followPublisher(v, link, bookInfoList.get(0).getPublisher(), TAB_PUBLISHER);
                    } else {
                        presenter.unfollowPublisher(v, link, bookInfoList.get(0).getPublisher(), TAB_PUBLISHER);
                    }
                } else {
                    showLoginRequiredMessage();
                }

            } else if (v.getId() == ResourceIds.IdRes.follow_primary_category_button) {

                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    // Category rows pick book or magazine calls from contentType, with DISNEYBOOK
                    // treated as a book. Both category rows send the same kinds of call, so the
                    // tab index is what tells them apart.
                    primaryCategoryProgress.setVisibility(VISIBLE);
                    String link = bookInfoList.get(0).getPrimaryCategoryLink();
                    if (!primaryCategoryFollowed) {
                        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                            presenter.followBookCategory(v, link, bookInfoList.get(0).getPrimaryCategoryName(), TAB_PRIMARY_CATEGORY);
                        } else {
                            presenter.followMagazineCategory(v, link, bookInfoList.get(0).getPrimaryCategoryName(), TAB_PRIMARY_CATEGORY);
                        }
                    } else {
                        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                            presenter.unfollowBookCategory(v, link, bookInfoList.get(0).getPrimaryCategoryName(), TAB_PRIMARY_CATEGORY);
                        } else {
                            presenter.unfollowMagazineCategory(v, link, bookInfoList.get(0).getPrimaryCategoryName(), TAB_PRIMARY_CATEGORY);
                        }
                    }
                } else {
                    showLoginRequiredMessage();
                }

            } else if (v.getId() == ResourceIds.IdRes.follow_secondary_category_button) {

                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    // Same as the primary category row, with the secondary link, name and
                    // TAB_SECONDARY_CATEGORY.
                    secondaryCategoryProgress.setVisibility(VISIBLE);
                    String link = bookInfoList.get(0).getSecondaryCategoryLink();
                    if (!secondaryCategoryFollowed) {
                        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                            presenter.followBookCategory(v, link, bookInfoList.get(0).getSecondaryCategoryName(), TAB_SECONDARY_CATEGORY);
                        } else {
                            presenter.followMagazineCategory(v, link, bookInfoList.get(0).getSecondaryCategoryName(), TAB_SECONDARY_CATEGORY);
                        }
                    } else {
                        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
                            presenter.unfollowBookCategory(v, link, bookInfoList.get(0).getSecondaryCategoryName(), TAB_SECONDARY_CATEGORY);
                        } else {
                            presenter.unfollowMagazineCategory(v, link, bookInfoList.get(0).getSecondaryCategoryName(), TAB_SECONDARY_CATEGORY);
                        }
                    }
                } else {
                    showLoginRequiredMessage();
                }

            } else if (v.getId() == ResourceIds.IdRes.review_submit_button) {
                // Posts a comment only when logged in and the input is not empty, passing the
                // anonymous switch state. The input is cleared after posting.
                if (ServiceLocator.getInstance().getSession().isLoggedIn()) {
                    if (!commentInput.getText().toString().isEmpty()) {
                        presenter.postComment(commentInput.getText().toString(), anonymousSwitch.isChecked());
                        commentInput.setText("");

                    } else {
                        Toast.makeText(getContext(), "Please review", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    showLoginRequiredMessage();
                }

            } else if (v.getId() == ResourceIds.IdRes.synopsis_text) {
                presenter.onSynopsisClicked();

            } else if (v.getId() == ResourceIds.IdRes.first_tab_layout) {
                presenter.onFirstTabClicked();

            } else if (v.getId() == ResourceIds.IdRes.second_tab_layout) {
                presenter.onSecondTabClicked();

            } else if (v.getId() == ResourceIds.IdRes.reviews_tab) {
                // The reviews and similar tabs switch panels locally through selectPrimaryTab and
                // selectSecondaryTab, without calling the presenter.
                selectPrimaryTab();

            } else if (v.getId() == ResourceIds.IdRes.similar_tab) {
                selectSecondaryTab();

            } else if (v.getId() == ResourceIds.IdRes.publisher_link_text) {
                // These text views reach this listener only when their setter was called with
                // unlinked true; each opens the section named by its constant.
                presenter.openSection(LIST_REVIEW_SECTION);

            } else if (v.getId() == ResourceIds.IdRes.primary_category_name_text) {
                presenter.openSection(LIST_CHAT_SECTION);

            } else if (v.getId() == ResourceIds.IdRes.secondary_category_name_text) {
                presenter.openSection(LIST_SIMILAR_SECTION);

            } else if (v.getId() == ResourceIds.IdRes.bookmark_tag_icon) {
                presenter.onBookmarkTagClicked();

            } else if (v.getId() == ResourceIds.IdRes.author_link_text) {
                presenter.openSection(LIST_OTHER_SECTION);
            }
        }
    };

    /**
     * Distinct section ids passed to presenter.openSection from the text-link taps in
     * clickListener.
     */
    public static final int LIST_REVIEW_SECTION = 0x0b;
    public static final int LIST_CHAT_SECTION = 0x0c;
    public static final int LIST_SIMILAR_SECTION = 0x0d;
    public static final int LIST_OTHER_SECTION = 0x0e;

    /**
     * With unlinked false, the author text turns black and gets no listener; with true, it gets
     * the shared listener and a link color. A listener set by an earlier call stays attached after
     * a later call with false.
     */
    public void setAuthorText(String authorText, boolean unlinked) {
        if (!unlinked) {
            authorLinkText.setTextColor(Color.parseColor("#000000"));
        } else {
            authorLinkText.setOnClickListener(clickListener);
            authorLinkText.setTextColor(Color.parseColor("#0099ff"));
        }

        // Null or empty text hides the view. No setter here makes it visible again, so it stays
        // hidden for later calls.
        if (authorText != null && !authorText.isEmpty()) {
            authorLinkText.setText(authorText);
        } else {
            authorLinkText.setVisibility(View.GONE);
            authorLinkText.setVisibility(View.GONE);
        }
    }

    public void setAuthorName(String authorName) {
        authorNameText.setText(authorName);
    }

    public void setPublisherName(String publisherName) {
        publisherNameText.setText(publisherName);
    }

    /**
     * Unlike the author setter, the linked path keeps the layout's text color. Empty text also
     * hides sellerLabelText.
     */
    public void setPublisherText(String publisherText, boolean unlinked) {
        if (!unlinked) {
            publisherLinkText.setTextColor(Color.parseColor("#000000"));
        } else {
            publisherLinkText.setOnClickListener(clickListener);
        }

        if (publisherText != null && !publisherText.isEmpty()) {
            publisherLinkText.setText(publisherText);
        } else {
            sellerLabelText.setVisibility(View.GONE);
            publisherLinkText.setVisibility(View.GONE);
        }
    }

    /**
     * Empty text hides secondaryCategoryLabel along with the name.
     */
    public void setPrimaryCategoryText(String text, boolean unlinked) {

        if (!unlinked) {
            primaryCategoryNameText.setTextColor(Color.parseColor("#000000"));
        } else {
            primaryCategoryNameText.setOnClickListener(clickListener);
        }

        if (text != null && !text.isEmpty()) {
            primaryCategoryNameText.setText(text);
        } else {
            primaryCategoryNameText.setVisibility(View.GONE);
            secondaryCategoryLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Empty text hides extraLabelText along with the name.
     */
    public void setSecondaryCategoryText(String text, boolean unlinked) {

        if (!unlinked) {
            secondaryCategoryNameText.setTextColor(Color.parseColor("#000000"));
        } else {
            secondaryCategoryNameText.setOnClickListener(clickListener);
        }

        if (text != null && !text.isEmpty()) {
            secondaryCategoryNameText.setText(text);
        } else {
            extraLabelText.setVisibility(View.GONE);
            secondaryCategoryNameText.setVisibility(View.GONE);
        }
    }

    public void setPriceText(String price) {
        priceText.setText(price);
    }

    public void setOriginalPrice(String originalPrice) {
        originalPriceText.setText(originalPrice);
    }

    /**
     * OR-ing the flag keeps the view's other paint flags. setOriginalPrice does not clear it, so
     * the strike stays on once set.
     */
    public void setStrikethroughPrice(String strikePrice) {
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.setText(strikePrice);
    }

    public void setSynopsis(Spanned synopsis) {
        synopsisText.setText(synopsis);
    }

    public void setSynopsisPlain(String synopsis) {
        synopsisText.setText(synopsis);
    }

    /**
     * Non-empty text gets a toggle color and a see-more label prefixed with "+ ", and is trimmed
     * before display. Null or empty input clears the text.
     */
    public void setDescription(String description) {
        if (description != null && !description.isEmpty()) {
            descriptionView.setToggleColor(Color.parseColor("#3498db"));
            descriptionView.setToggleText("+ " + getContext().getResources().getString(ResourceIds.StringIds.see_more));
            descriptionView.setText(description.trim());
        } else {
            descriptionView.setText("");
        }
    }

    public void setSubtitle(String subtitle) {
        subtitleText.setText(subtitle);
    }

    public void setSeries(String series) {
        seriesText.setText(series);
    }

    public void setIllustrator(String illustrator) {
        illustratorText.setText(illustrator);
    }

    public void setEditor(String editor) {
        editorText.setText(editor);
    }

    public void setIsbn(String isbn) {
        isbnText.setText(isbn);
    }

    public void setPageCount(String pageCount) {
        pageCountText.setText(pageCount);
    }

    public void setSize(String size) {
        sizeText.setText(size);
    }

    public void setReleaseDate(String releaseDate) {
        releaseDateText.setText(releaseDate);
    }

    public void setLastUpdate(String lastUpdate) {
        lastUpdateText.setText(lastUpdate);
    }

    public void setFileSize(String fileSize) {
        fileSizeText.setText(fileSize);
    }

    public void setFileFormat(String fileFormat) {
        fileFormatText.setText(fileFormat);
    }

    public void setLanguage(String language) {
        languageText.setText(language);
    }

    public void setAgeRating(String ageRating) {
        ageRatingText.setText(ageRating);
    }

    public void setBookRating(double rating) {
        bookRatingBar.setRating((float) rating);
    }

    public void setReviewsTabText(String text) {
        reviewsTab.setText(text);
    }

    public void setSimilarTabText(String text) {
        similarTab.setText(text);
    }

    /**
     * INVISIBLE keeps the preview button's space in the layout.
     */
    public void setPreviewVisible(boolean visible) {
        if (visible) {
            previewButton.setVisibility(View.VISIBLE);
        } else {
            previewButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes to descriptionTab, the label of the description tab.
     */
    public void setPreviewText(String text) {
        descriptionTab.setText(text);
    }

    /**
     * resId is only compared with 0 and is never shown as an image. Non-zero shows the badge and
     * the whole icon row; zero hides just this badge and leaves the row as it was. So A non-zero
     * with B zero leaves the row showing only A.
     */
    public void setBadgeAVisible(int resId) {
        if (resId != 0) {
            badgeIconA.setVisibility(View.VISIBLE);
            iconRow.setVisibility(View.VISIBLE);
        } else {
            badgeIconA.setVisibility(View.GONE);
        }
    }

    public void setBadgeBVisible(int resId) {
        if (resId != 0) {
            badgeIconB.setVisibility(View.VISIBLE);
            iconRow.setVisibility(View.VISIBLE);
        } else {
            badgeIconB.setVisibility(View.GONE);
        }
    }

    public void setBadgeCVisible(int resId) {
        if (resId != 0) {
            badgeIconC.setVisibility(View.VISIBLE);
            iconRow.setVisibility(View.VISIBLE);
        } else {
            badgeIconC.setVisibility(View.GONE);
        }
    }

    /**
     * Zero-by-zero layout params collapse all three badges whatever their visibility;
     * resizeBadgeIcons gives them a size again.
     */
    public void clearBadgeLayout() {
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(0, 0);

        badgeIconA.setLayoutParams(parameters);
        badgeIconB.setLayoutParams(parameters);
        badgeIconC.setLayoutParams(parameters);
    }

    /**
     * LayoutParams take raw pixels, so 30 is 30 pixels whatever the screen density.
     */
    public void resizeBadgeIcons() {
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(30, 30);

        badgeIconC.setLayoutParams(parameters);
        badgeIconA.setLayoutParams(parameters);
        badgeIconB.setLayoutParams(parameters);
    }

    /**
     * Fades out the primary panel, its tab and the shared section title, then empties the panel.
     * showBuyPanel does the same for the secondary side but keeps its content.
     */
    public void showCartPanel() {
        fadeOut(primaryPanel);
        fadeOut(reviewsTab);
        fadeOut(sectionTitleText);
        clearPrimaryPanel();
    }

    public void showBuyPanel() {
        fadeOut(secondaryPanel);
        fadeOut(similarTab);
        fadeOut(sectionTitleText);
    }

    public void clearPrimaryPanel() {
        primaryPanel.removeAllViews();
    }

    public void clearSecondaryPanel() {
        secondaryPanel.removeAllViews();
    }

    /**
     * Replaces the primary panel's content and fades in the panel area and its tab. The section
     * title appears only once the similar tab is visible too, that is, when both panels have
     * content.
     */
    public void setPrimaryPanelView(View v) {
        clearPrimaryPanel();
        primaryPanel.addView(v);
        fadeIn(panelContainer);
        fadeIn(reviewsTab);
        if (similarTab.getVisibility() == VISIBLE) {
            fadeIn(sectionTitleText);
        }
    }

    /**
     * The drawable is looked up at runtime through getIdentifier, by a name held in a string
     * resource, within this app's package.
     */
    public void showBookmarkIcon() {
        bookmarkTagIcon.setVisibility(View.VISIBLE);
        int resId = getResources().getIdentifier(getResources().getString(ResourceIds.StringIds.bookmark_tag_icon_name), "drawable", this.getContext().getPackageName());
        bookmarkTagIcon.setImageResource(resId);
    }

    public void showFavoriteIcon() {
        int resId = getResources().getIdentifier(getResources().getString(ResourceIds.StringIds.favorite_icon_name), "drawable", this.getContext().getPackageName());
        favoriteIcon.setImageResource(resId);
    }

    /**
     * When the reviews tab is not showing, the secondary tab is selected at once so its panel is
     * the one displayed; otherwise the shared section title is faded in.
     */
    public void setSecondaryPanelView(View v) {
        clearSecondaryPanel();
        fadeIn(panelContainer);
        fadeIn(similarTab);
        secondaryPanel.addView(v);
        if (reviewsTab.getVisibility() == VISIBLE) {
            fadeIn(sectionTitleText);
        } else {
            selectSecondaryTab();
        }
    }

    /**
     * Makes the given view the only child of the also-bought list, leaves the container and the
     * list visible, and asks both to lay out and redraw.
     */
    public void setAlsoBoughtView(UserAlsoBoughtHorizontalView view) {
        LinearLayout list = (LinearLayout) findViewById(ResourceIds.IdRes.also_bought_list);

        list.removeAllViews();
        list.addView(view);

        alsoBoughtContainer.setVisibility(View.GONE);
        alsoBoughtContainer.setVisibility(View.VISIBLE);

        list.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);

        alsoBoughtContainer.requestLayout();
        list.requestLayout();

        alsoBoughtContainer.invalidate();
        list.invalidate();
    }

    /**
     * fadeIn animates only views not already VISIBLE, so INVISIBLE views fade in too. fadeOut
     * animates any view not already GONE and leaves it GONE. Calling either twice runs the
     * animation once.
     */
    private void fadeIn(View v) {
        if (v.getVisibility() != VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_in);
            v.startAnimation(animation);
            v.setVisibility(View.VISIBLE);
        }
    }

    private void fadeOut(View v) {
        if (v.getVisibility() != GONE) {
            Animation animation = AnimationUtils.loadAnimation(this.getContext(), android.R.anim.fade_out);
            v.startAnimation(animation);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Dims the other tab to half alpha and swaps the panels with fades; both tab labels stay
     * visible.
     */
    public void selectPrimaryTab() {
        similarTab.setAlpha(0.5f);
        reviewsTab.setAlpha(1.0f);
        fadeOut(secondaryPanel);
        fadeIn(primaryPanel);
    }

    public void selectSecondaryTab() {
        similarTab.setAlpha(1.0f);
        reviewsTab.setAlpha(0.5f);
        fadeOut(primaryPanel);
        fadeIn(secondaryPanel);
    }

    /**
     * Hides the four follow rows. initViews and setContentType call it, and populateBookDetails
     * shows the rows again.
     */
    private void hideAdditionalLayouts() {
        LinearLayout author = (LinearLayout) findViewById(ResourceIds.IdRes.follow_author_section);
        LinearLayout publisher = (LinearLayout) findViewById(ResourceIds.IdRes.follow_publisher_section);
        LinearLayout primaryCategory = (LinearLayout) findViewById(ResourceIds.IdRes.follow_primary_category_section);
        LinearLayout secondaryCategory = (LinearLayout) findViewById(ResourceIds.IdRes.follow_secondary_category_section);

        author.setVisibility(View.GONE);
        publisher.setVisibility(View.GONE);
        primaryCategory.setVisibility(View.GONE);
        secondaryCategory.setVisibility(View.GONE);
    }

    /**
     * Needs setBookInfos with at least one entry whose link strings are non-null, since isEmpty
     * and extractPrefix are called on them. setContentType should run first, because the category
     * suffix depends on it.
     */
    public void populateBookDetails() {
        // Built once per call with the default avatar drawable and shared by all four rows.
        final DisplayImageOptions avatarOptions = ImageOptionsFactory.createOptions(10, ResourceIds.DrawableIds.default_avatar);

        BookInfo bookInfo = bookInfoList.get(0);

        // A follow code is a link prefix plus a kind suffix. Categories use BookCategory for BOOK
        // and DISNEYBOOK and MagazineCategory for any other type.
        String suffix = contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue() ? "BookCategory" : "MagazineCategory";
        boolean isAuthorFollowed = false;
        boolean isPublisherFollowed = false;
        boolean isPrimaryCategoryFollowed = false;
        boolean isSecondaryCategoryFollowed = false;

        // Scans the user's follows once. The else-if chain lets each entry mark at most one kind,
        // and the loop stops early once all four are found. A link "writer.42" gives the prefix
        // "writer.", so the code "writer.Author" marks the author as followed.
        for (GetUserFollowInfo info : FollowManager.getInstance().getFollows()) {
            if (isAuthorFollowed && isPublisherFollowed && isPrimaryCategoryFollowed && isSecondaryCategoryFollowed) {
                break;
            }

            String code = info.getCode();
            if ((extractPrefix(bookInfo.getAuthorLink()) + "Author").equals(code) && !isAuthorFollowed) {
                isAuthorFollowed = true;
            } else if ((extractPrefix(bookInfo.getPublisherLink()) + "Publisher").equals(code) && !isPublisherFollowed) {
                isPublisherFollowed = true;
            } else if ((extractPrefix(bookInfo.getPrimaryCategoryLink()) + suffix).equals(code) && !isPrimaryCategoryFollowed) {
                isPrimaryCategoryFollowed = true;
            } else if ((extractPrefix(bookInfo.getSecondaryCategoryLink()) + suffix).equals(code) && !isSecondaryCategoryFollowed) {
                isSecondaryCategoryFollowed = true;
            }
        }

        // Each row is shown only when its link is non-empty. Its status text and spinner fields
        // are bound before setFollowLoading, which reads them, and the follow button gets the
        // listener only here.
        if (!bookInfo.getAuthorLink().isEmpty()) {
            LinearLayout authorLayout = (LinearLayout) findViewById(ResourceIds.IdRes.follow_author_section);
            ImageView authorImage = (ImageView) findViewById(ResourceIds.IdRes.follow_author_image);
            TextView authorName = (TextView) findViewById(ResourceIds.IdRes.follow_author_name);
            authorStatusText = (TextView) findViewById(ResourceIds.IdRes.follow_author_status);
            RelativeLayout authorContainer = (RelativeLayout) findViewById(ResourceIds.IdRes.follow_author_button);
            authorProgress = (ProgressBar) findViewById(ResourceIds.IdRes.follow_author_progress);

            authorFollowed = isAuthorFollowed;
            setFollowLoading(TAB_AUTHOR, isAuthorFollowed, authorContainer);
            authorContainer.setOnClickListener(clickListener);

            authorLayout.setVisibility(View.VISIBLE);
            authorName.setText(bookInfo.getAuthor());
            // A null image URL uses the default avatar; otherwise the loader fetches the image
            // with the avatar options.
            if (bookInfo.getAuthorimage() == null) {
                authorImage.setImageResource(ResourceIds.DrawableIds.default_avatar);
            } else {
                imageLoader.displayImage(bookInfo.getAuthorimage(), authorImage, avatarOptions);
            }
        }

        // Same steps as the author row, for the publisher.
        if (!bookInfo.getPublisherLink().isEmpty()) {
            LinearLayout publisherLayout = (LinearLayout) findViewById(ResourceIds.IdRes.follow_publisher_section);
            ImageView publisherImage = (ImageView) findViewById(ResourceIds.IdRes.follow_publisher_image);
            TextView publisherName = (TextView) findViewById(ResourceIds.IdRes.follow_publisher_name);
            publisherStatusText = (TextView) findViewById(ResourceIds.IdRes.follow_publisher_status);
            RelativeLayout publisherContainer = (RelativeLayout) findViewById(ResourceIds.IdRes.follow_publisher_button);
            publisherProgress = (ProgressBar) findViewById(ResourceIds.IdRes.follow_publisher_progress);

            publisherFollowed = isPublisherFollowed;
            setFollowLoading(TAB_PUBLISHER, isPublisherFollowed, publisherContainer);
            publisherContainer.setOnClickListener(clickListener);

            publisherLayout.setVisibility(View.VISIBLE);
            publisherName.setText(bookInfo.getPublisher());
            if (bookInfo.getPublisherimage() == null) {
                publisherImage.setImageResource(ResourceIds.DrawableIds.default_avatar);
            } else {
                imageLoader.displayImage(bookInfo.getPublisherimage(), publisherImage, avatarOptions);
            }
        }

        // Same steps for the primary category row.
        if (!bookInfo.getPrimaryCategoryLink().isEmpty()) {
            LinearLayout primaryCategoryLayout = (LinearLayout) findViewById(ResourceIds.IdRes.follow_primary_category_section);
            ImageView primaryCategoryImage = (ImageView) findViewById(ResourceIds.IdRes.follow_primary_category_image);
            TextView primaryCategoryName = (TextView) findViewById(ResourceIds.IdRes.follow_primary_category_name);
            primaryCategoryStatusText = (TextView) findViewById(ResourceIds.IdRes.follow_primary_category_status);
            RelativeLayout primaryCategoryContainer = (RelativeLayout) findViewById(ResourceIds.IdRes.follow_primary_category_button);
            primaryCategoryProgress = (ProgressBar) findViewById(ResourceIds.IdRes.follow_primary_category_progress);

            primaryCategoryFollowed = isPrimaryCategoryFollowed;
            setFollowLoading(TAB_PRIMARY_CATEGORY, isPrimaryCategoryFollowed, primaryCategoryContainer);
            primaryCategoryContainer.setOnClickListener(clickListener);

            primaryCategoryLayout.setVisibility(View.VISIBLE);
            primaryCategoryName.setText(bookInfo.getPrimaryCategoryName());
            if (bookInfo.getPrimarycategoryimage() == null) {
                primaryCategoryImage.setImageResource(ResourceIds.DrawableIds.default_avatar);
            } else {
                imageLoader.displayImage(bookInfo.getPrimarycategoryimage(), primaryCategoryImage, avatarOptions);
            }
        }

        // Same steps for the secondary category row.
        if (!bookInfo.getSecondaryCategoryLink().isEmpty()) {
            LinearLayout secondaryCategoryLayout = (LinearLayout) findViewById(ResourceIds.IdRes.follow_secondary_category_section);
            ImageView secondaryCategoryImage = (ImageView) findViewById(ResourceIds.IdRes.follow_secondary_category_image);
            TextView secondaryCategoryName = (TextView) findViewById(ResourceIds.IdRes.follow_secondary_category_name);
            secondaryCategoryStatusText = (TextView) findViewById(ResourceIds.IdRes.follow_secondary_category_status);
            RelativeLayout secondaryCategoryContainer = (RelativeLayout) findViewById(ResourceIds.IdRes.follow_secondary_category_button);
            secondaryCategoryProgress = (ProgressBar) findViewById(ResourceIds.IdRes.follow_secondary_category_progress);

            secondaryCategoryFollowed = isSecondaryCategoryFollowed;
            setFollowLoading(TAB_SECONDARY_CATEGORY, isSecondaryCategoryFollowed, secondaryCategoryContainer);
            secondaryCategoryContainer.setOnClickListener(clickListener);

            secondaryCategoryLayout.setVisibility(View.VISIBLE);
            secondaryCategoryName.setText(bookInfo.getSecondaryCategoryName());
            if (bookInfo.getSecondarycategoryimage() == null) {
                secondaryCategoryImage.setImageResource(ResourceIds.DrawableIds.default_avatar);
            } else {
                imageLoader.displayImage(bookInfo.getSecondarycategoryimage(), secondaryCategoryImage, avatarOptions);
            }
        }
    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Showing the favorite icon also shows the detail container; hiding it leaves the container
     * alone. setDetailVisible(false) calls back into this false branch, which does not call
     * setDetailVisible, so the calls do not loop.
     */
    public void setFavoriteVisible(boolean visible) {
        if (visible) {
            showFavoriteIcon();
            favoriteIcon.setVisibility(View.VISIBLE);
            setDetailVisible(true);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setFavoriteVisible, for the bookmark tag icon.
     */
    public void setBookmarkVisible(boolean visible) {
        if (visible) {
            showBookmarkIcon();
            bookmarkTagIcon.setVisibility(View.VISIBLE);
            setDetailVisible(true);
        } else {
            bookmarkTagIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding also hides the favorite and bookmark icons through their setters; showing leaves the
     * icons as they are.
     */
    public void setDetailVisible(boolean visible) {
        if (detailContainer != null) {
            if (visible) {
                detailContainer.setVisibility(View.VISIBLE);
            } else {
                detailContainer.setVisibility(View.GONE);
                setFavoriteVisible(false);
                setBookmarkVisible(false);
            }
        }
    }

    /**
     * Binds the scroll content and scroll view and stores the scroll view's hit rect in
     * visibleRect.
     */
    private void initScrollBounds() {
        scrollContent = (ViewGroup) findViewById(ResourceIds.IdRes.scroll_content);
        visibleRect = new Rect();

        scrollView = (ScrollView) findViewById(ResourceIds.IdRes.scroll_view);
        scrollView.getHitRect(visibleRect);
    }

    /**
     * Shows the popup 800 ms after the call and hides it 800 ms after that, 1600 ms in all, then
     * turns tracking back on in touchHelper. The Handler posts to the looper of the calling
     * thread.
     */
    public void showPopupView(View v) {
        popupView = v;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopup();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hidePopup();
                        touchHelper.setTrackingEnabled(true);
                    }
                }, 800);
            }
        }, 800);
    }

    /**
     * removeAllViewsInLayout detaches popupView, so showPopup can add it again; Android refuses to
     * add a view that still has a parent.
     */
    private void hidePopup() {
        popupOverlay.setVisibility(View.GONE);
        popupBackdrop.setVisibility(View.GONE);
        popupContainer.setVisibility(View.GONE);
        popupContainer.removeAllViewsInLayout();
    }

    /**
     * popupView must have been set by showPopupView and must not already have a parent, or addView
     * throws.
     */
    private void showPopup() {
        popupContainer.addView(popupView);
        popupContainer.setVisibility(View.VISIBLE);
        popupOverlay.setVisibility(View.VISIBLE);
        popupBackdrop.setVisibility(View.VISIBLE);
    }

    public void clearReviewList() {
        reviewList.removeAllViews();
    }

    /**
     * Shows the URL in the cover view through Universal Image Loader with the default options.
     */
    public void loadCoverImage(String url) {
        imageLoader.displayImage(url, coverImage, options);
    }

    /**
     * Empties what the previous item left in the panels, the review list and the chat.
     */
    public void clearViews() {
        clearPrimaryPanel();
        clearSecondaryPanel();
        clearReviewList();
        chatContainer.removeAllViews();
    }

    /**
     * Hides the review list and also empties it, so showReviewList alone brings back an empty
     * list.
     */
    public void hideReviewList() {
        reviewList.setVisibility(View.GONE);
        clearReviewList();
    }

    public void showReviewList() {
        reviewList.setVisibility(View.VISIBLE);
    }

    /**
     * With toggle true, only the first review in the result is bound and inserted at position, or
     * at the top when position is -1. Otherwise up to 10 reviews are appended.
     */
    public void addReviews(ItemReviewRequestResult result, int position, boolean toggle) {
        if (toggle) {
            ReviewItemView view = new ReviewItemView(getContext());
            view.bind(result.getResult().getSublistReviewsInfo().get(0));
            if (position != -1) {
                reviewList.addView(view, position);
            } else {
                reviewList.addView(view, 0);
            }

        } else {
            int limit = 0;

            // Any exception while reading the size leaves limit at 0, and nothing is added.
            try {
                limit = result.getResult().getSublistReviewsInfo().size();
            } catch (Exception e) {

            }

            if (limit != 0) {
                // Capped at 10: 12 reviews add 10 rows, and 7 add 7.
                limit = limit > 10 ? 10 : limit;

                for (int i = 0; i < limit; i++) {
                    ReviewItemView view = new ReviewItemView(getContext());
                    view.bind(result.getResult().getSublistReviewsInfo().get(i));
                    reviewList.addView(view);

                }
                // The see-more link is added only when exactly 5 rows were bound; 4 or 10 get no
                // link. It is inserted at index 5, directly after the new rows when the list
                // started empty.
                if (limit == 5) {
                    TextView seeMoreView = new TextView(getContext());
                    seeMoreView.setText("+ " + getContext().getResources().getString(ResourceIds.StringIds.see_more));
                    seeMoreView.setTextSize(15.0f);
                    seeMoreView.setTextColor(Color.parseColor("#5858FA"));
                    reviewList.addView(seeMoreView, limit);
                    seeMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps less than 1000 ms after the last accepted one are ignored.
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            presenter.onSeeMoreReviewsClicked();
                        }
                    });
                }
            }
        }
    }

    /**
     * Positions count every child of the list, including a see-more link if one was added.
     */
    public void removeReviewAt(int position) {
        reviewList.removeViewAt(position);
    }

    public void setShelfText(String text) {
        shelfText.setText(text);
    }

    /**
     * initViews reads contentType, but the constructors run it while contentType is still 0.
     * The follow rows are hidden again and the follow-section check from initViews is repeated
     * here, so a new item shows only its own rows and the check sees the real type.
     */
    public void setContentType(int type) {
        contentType = type;
        hideAdditionalLayouts();
        if ((!FragmentTabs.showFollowTab) || contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            hideExtraSections();
        }
    }

    /**
     * Keeps the caller's list reference; populateBookDetails and the follow taps read its first
     * element.
     */
    public void setBookInfos(List<BookInfo> bookInfoList) {
        this.bookInfoList = bookInfoList;
    }

    /**
     * Restyles one follow row: the following background and text when hasFollowed is true, the
     * follow background and text otherwise, and in both cases the row's spinner is hidden. The
     * tab's status and spinner fields must already be bound by populateBookDetails.
     */
    private void setFollowLoading(int tab, boolean hasFollowed, View v) {
        if (hasFollowed) {
            setBackgroundCompat(v, getResources().getDrawable(ResourceIds.DrawableIds.bg_following));
            if (tab == 0) {
                authorStatusText.setText(getContext().getString(ResourceIds.StringIds.following));
                authorProgress.setVisibility(GONE);
            } else if (tab == 1) {
                publisherStatusText.setText(getContext().getString(ResourceIds.StringIds.following));
                publisherProgress.setVisibility(GONE);
            } else if (tab == 2) {
                primaryCategoryStatusText.setText(getContext().getString(ResourceIds.StringIds.following));
                primaryCategoryProgress.setVisibility(GONE);
            } else if (tab == 3) {
                secondaryCategoryStatusText.setText(getContext().getString(ResourceIds.StringIds.following));
                secondaryCategoryProgress.setVisibility(GONE);
            }

        } else {
            setBackgroundCompat(v, getResources().getDrawable(ResourceIds.DrawableIds.bg_follow));
            if (tab == 0) {
                authorStatusText.setText(getContext().getString(ResourceIds.StringIds.follow));
                authorProgress.setVisibility(GONE);
            } else if (tab == 1) {
                publisherStatusText.setText(getContext().getString(ResourceIds.StringIds.follow));
                publisherProgress.setVisibility(GONE);
            } else if (tab == 2) {
                primaryCategoryStatusText.setText(getContext().getString(ResourceIds.StringIds.follow));
                primaryCategoryProgress.setVisibility(GONE);
            } else if (tab == 3) {
                secondaryCategoryStatusText.setText(getContext().getString(ResourceIds.StringIds.follow));
                secondaryCategoryProgress.setVisibility(GONE);
            }
        }
    }

    /**
     * Records the new state for the tab so that the next tap chooses the opposite call, then
     * restyles the row. A tab outside 0 to 3 changes no flag and only sets the view's background.
     */
    public void setFollowStatus(int tab, View v, boolean hasFollowed) {
        if (tab == 0) {
            authorFollowed = hasFollowed;
        } else if (tab == 1) {
            publisherFollowed = hasFollowed;
        } else if (tab == 2) {
            primaryCategoryFollowed = hasFollowed;
        } else if (tab == 3) {
            secondaryCategoryFollowed = hasFollowed;
        }

        setFollowLoading(tab, hasFollowed, v);

    }

    /**
     * Same effect as setFollowStatus, taking the same arguments in the same order.
     */
    public void updateFollowStatus(int tab, View v, boolean hasFollowed) {
        if (tab == 0) {
            authorFollowed = hasFollowed;
        } else if (tab == 1) {
            publisherFollowed = hasFollowed;
        } else if (tab == 2) {
            primaryCategoryFollowed = hasFollowed;
        } else if (tab == 3) {
            secondaryCategoryFollowed = hasFollowed;
        }

        setFollowLoading(tab, hasFollowed, v);
    }

    /**
     * setBackground exists from JELLY_BEAN (API 16); older versions fall back to the deprecated
     * setBackgroundDrawable.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns the link up to and including its first dot, so "writer.42.x" gives "writer.". A link
     * without a dot gives an empty prefix.
     */
    private String extractPrefix(String link) {
        String prefix;
        int index = link.indexOf(".");

        if (index == -1) {
            prefix = "";
        } else {
            prefix = link.substring(0, index + 1);
        }
        return prefix;
    }

    /**
     * Called by touchHelper. In state 2, the popup is toggled whenever the backdrop is at least
     * partly on screen: hidden if it was shown from scroll, shown if not. In state 5, a popup
     * shown from scroll is hidden once the overlay is fully off screen. Each toggle sets a
     * cooldown of 100 on touchHelper.
     */
    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case 2:
                if (scrolledIntoView) {
                    if (popupBackdrop.getLocalVisibleRect(visibleRect)) {
                        hidePopup();
                        scrolledIntoView = false;
                        touchHelper.setCooldown(100);
                    }
                } else {
                    if (popupBackdrop.getLocalVisibleRect(visibleRect)) {
                        showPopup();
                        scrolledIntoView = true;
                        touchHelper.setCooldown(100);
                    }
                }
                break;

            case 5:
                if (scrolledIntoView) {
                    if (!popupOverlay.getLocalVisibleRect(visibleRect)) {
                        hidePopup();
                        scrolledIntoView = false;
                        touchHelper.setCooldown(100);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the buffer with the new page without touching any views; addChatViews or
     * refreshChatViews must be called to show it.
     */
    public void setChatItems(ItemChatRequestResult chat) {
        chatItems.clear();
        chatItems.addAll(chat.getResult());
    }

    /**
     * Appends one row per buffered item and keeps the existing rows. An empty buffer adds nothing
     * and leaves hasMoreReviews as it was.
     */
    public void addChatViews() {
        for (int i = 0; i < chatItems.size(); i++) {
            chatItemView = new ChatItemView(getContext());
            chatItemView.bind(chatItems.get(i));
            chatContainer.addView(chatItemView);
            hasMoreReviews = true;
        }
    }

    /**
     * Resets paging to 5 and rebuilds the chat list from the buffer alone, dropping rows added
     * earlier.
     */
    public void refreshChatViews() {
        reviewPageOffset = 5;
        chatContainer.removeAllViews();
        for (int i = 0; i < chatItems.size(); i++) {
            chatItemView = new ChatItemView(getContext());
            chatItemView.bind(chatItems.get(i));
            chatContainer.addView(chatItemView);
            hasMoreReviews = true;
        }
    }

    public void onChatLoaded() {
    }

    /**
     * Enables both tab layouts first. With animate true nothing else changes; otherwise toSlide
     * true shows the second tab in place of the first, and false does the reverse, each with fade
     * animations.
     */
    public void animateTabs(boolean toSlide, boolean animate) {
        firstTabLayout.setEnabled(true);
        secondTabLayout.setEnabled(true);

        if (animate) {
            // do nothing
        } else {
            if (toSlide) {
                firstTabLayout.setVisibility(View.GONE);
                firstTabLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
                secondTabLayout.setVisibility(View.VISIBLE);
                secondTabLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            } else {
                firstTabLayout.setVisibility(View.VISIBLE);
                firstTabLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                secondTabLayout.setVisibility(View.GONE);
                secondTabLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
            }
        }
    }

    /**
     * false hides both tabs; true shows only the first tab and leaves the second as it was.
     */
    private void setFirstTabVisible(boolean isVisible) {
        if (isVisible) {
            firstTabLayout.setVisibility(VISIBLE);
        } else {
            firstTabLayout.setVisibility(GONE);
            secondTabLayout.setVisibility(GONE);
        }
    }

    /**
     * A null state does nothing. Chat visibility follows the state in both directions, and so does
     * the first tab, through setFirstTabVisible. The favorite icon, the follow section and the
     * author follow row are only ever hidden here, never shown.
     */
    public void setPanelState(ShowDetailActionListener state) {
        if (state != null) {
            if (state.isChatVisible()) {
                chatContainer.setVisibility(VISIBLE);
            } else {
                chatContainer.setVisibility(GONE);
            }

            if (!state.isFavoriteVisible()) {
                setFavoriteVisible(false);
            }

            if (!state.isFollowSectionVisible()) {
                hideExtraSections();
            }

            setFirstTabVisible(state.isFirstTabVisible());

            if (!state.isAuthorFollowVisible()) {
                LinearLayout followButtons = (LinearLayout) findViewById(ResourceIds.IdRes.follow_author_section);
                followButtons.setVisibility(GONE);
            }
        }
    }
}
