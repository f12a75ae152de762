/*
 * Drives the shop detail screen for one book, magazine or newspaper item: the current item lives
 * in bookInfos, and only element 0 is read, while a Showdetailebook view shows it and sends its
 * events to the AudioDetailCallback built in the constructor. Every network call runs on
 * spiceManager, which starts in onStart and is asked to stop in onStop; each listener stores its
 * answer in fields and then pushes it into the view. The host must call setContentType,
 * setActionListener and either setBookData or setMagazineData before the view is created, because
 * onCreateView reads bookInfos, magazineResult and purchaseState straight away. The isDataLoaded
 * flag decides whether a redraw also reloads issues, rating and wish status, or only repaints.
 */
package melnevex.libv3.ui.topseller;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.AppConfig;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.format.ActiveFormat;
import melnevex.lib.ookbeeme.service.ServiceLocator;
import melnevex.lib.ookbeeme.service.cart.CartManager;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleResponse2;
import melnevex.lib.share.FacebookShareHelper;
import melnevex.lib.task.AccountInfoLoader;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.lib.ui.common.FragmentHostDialog;
import melnevex.lib.ui.common.ToastHelper;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.libv3.AudioDetailCallback;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.service.shop.AutoSubscriptionsInfo;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.ItemChatRequestResult;
import melnevex.libv3.service.shop.ItemRatingInfo;
import melnevex.libv3.service.shop.ItemRatingRequestResult;
import melnevex.libv3.service.shop.ItemReviewRequestResult;
import melnevex.libv3.service.shop.ListBookRelateResult;
import melnevex.libv3.service.shop.MagazineInfo;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.MetaBookRequestResult;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.libv3.service.shop.MetaMagazineIssueRequestResult;
import melnevex.libv3.service.shop.ObIsUerWishRequestResult;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.PriceInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtInfo;
import melnevex.libv3.servicev4.shop.pagedetail.model.UserAlsoBoughtResult;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.ActivityPlaybackListener;
import melnevex.libv3.ui.base.dialogs.ItemActionDialog;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.dialogs.MagazineIssuesDialog;
import melnevex.libv3.ui.base.dialogs.PaymentFragment;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.category.BackIssuesFragment;
import melnevex.libv3.ui.filter.IssueFilterDialog;
import melnevex.libv3.ui.purchase.PurchaseOptionsLauncher;
import melnevex.libv3.ui.item.source.BookItem;
import melnevex.libv3.ui.review.ReviewDialog;
import melnevex.libv3.ui.topseller.book.UserAlsoBoughtHorizontalView;
import melnevex.libv3.utilities.ContentNavigator;
import melnevex.libv3.utilities.FollowManager;
import melnevex.libv3.utilities.LibraryManager;
import melnevex.libv3.utilities.ShareDialogHelper;
import melnevex.libv3.utilities.ShareHelper;
import melnevex.libv3.utilities.ShopLinkHandler;

import org.apache.commons.lang3.StringUtils;

public class EbookDetailFragment extends AnalyticsFragment {
    /**
     * These codes are compared with contentType in the switch statements of refreshDetailView,
     * sendAnalytics and setupPurchaseButtons. They also serve as mode ids for
     * requestLibraryStatus, the follow handlers and wishlistAction, so the same number means
     * different things depending on where it is used.
     */
    private static final int STATE_MAGAZINE = 0x0;
    private static final int STATE_BOOK = 0x1;
    private static final int STATE_NEWSPAPER = 0x2;
    private static final int STATE_THIRD = 0x3;
    private static final int STATE_FOURTH = 0x4;
    private static final byte PAGE_SIZE = 0x14;
    private final String logTag;
    /**
     * Set once the widget banner has been added, so showWidgetBanner adds it at most once per
     * fragment instance.
     */
    private boolean relatedShown;
    /**
     * Parent bundle record fetched by loadParentIssue; onShowParentBundle swaps it in as the
     * current item.
     */
    private BookInfo parentBookInfo;
    /**
     * Code used for rating, chat and review dialog requests. It is switched through setItemCode
     * before loadItemChat runs, so the chat matches the item being shown.
     */
    private String itemCode;
    /**
     * Host listener, set through setActionListener. checkMelnevexMeFree and the openItem handlers
     * call it without a null check, so it must be set before those run.
     */
    private ShowDetailActionListener purchaseState;
    private int contentType;
    /**
     * The current item, held as a one-element list. Every reader takes element 0, so the list must
     * be non-empty before refreshDetailView, sendAnalytics or any handler that calls get(0).
     */
    private List<BookInfo> bookInfos;
    private ShareHelper itemActionHelper;
    /**
     * Kind of the last wishlist request: STATE_THIRD for add, STATE_FOURTH for remove, and -1
     * before any request. wishlistCallback reads it to pick the toast text and the tab animation.
     */
    private int wishlistAction;
    private List<WidgetInfo> widgetInfos;
    private WidgetInfo widgetInfo;
    private ItemRatingInfo ratingInfo;
    private ItemReviewRequestResult reviewResult;
    /**
     * Created once in onCreateView and kept when the fragment view is re-created, so returning to
     * this screen shows the old view instead of rebuilding it.
     */
    private Showdetailebook detailView;
    /**
     * Loading dialog shown by openItem. It is hidden by openItem's result paths, by loadMetaBooks
     * when there is nothing to bundle, and by the book branch of loadBundleIssues.
     */
    private LoadingDialog progressDialog;
    private BundledIssuesAdapter bookAdapter;
    private RelatedBooksAdapter relatedAdapter;
    private UserAlsoBoughtHorizontalView userAlsoBoughtView;
    /**
     * metaIssues holds the light list of codes from the meta request. loadedIssues receives the
     * full records, reordered to match it, and issueDisplayList is the list the bundled-issues
     * adapter binds. clearLists empties all three.
     */
    private List<MetaMagazineIssueInfo> metaIssues;
    private List<BookInfo> loadedIssues;
    private List<BookInfo> issueDisplayList;
    /**
     * Cache of related items: when it is non-empty, loadRelatedBooks only redraws instead of
     * requesting. openItem clears it so the next item fetches its own.
     */
    private List<WidgetInfo> relatedBooks;
    private List<UserAlsoBoughtInfo> userAlsoBoughtList;
    /**
     * priceList holds the prices for the configured payment method only. allPriceList holds the
     * prices for every method and is checked instead for test users in setupPurchaseButtons.
     * loadPrices refills both.
     */
    private List<PriceInfo> priceList;
    private List<PriceInfo> allPriceList;
    /**
     * Magazine record for magazine and newspaper items. refreshDetailView, loadCollectionState and
     * populateMagazineDetails read element 0 of its result.
     */
    private MagazineRequestResult magazineResult;
    private int selectedIndex;
    private SpiceManager spiceManager;
    /**
     * Audio id found by loadAudioId; it stays 0 until that lookup succeeds.
     */
    private int audioId;
    /**
     * Position of the last widget click, set back to -1 four seconds later. onWidgetClicked
     * ignores repeat clicks at the same position until then.
     */
    private int widgetPosition;
    private boolean isSubscribed;
    private boolean isPremiumUser;
    /**
     * While false, populateBookDetails and populateMagazineDetails also start the banner, issue,
     * rating and wish-status requests and build the share helper. They then set it true, so later
     * redraws skip those requests.
     */
    private boolean isDataLoaded;
    private boolean unusedFlag;
    /**
     * Previously shown head and issue codes. requestLibraryStatus sends them as the "previous"
     * value of the next request and then advances them.
     */
    private String latestHeadCode;
    private String lastCode;
    private String melnevexMeCode;
    /**
     * Single handler for events from the view, adapters and dialogs; it is passed to each of them
     * as their listener.
     */
    private AudioDetailCallback detailCallback;
    private AccountInfoLoader.AccountInfoCallback<UserWishListInfo> wishlistCallback;
    private String contentTypeName;
    /**
     * True once the item is found in the library or a purchase completes. It stops the wish-status
     * request and turns off the listener's wish part.
     */
    private boolean isPurchased;
    private LoadingDialog loadingDialog;
    /**
     * Set after a review is submitted, so the next setRatingInfo shows one success toast and
     * clears it.
     */
    private boolean reviewPending;

    /**
     * Only plain field setup happens here. The callbacks are built now but run only once the
     * fragment is attached and its view exists.
     */
    public EbookDetailFragment() {
        logTag = "ShowdetailebookFragment";
        wishlistAction = -1;
        bookInfos = new ArrayList<BookInfo>();
        widgetInfos = new ArrayList<WidgetInfo>();
        metaIssues = new ArrayList<MetaMagazineIssueInfo>();
        loadedIssues = new ArrayList<BookInfo>();
        issueDisplayList = new ArrayList<BookInfo>();
        relatedBooks = new ArrayList<WidgetInfo>();
        userAlsoBoughtList = new ArrayList<UserAlsoBoughtInfo>();
        priceList = new ArrayList<PriceInfo>();
        allPriceList = new ArrayList<PriceInfo>();
        selectedIndex = -1;
        spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
        isSubscribed = false;
        latestHeadCode = "";
        lastCode = "";
        melnevexMeCode = "";
        detailCallback = new AudioDetailCallback() {
            @Override
            public void onBookSelected(BookInfo bookInfo, int i) {
                bookInfos.clear();
                bookInfos.add(bookInfo);
                isDataLoaded = true;
                detailView.scrollToTop();
                refreshDetailView();
                requestLibraryStatus(STATE_FOURTH);
                if ((contentType == ContentType.BOOK.getIntValue()) || contentType
                    == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
                    itemCode = bookInfo.getCode();
                    loadItemChat(0, 5, false);
                }
            }

            @Override
            public void openItem(String string) {
                // Clearing the related cache forces a fresh request for the new item. isDataLoaded
                // false makes the next redraw reload issues, rating and wish status.
                relatedBooks.clear();
                progressDialog.showLoading(false, getResources().getString(ResourceIds.StringIds.loading));
                isDataLoaded = false;
                // Magazine and newspaper codes need two requests: first the issue record, then its
                // magazine record. refreshDetailView needs magazineResult for these types.
                if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType
                    .NEWSPAPER.getIntValue()) {
                    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                        .requestMagazineIssueInfo(string);
                    // The cache key is the shared prefix plus the code, so opening the same code
                    // again within the default cache time may be answered from cache.
                    spiceManager.execute(request, "key_v3_melnevex_page_detial" + string, AppConfig.CacheDuration
                        .DEFAULT, new RequestListener<MagazineIssueRequestResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (progressDialog != null) {
                                progressDialog.hideLoading();
                            }
                        }

                        @Override
                        public void onRequestSuccess(final MagazineIssueRequestResult response) {
                            // An empty or missing result only hides the dialog in the else branch;
                            // the current item stays unchanged.
                            if ((response != null) && (response.getResult() != null) && !response.getResult().isEmpty()) {
                                requestMagazineInfo(((BookInfo) response.getResult().get(0)).getMagazineCode(),
                                        new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<MagazineRequestResult>() {
                                    @Override
                                    public void onResult(MagazineRequestResult magazineRequestResult) {
                                        progressDialog.hideLoading();
                                        if ((magazineRequestResult != null) && (magazineRequestResult
                                                .getResult() != null) && !magazineRequestResult.getResult()
                                                .isEmpty()) {
                                            BookInfo bookInfo = (BookInfo) response.getResult().get(0);
                                            // setMagazineResult puts the magazine's latest issue
                                            // into bookInfos, and the next two lines replace it
                                            // with the opened issue. Keep this order, or the
                                            // latest issue would be shown instead of the one
                                            // opened.
                                            setMagazineResult(magazineRequestResult);
                                            bookInfos.clear();
                                            bookInfos.add(bookInfo);
                                            // Both issue lists are emptied so loadIssueList
                                            // requests the new item's issues instead of showing
                                            // the old ones.
                                            loadedIssues.clear();
                                            issueDisplayList.clear();
                                            loadIssueList();
                                            detailView.scrollToTop();
                                            refreshDetailView();
                                            // Chat is loaded only when the listener shows chat.
                                            // itemCode is switched first, because loadItemChat
                                            // reads it.
                                            if (purchaseState.isChatVisible()) {
                                                setItemCode(bookInfo.getMagazineCode());
                                                loadItemChat(0, 5, false);
                                            }
                                            // STATE_THIRD sends the head pair and the issue pair,
                                            // each with its previous value, and then advances both
                                            // codes.
                                            requestLibraryStatus(STATE_THIRD);
                                            isDataLoaded = true;
                                        }
                                    }
                                });
                            } else {
                                progressDialog.hideLoading();
                            }
                        }
                    });
                } else {
                    com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                        .requestBookInfos(string);
                    spiceManager.execute(request, "key_v3_melnevex_page_detial" + string, AppConfig.CacheDuration
                        .DEFAULT, new RequestListener<BookRequestResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (progressDialog != null) {
                                progressDialog.hideLoading();
                            }
                        }

                        @Override
                        public void onRequestSuccess(BookRequestResult bookRequestResult) {
                            // The dialog is hidden before the result is checked, so an empty
                            // answer just leaves the old item on screen.
                            progressDialog.hideLoading();
                            if ((bookRequestResult != null) && (bookRequestResult
                                .getResult() != null) && (bookRequestResult.getResult().size() != 0)) {
                                BookInfo book = (BookInfo) bookRequestResult.getResult().get(0);
                                bookInfos.clear();
                                bookInfos.add(book);
                                loadedIssues.clear();
                                issueDisplayList.clear();
                                if (purchaseState.isChatVisible()) {
                                    setItemCode(book.getCode());
                                    loadItemChat(0, 5, false);
                                }
                                loadIssueList();
                                detailView.scrollToTop();
                                refreshDetailView();
                                // STATE_BOOK sends the new issue code with the previous one and
                                // advances lastCode.
                                requestLibraryStatus(STATE_BOOK);
                                isDataLoaded = true;
                            }
                        }
                    });
                }
            }

            @Override
            public void onShowIssueList() {
                showIssueListFragment();
            }

            @Override
            public void onBuyClicked() {
                requireLoginThenAct();
            }

            @Override
            public void onMoreOptionsClicked() {
                // The action dialog gets the same callback, so whatever the user picks there comes
                // back through this handler.
                BookInfo bookInfo = bookInfos.get(0);
                ItemActionDialog dialog = new ItemActionDialog(getActivity(), bookInfo, getFragmentManager(),
                    magazineResult, contentType);
                dialog.setListener(detailCallback);
                dialog.show(getFragmentManager(), "");
            }

            @Override
            public void onCartClicked() {
                // Adding to the cart clears the pending-purchase mark and swaps the cart button
                // for the buy button. A logged-out user gets a toast and the login dialog instead.
                if (ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                    new ContentNavigator(getActivity(), contentType).addBooksToCart(bookInfos);
                    detailView.setPendingPurchase(false);
                    detailView.hideCartButton();
                    detailView.showBuyButton();
                } else {
                    ToastHelper.show(getActivity(), "Please Login", 0);
                    ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
                }
            }

            @Override
            public void onWidgetClicked(WidgetInfo widgetInfo, int pos) {
                // Repeat clicks on the same position are dropped until the four-second reset
                // below. A click on a new position cancels every pending request, including detail
                // loads, and opens its link 800 ms later. Example: clicks at 2, 2 and then 3
                // within a second open position 2's link once, then position 3's.
                if (widgetPosition != pos) {
                    spiceManager.cancelAllRequests();
                    widgetPosition = pos;
                    final String linkUrl = widgetInfo.getLinkUrl();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleDeepLink(linkUrl);
                        }
                    }, 800L);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            widgetPosition = -1;
                        }
                    }, 4000L);
                }
            }

            @Override
            public void onShareFacebook() {
                // The share handlers use itemActionHelper, which the populate methods create on
                // the first full load.
                itemActionHelper.shareFacebook();
            }

            @Override
            public void onShareSms() {
                itemActionHelper.shareSms();
            }

            @Override
            public void onShareTwitter() {
                itemActionHelper.shareTwitter();
            }

            @Override
            public void onShareChooser() {
                itemActionHelper.shareChooser();
            }

            @Override
            public void onShareLine() {
                itemActionHelper.shareLine();
            }

            @Override
            public void onSubmitReview(String title, String body, int rating) {
                EbookDetailFragment.this.submitReview(title, body, rating);
            }

            @Override
            public void onReadClicked() {
                // An owned item that is not a marker opens in the playback dialog, flagged as
                // opened from the detail page. An item that is not owned gets an alert naming its
                // content type. With no current item, the host tabs are refreshed instead.
                if (((bookInfos != null) && !bookInfos.isEmpty()) && (bookInfos
                    .get(0) != null)) {
                    // Ownership is looked up by issue code in the local library database for the
                    // current user id; no network call is made.
                    UserLibraryInfo oUserLibraryInfo = OrmUserLibraryDatabaseManager
                        .getInstance(FragmentTabs.instance,
                            ApiFactory.getInstance().getUserApi().getUserId())
                        .getUserLibraryInfoByIssueCode(bookInfos.get(0).getIssueCode());
                    if ((oUserLibraryInfo != null) && !bookInfos.get(0).isMarker()) {
                        ActivityPlaybackListener playbackDialog = new ActivityPlaybackListener(FragmentTabs.instance);
                        playbackDialog.setCanceledOnTouchOutside(false);
                        oUserLibraryInfo.setIsViewFromDetailPage(true);
                        playbackDialog.showItem(FragmentTabs.instance, oUserLibraryInfo, false);
                    } else if (contentType == ContentType.BOOK.getIntValue()) {
                        ShopStateHolder.getInstance().getCallback().showAlert(getResources()
                            .getString(ResourceIds.StringIds.notice_title), getResources()
                            .getString(ResourceIds.StringIds.book_not_owned));
                    } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                        ShopStateHolder.getInstance().getCallback().showAlert(getResources()
                            .getString(ResourceIds.StringIds.notice_title), getResources()
                            .getString(ResourceIds.StringIds.magazine_not_owned));
                    } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                        ShopStateHolder.getInstance().getCallback().showAlert(getResources()
                            .getString(ResourceIds.StringIds.notice_title), getResources()
                            .getString(ResourceIds.StringIds.newspaper_not_owned));
                    } else if (contentType == ContentType.AUDIO.getIntValue()) {
                        ShopStateHolder.getInstance().getCallback().showAlert(getResources()
                            .getString(ResourceIds.StringIds.notice_title), getResources()
                            .getString(ResourceIds.StringIds.audio_not_owned));
                    } else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
                        ShopStateHolder.getInstance().getCallback().showAlert(getResources()
                            .getString(ResourceIds.StringIds.notice_title), getResources()
                            .getString(ResourceIds.StringIds.disney_not_owned));
                    } else {
                        ShopStateHolder.getInstance().getCallback().showAlert(getResources()
                            .getString(ResourceIds.StringIds.notice_title), getResources()
                            .getString(ResourceIds.StringIds.item_not_owned));
                    }
                } else {
                    ShopStateHolder.getInstance().getCallback().refreshTabFragments(true, true);
                }
            }

            @Override
            public void onPurchased() {
                // Marks the item owned and switches the tab bar to the owned layout; magazines and
                // newspapers keep the note button.
                isPurchased = true;
                detailView.hideActionButtons();
                detailView.hideFirstTab();
                detailView.hideSecondTab();
                detailView.showFourthTab();
                if ((contentType == ContentType.MAGAZINE.getIntValue()) || (contentType
                    == ContentType.NEWSPAPER.getIntValue())) {
                    detailView.showNoteButton();
                }
            }

            @Override
            public void onPaymentClicked() {
                PaymentFragment paymentFragment = PaymentFragment.getInstance();
                paymentFragment.show(getFragmentManager(), "");
            }

            @Override
            public void onOpenMelnevexMe() {
                openShareDialog();
            }

            @Override
            public void onWriteReview() {
                ReviewDialog oReviewDialog = new ReviewDialog(getActivity(), itemCode, spiceManager, contentType);
                oReviewDialog.setCanceledOnTouchOutside(false);
                oReviewDialog.show();
            }

            @Override
            public void onExtraAction() {
            }

            @Override
            public void onAudioClicked() {
                // Builds a relative cross-sale path from the app id and audioId. Example: app id A
                // and audio 57 give "/app/A/audio/57". audioId is 0 until loadAudioId finds an
                // audio edition.
                String strCrossSaleApiUrl = "/app/" + AppConfig.appId
                    + "/audio/" + audioId;
                openAudioOrLink(ContentType.AUDIO.getIntValue(),
                    strCrossSaleApiUrl, "");
            }

            @Override
            public void onShowMagazineIssues() {
                MagazineIssuesDialog dialogs = new MagazineIssuesDialog(getActivity(), bookInfos
                    .get(0).getMagazineName());
                dialogs.setListener(detailCallback);
                dialogs.setCanceledOnTouchOutside(false);
                // -1 for both sizes is the platform's match-parent value, so the dialog fills the
                // window.
                dialogs.getWindow().setLayout(-1, -1);
                dialogs.show();
            }

            // The follow calls go through handleFollowClick and the unfollow calls through
            // handleUnfollowClick, with the same action codes. Only the doFollow flag tells the
            // two groups apart.
            @Override
            public void onFollowBookCategory(View v, String method, String code, int pos) {
                handleFollowClick(STATE_BOOK, v, method, code, pos);
            }

            @Override
            public void onFollowMagazineCategory(View v, String method, String code, int pos) {
                handleFollowClick(STATE_NEWSPAPER, v, method, code, pos);
            }

            @Override
            public void onFollowAuthor(View v, String method, String code, int pos) {
                handleFollowClick(STATE_THIRD, v, method, code, pos);
            }

            @Override
            public void onFollowPublisher(View v, String method, String code, int pos) {
                handleFollowClick(STATE_FOURTH, v, method, code, pos);
            }

            @Override
            public void onUnfollowBookCategory(View v, String method, String code, int pos) {
                handleUnfollowClick(STATE_BOOK, v, method, code, pos);
            }

            @Override
            public void onUnfollowMagazineCategory(View v, String method, String code, int pos) {
                handleUnfollowClick(STATE_NEWSPAPER, v, method, code, pos);
            }

            @Override
            public void onUnfollowAuthor(View v, String method, String code, int pos) {
                handleUnfollowClick(STATE_THIRD, v, method, code, pos);
            }

            @Override
            public void onUnfollowPublisher(View v, String method, String code, int pos) {
                handleUnfollowClick(STATE_FOURTH, v, method, code, pos);
            }

            @Override
            public void onRefreshChat() {
                // Reloads the first page of five chat entries and replaces the ones shown.
                loadItemChat(0, 5, false);
            }

            @Override
            public void onSubmitChat(String msg, boolean isSocial) {
                // The chat message is posted first; the share prompt appears only when isSocial is
                // set, and its outcome does not affect the post.
                submitChat(msg);
                if (isSocial) {
                    Resources res = getActivity().getResources();
                    String title = res.getString(ResourceIds.StringIds.share_dialog_title);
                    String msgs = res.getString(ResourceIds.StringIds.share_dialog_message);
                    String share = res.getString(ResourceIds.StringIds.share_button);
                    String close = res.getString(ResourceIds.StringIds.close_button);
                    // In this call the first callback, typed CancelCallback, is the one that
                    // shares; the second does nothing.
                    ConfirmDialogs.showConfirm(getActivity(), true, title, msgs, share, close, true,
                        true, new ConfirmDialogs.CancelCallback() {
                            @Override
                            public void onClick() {
                                // The share link carries the current item's code. A "Book" item
                                // shares its author and summary with share type 1. Any other item
                                // shares its magazine name and a description built from resource
                                // strings, with type 0.
                                String clickUrl = "http://www.pageleaf.example/info.aspx?pid=" + bookInfos.get(0).getCode();
                                String imgUrl = bookInfos.get(0).getCoverUrl();
                                String title;
                                String subTitle;
                                String description;
                                int shareType;
                                if (bookInfos.get(0).getType().equals("Book")) {
                                    title = bookInfos.get(0).getAuthor();
                                    subTitle = bookInfos.get(0).getIssueName();
                                    description = bookInfos.get(0).getSummary();
                                    shareType = 1;
                                } else {
                                    title = bookInfos.get(0).getMagazineName();
                                    subTitle = bookInfos.get(0).getMagazineName() + " | " + bookInfos.get(0).getIssueName();
                                    description = getActivity().getString(ResourceIds.StringIds
                                        .share_read_prefix) + " " + title + " " + getActivity().getString(ResourceIds.StringIds
                                        .share_on) + "PageLeaf";
                                    shareType = 0;
                                }

                                // All three share callbacks are empty, so success, cancel and
                                // error leave the screen as it is.
                                new FacebookShareHelper(getActivity(), shareType).share(title, description, imgUrl, Uri
                                    .parse(clickUrl), new FacebookCallback<Sharer.Result>() {
                                    @Override
                                    public void onSuccess(Sharer.Result result) {
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onError(FacebookException ex) {
                                    }
                                });
                            }
                        }, new ConfirmDialogs.ConfirmCallback() {
                            @Override
                            public void onClick() {
                            }
                        });
                }
            }

            @Override
            public void onLoadMoreChat(int code, int sortType) {
                // Appends instead of replacing: the two values are passed as the seed and limit of
                // loadItemChat, and addChat true makes the view add the entries.
                loadItemChat(code, sortType, true);
            }

            @Override
            public void onShowParentBundle() {
                // Runs only for items with a parent code. It swaps in the parent record fetched by
                // loadParentIssue, redraws without reloading, and sends library status against the
                // previous code.
                if ((bookInfos.get(0).getParentCode() != null) && !bookInfos
                    .get(0).getParentCode().isEmpty()) {
                    bookInfos.clear();
                    bookInfos.add(parentBookInfo);
                    isDataLoaded = true;
                    detailView.scrollToTop();
                    refreshDetailView();
                    requestLibraryStatus(STATE_FOURTH);
                }
            }

            @Override
            public void onAddWishlist() {
                // Books and magazine-type items use separate wishlist endpoints; any other content
                // type does nothing.
                if (contentType == ContentType.BOOK.getIntValue()) {
                    addWishlist(bookInfos.get(0).getCode());
                } else if ((contentType == ContentType.MAGAZINE.getIntValue()) || (contentType
                    == ContentType.NEWSPAPER.getIntValue())) {
                    addWishlistMagazine(bookInfos.get(0).getCode());
                }

            }

            @Override
            public void onRemoveWishlist() {
                if (contentType == ContentType.BOOK.getIntValue()) {
                    removeWishlist(bookInfos.get(0).getCode());
                } else if ((contentType == ContentType.MAGAZINE.getIntValue()) || (contentType
                    == ContentType.NEWSPAPER.getIntValue())) {
                    removeWishlistMagazine(bookInfos.get(0).getCode());
                }
            }

            @Override
            public void onLinkClicked(int layoutId) {
                // Layout ids 11 to 14 open the primary category, secondary category, publisher or
                // author link; any other id is ignored.
                if (layoutId == 11) {
                    openSortPopup(bookInfos.get(0).getPrimaryCategoryLink(),
                        bookInfos.get(0).getPrimaryCategoryName());
                } else if (layoutId == 12) {
                    openSortPopup(bookInfos.get(0).getSecondaryCategoryLink(),
                        bookInfos.get(0).getSecondaryCategoryName());
                } else if (layoutId == 13) {
                    openSortPopup(bookInfos.get(0).getPublisherLink(),
                        bookInfos.get(0).getPublisher());
                } else if (layoutId == 14) {
                    openSortPopup(bookInfos.get(0).getAuthorLink(),
                        bookInfos.get(0).getAuthor());
                }

            }
        };
        // All four wishlist calls share this callback; wishlistAction, set just before each call,
        // tells which one answered. The tab animation runs on any successful result, while the
        // success toast needs the server message to be exactly "Success".
        wishlistCallback = new AccountInfoLoader.AccountInfoCallback<UserWishListInfo>() {
            @Override
            public void onResult(Result<UserWishListInfo> result) {
                Log.i("ShowdetailebookFragment", "result :" + result.toString());
                String strMessage = "";
                if (result.isSuccess()) {
                    if (wishlistAction == STATE_THIRD) {
                        detailView.animateTabs(true, isPurchased);
                        strMessage = "Add Wishlist ";
                    } else if (wishlistAction == STATE_FOURTH) {
                        strMessage = "Remove Wishlist ";
                        detailView.animateTabs(false, isPurchased);
                    }

                    if (result.getData().getMessage().equals("Success")) {
                        if (getActivity() != null) {
                            ToastHelper.show(getActivity(), strMessage + "Success", 0);
                        }
                        FollowManager.getInstance().trackFollowClosed();
                    } else {
                        ToastHelper.show(getActivity(), result.getData().getMessage(),
                            Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastHelper.show(getActivity(), "Connect to service not success.",
                        Toast.LENGTH_SHORT);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new LoadingDialog(getActivity());
        Crashlytics.setString("Current_Screen", "Detail");
        getAnalyticsLogger().logScreen("Screen - Issue Detail");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View view;
        // When the fragment comes back from the back stack, the kept view is reused and
        // isDataLoaded set true, so no reload starts. Only the first call builds the view, fills
        // it and sends the opening library status.
        if (detailView != null) {
            isDataLoaded = true;
            view = detailView;
        } else {
            detailView = new Showdetailebook(getActivity());
            detailView.setPresenter(detailCallback);
            refreshDetailView();
            loadCollectionState();
            view = detailView;
        }
        return view;
    }

    @Override
    protected void trackScreen() {
    }

    @Override
    protected String getScreenName() {
        return "shop-detail";
    }

    /**
     * Sends one screen hit, and only when code, head code, issue name and magazine name are all
     * non-empty. Magazine-type items send custom dimensions 6, 7, 8 and 12 with the magazine name.
     * Book, Disney book and novel send 6, 8 and 12 with the issue name. The label for dimension 6
     * comes from comparing contentType with the values 0, 1, 2, 5 and 6; any other value sends an
     * empty label.
     */
    private void sendAnalytics(String strScreenName) {
        if ((!"".equals(bookInfos.get(0).getCode()) && !""
            .equals(bookInfos.get(0).getHeadCode())) && (!""
            .equals(bookInfos.get(0).getIssueName()) && !""
            .equals(bookInfos.get(0).getMagazineName()))) {
            String strContTypeId = "";
            switch (contentType) {
                case STATE_MAGAZINE:
                    strContTypeId = "magazine";
                    break;
                case STATE_BOOK:
                    strContTypeId = "book";
                    break;
                case STATE_NEWSPAPER:
                    strContTypeId = "newspaper";
                    break;
                case 0x5:
                    strContTypeId = "disney";
                    break;
                case 0x6:
                    strContTypeId = "novel";
                    break;
            }
            if ((contentType != ContentType.BOOK.getIntValue() && contentType != ContentType
                .DISNEYBOOK.getIntValue()) && contentType != ContentType.NOVEL
                .getIntValue()) {
                Tracker tracker = ((AnalyticsApplication) getActivity()
                    .getApplication())
                    .getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
                tracker.setScreenName(getScreenName());
                HitBuilders.ScreenViewBuilder pageViewBuilder = new HitBuilders
                    .ScreenViewBuilder().setCustomDimension(6, strContTypeId).setCustomDimension(7, bookInfos
                        .get(0).getHeadCode()).setCustomDimension(8, bookInfos
                        .get(0).getCode()).setCustomDimension(12, bookInfos
                        .get(0).getMagazineName());
                tracker.send(pageViewBuilder.build());
            } else {
                Tracker tracker = ((AnalyticsApplication) getActivity()
                    .getApplication())
                    .getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
                tracker.setScreenName(getScreenName());
                HitBuilders.ScreenViewBuilder pageViewBuilder = new HitBuilders
                    .ScreenViewBuilder().setCustomDimension(6, strContTypeId).setCustomDimension(8, bookInfos
                        .get(0).getCode()).setCustomDimension(12, bookInfos
                        .get(0).getIssueName());
                tracker.send(pageViewBuilder.build());
            }
        }
    }

    @Override
    public void onStart() {
        // sendAnalytics reads bookInfos.get(0), so an item must be set before the fragment starts.
        // The spice manager is started here, before the view can issue requests.
        super.onStart();
        sendAnalytics(getScreenName());
        spiceManager.start(getActivity());
        ensureMessageDialog();
    }

    @Override
    public void onStop() {
        // Cleared on stop; onCreateView sets it back when the kept view is reused.
        isDataLoaded = false;
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * If an item is already shown, a toast reports the failure and the screen stays. If nothing
     * has loaded yet, the fragment is popped off the back stack.
     */
    private void handleLoadFailure() {
        if (isDataLoaded) {
            ToastHelper.show(getActivity(), "Can't get info.", 0);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Requests purchase options for the issue. Magazines and newspapers also get a
     * subscription-options request by head code. Both run with no listener, so nothing here reads
     * their results.
     */
    private void requestPurchaseOptions(BookInfo bookInfo, int contentType) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = AlacarteClientService.INSTANCE
            .getPurchaseApi().requestGetBookPurchaseOptions(bookInfo.getIssueCode(),
                AppConfig.appId, ServiceLocator.getInstance().getSessionManager().getAccount().getProfile().getRegion());
        spiceManager.execute(request, null);

        if ((contentType == ContentType.MAGAZINE.getIntValue()) || (contentType == ContentType.NEWSPAPER.getIntValue())) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest subscriptionsRequest = AlacarteClientService
                .INSTANCE.getPurchaseApi().requestGetMagazineSubscriptionOptions(bookInfo.getHeadCode(),
                    AppConfig.appId, ServiceLocator.getInstance().getSessionManager().getAccount().getProfile().getRegion());
            spiceManager.execute(subscriptionsRequest, null);
        }
    }

    /**
     * Central redraw: it sends the type and item to the view, requests purchase options, then
     * fills the view by type. Magazines and newspapers need a non-null first entry in
     * magazineResult; book types need a non-null first bookInfos entry. If that is missing,
     * handleLoadFailure runs and the purchase state is not applied. Any other type skips the fill
     * but still applies the purchase state.
     */
    private void refreshDetailView() {
        detailView.setContentType(contentType);
        detailView.setBookInfos(bookInfos);
        // Element 0 is read before any check, so bookInfos must not be empty when this runs.
        requestPurchaseOptions(bookInfos.get(0), contentType);
        switch (contentType) {
            case STATE_MAGAZINE:
            case STATE_NEWSPAPER:
                if (!magazineResult.getResult().isEmpty()) {
                    if (magazineResult.getResult().get(0) == null) {
                        handleLoadFailure();
                        return;
                    }
                    populateMagazineDetails();
                    break;
                }
                handleLoadFailure();
                return;
            case STATE_BOOK:
            // The values 5 and 6 take the same book fill as STATE_BOOK.
            case 0x5:
            case 0x6:
                if (!bookInfos.isEmpty()) {
                    if (bookInfos.get(0) == null) {
                        handleLoadFailure();
                        return;
                    }
                    populateBookDetails();
                    break;
                }
                handleLoadFailure();
                return;
            default:
                break;
        }
        refreshPurchaseState();
    }

    /**
     * Once the item is owned, the listener's wish-list part is turned off before the view
     * receives it.
     */
    private void refreshPurchaseState() {
        if (isPurchased) {
            purchaseState.setWishEnabled(false);
        }
        detailView.setPanelState(purchaseState);
    }

    /**
     * Runs once, when the view is first built, and only with view tracking on. A magazine seeds
     * latestHeadCode and lastCode from its latest issue; a book seeds lastCode from itself. The
     * opening status is then sent with no previous code.
     */
    private void loadCollectionState() {
        if (AppConfig.viewTrackingEnabled) {
            if ((contentType == ContentType.MAGAZINE.getIntValue()) || (contentType == ContentType.NEWSPAPER.getIntValue())) {
                latestHeadCode = ((MagazineInfo) magazineResult.getResult().get(0)).getLatestIssueInfo().getHeadCode();
                lastCode = ((MagazineInfo) magazineResult.getResult().get(0)).getLatestIssueInfo().getCode();
                requestLibraryStatus(STATE_NEWSPAPER);
            } else if ((contentType == ContentType.BOOK.getIntValue()) || (contentType == ContentType.DISNEYBOOK.getIntValue()) || (contentType == ContentType.NOVEL.getIntValue())) {
                lastCode = bookInfos.get(0).getCode();
                requestLibraryStatus(STATE_MAGAZINE);
            }
        }
    }

    /**
     * Sends (current, previous, user) triples through the cart requests, then moves the current
     * codes into the "previous" fields, so calls must follow the order in which items are shown.
     * STATE_MAGAZINE sends lastCode alone. STATE_NEWSPAPER sends the latest head and lastCode
     * alone. STATE_BOOK and STATE_FOURTH send the issue pair; STATE_THIRD sends the head pair and
     * the issue pair. Example: with lastCode B1, opening B2 with STATE_BOOK sends (B2, B1) and
     * leaves lastCode at B2.
     */
    private void requestLibraryStatus(int dataState) {
        if (AppConfig.viewTrackingEnabled) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
            String strUserId;
            if (ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                strUserId = ServiceLocator.getInstance().getSessionManager().getAccount().getUser().getId();
            } else {
                // A logged-out user is sent as an empty id.
                strUserId = "";
            }
            String strHeadCode = bookInfos.get(0).getHeadCode();
            String strIssueCode = bookInfos.get(0).getCode();
            if (dataState == STATE_MAGAZINE) {
                request = CartManager.getInstance().getCartRequests().createRequest(lastCode, null, strUserId);
                executeRequest(request);
            } else if (dataState == STATE_BOOK) {
                request = CartManager.getInstance().getCartRequests().createRequest(strIssueCode, lastCode, strUserId);
                executeRequest(request);
                lastCode = strIssueCode;
            } else if (dataState == STATE_NEWSPAPER) {
                request = CartManager.getInstance().getCartRequests().createRequest(latestHeadCode, null, strUserId);
                executeRequest(request);
                request = CartManager.getInstance().getCartRequests().createRequest(lastCode, null, strUserId);
                executeRequest(request);
            } else if (dataState == STATE_THIRD) {
                request = CartManager.getInstance().getCartRequests().createRequest(strHeadCode, latestHeadCode, strUserId);
                executeRequest(request);
                request = CartManager.getInstance().getCartRequests().createRequest(strIssueCode, lastCode, strUserId);
                executeRequest(request);
                latestHeadCode = strHeadCode;
                lastCode = strIssueCode;
            } else if (dataState == STATE_FOURTH) {
                request = CartManager.getInstance().getCartRequests().createRequest(strIssueCode, lastCode, strUserId);
                executeRequest(request);
                lastCode = strIssueCode;
            }
        }
    }

    /**
     * The request's result and failure are both ignored; it is sent only for its effect on the
     * server.
     */
    private void executeRequest(com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> request) {
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(Object object) {
            }
        });
    }

    /**
     * Skipped once the item is owned, or when the listener's wish-list part is off. A null listener is
     * allowed here. The first tab is shown before the answer arrives.
     */
    private void loadUserWishStatus(String code) {
        if (!isPurchased && ((purchaseState == null) || purchaseState.isWishEnabled())) {
            detailView.showFirstTab();
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
                .requestGetIsUserWishInfo(contentType, code);
            spiceManager.execute(request, new RequestListener<ObIsUerWishRequestResult>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(ObIsUerWishRequestResult iUerWishRequestResult) {
                    // The answer carries separate book and magazine flags; the flag that matches
                    // the content type drives the tab animation.
                    if ((contentType != ContentType.BOOK.getIntValue()) && (contentType != ContentType
                        .DISNEYBOOK.getIntValue()) && (contentType != ContentType.NOVEL.getIntValue())) {
                        detailView.animateTabs(iUerWishRequestResult.getResultMagazine(), isPurchased);
                    } else {
                        detailView.animateTabs(iUerWishRequestResult.getResultBook(), isPurchased);
                    }
                }
            });
        }
    }

    private void hideTabs() {
        detailView.hideFirstTab();
        detailView.hideSecondTab();
    }

    /**
     * Fills the view for book, Disney book and novel items. The first full load also starts the
     * banner, issue list, rating and wish-status requests. Every call restarts related items,
     * also-bought, the free check, the audio lookup and price loading. The price shown is then
     * worked out here from priceList.
     */
    private void populateBookDetails() {
        // This runs before loadPrices, so it sees the previous price lists; loadPrices calls it
        // again once the lists are refilled.
        setupPurchaseButtons();
        if (!isDataLoaded) {
            showWidgetBanner();
            loadIssueList();
            loadItemRating();
            if (ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                loadUserWishStatus(bookInfos.get(0).getCode());
            }
            itemActionHelper = new ShareHelper(getActivity(), bookInfos.get(0).getCode(), bookInfos.get(0)
                .getHeadCode(), contentType);
            isDataLoaded = true;
        }
        // loadUserWishStatus shows the first tab synchronously before this line, so Disney books
        // end this call with both tabs hidden.
        if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
            hideTabs();
        }
        clearViews();
        loadRelatedBooks();
        loadUserAlsoBought();
        checkMelnevexMeFree(contentType);
        loadAudioId();
        loadPrices();
        String priceDetailText = "";
        String priceText = "";
        // -1 means no price was found. A FREE entry sets 0, and a matched method sets its own
        // price. The display checks below treat both values specially.
        float priceNum = -1f;
        if (ratingInfo != null) {
            // The counts for stars 1 to 5 are added for the total. Example: 3, 0, 1, 2 and 4 give
            // "10 Ratings".
            int sum = ((ratingInfo.getRate1() + ratingInfo.getRate2()) + ratingInfo.getRate3() + ratingInfo.getRate4() + ratingInfo.getRate5());
            detailView.setAuthorName(String.valueOf(sum) + " Ratings");
            detailView.setBookRating(ratingInfo.getOverallRating());
            detailView.setReleaseDate(String.valueOf(sum) + " Ratings");
            detailView.setLastUpdate(String.valueOf(ratingInfo.getRate1() + " Ratings"));
            detailView.setFileSize(String.valueOf(ratingInfo.getRate2() + " Ratings"));
            detailView.setFileFormat(String.valueOf(ratingInfo.getRate3() + " Ratings"));
            detailView.setLanguage(String.valueOf(ratingInfo.getRate4() + " Ratings"));
            detailView.setAgeRating(String.valueOf(ratingInfo.getRate5() + " Ratings"));
            detailView.setAverageRating(ratingInfo.getOverallRating());
        }

        String currencyCode = bookInfos.get(0).getPrintListPriceCurrency();
        float listPrice = bookInfos.get(0).getPrintListPrice();
        String savingText = "";
        String savingNote = "";
        if (priceList.size() != 0) {
            // price for the configured payment method, falling back to AIS and then FREE
            if (AppConfig.paymentMethod.equals("AISWEB_TH")) {
                // With AISWEB_TH, the WEB_TH price wins; the second loop runs only when no WEB_TH
                // entry exists. In each loop the first match in list order is taken.
                for (int pIndex = 0; pIndex < priceList.size(); ++pIndex) {
                    if (priceList.get(pIndex).getMethod().equals("WEB_TH")) {
                        priceNum = (float) priceList.get(pIndex).getPrice();
                        priceDetailText = priceList.get(pIndex).getCurrencyCode();
                        priceText = String.format("%.02f", priceList.get(pIndex).getPrice()) + " " + priceDetailText;
                        break;
                    }
                }
                if (priceNum == -1.0f) {
                    for (int pIndex = 0; pIndex < priceList.size(); pIndex++) {
                        if (priceList.get(pIndex).getMethod().equals("AIS")) {
                            priceNum = (float) priceList.get(pIndex).getPrice();
                            priceDetailText = priceList.get(pIndex).getCurrencyCode();
                            priceText = String.format("%.02f", priceList.get(pIndex).getPrice()) + " " + priceDetailText;
                            break;
                        }
                    }
                }
            } else {
                for (int pIndex = 0; pIndex < priceList.size(); pIndex++) {
                    if (priceList.get(pIndex).getMethod().equals(AppConfig.paymentMethod)) {
                        priceNum = (float) priceList.get(pIndex).getPrice();
                        priceDetailText = priceList.get(pIndex).getCurrencyCode();
                        priceText = String.format("%.02f", priceList.get(pIndex).getPrice()) + " " + priceDetailText;
                        break;
                    }
                }
            }
            // A FREE entry counts only when no paid method matched. It sets the price to 0 and
            // leaves the currency and priceText empty; 0 is later shown as FREE.
            if (priceNum == -1.0f) {
                for (int pIndex = 0; pIndex < priceList.size(); pIndex++) {
                    if (priceList.get(pIndex).getMethod().equals("FREE")) {
                        priceNum = 0.0f;
                        priceDetailText = "";
                        break;
                    }
                }
            }
            // Savings show only for a found price below the list price. Example: list 129.00 and
            // price 99.00 give 30 × 100 / 129 = 23.26, rounded to 23. That yields "(You save 23%)"
            // and a note with 30.00 off 129.00.
            if (priceNum < listPrice && priceNum != -1.0f) {
                int round = calcSavingPercent(listPrice, priceNum);
                savingText = "(You save " + String.valueOf(round) + "%)";
                savingNote = "* Saved " + String.valueOf(round) + "% (" + String.format("%.02f", listPrice
                    - priceNum) + " " + priceDetailText + ") off the cover price (" + String.format("%.02f",
                    listPrice) + " " + priceDetailText + ")";
            }
        }

        // A null or empty ISBN is shown as N/A.
        String isbn = bookInfos.get(0).getISBN() != null && !bookInfos.get(0).getISBN()
            .isEmpty() ? bookInfos.get(0).getISBN() : "N/A";
        detailView.loadCoverImage(bookInfos.get(0).getCoverUrl());
        detailView.setPublisherName(": #" + String.valueOf(bookInfos.get(0).getBestSellerRank()) + " Overall");
        // Each ranking row is blanked when its name is empty. Its link shows only when a link
        // string exists, and onLinkClicked opens that link.
        if (bookInfos.get(0).getPrimaryCategoryName().isEmpty()) {
            detailView.setPublisherText("", false);
        } else {
            boolean categoryOneLinkVisible = !bookInfos.get(0).getPrimaryCategoryLink().isEmpty();
            detailView.setPublisherText(": #" + bookInfos.get(0).getBestSellerPrimaryCateRank() + " in " + bookInfos
                .get(0).getPrimaryCategoryName(), categoryOneLinkVisible);
        }

        if (bookInfos.get(0).getSecondaryCategoryName().isEmpty()) {
            detailView.setPrimaryCategoryText("", false);
        } else {
            boolean categoryTwoLinkVisible = !bookInfos.get(0).getSecondaryCategoryLink().isEmpty();
            detailView.setPrimaryCategoryText(": #" + bookInfos.get(0).getBestSellerSecondaryCateRank() + " in " +
                bookInfos.get(0).getSecondaryCategoryName(), categoryTwoLinkVisible);
        }

        if (bookInfos.get(0).getPublisher().isEmpty()) {
            detailView.setSecondaryCategoryText("", false);
        } else {
            boolean publisherLinkVisible = !bookInfos.get(0).getPublisherLink().isEmpty();
            detailView.setSecondaryCategoryText(": " + bookInfos.get(0).getPublisher(), publisherLinkVisible);
        }

        // If any of the three interactive flags is non-zero, the interactive label is appended and
        // the matching badges are shown; otherwise the badge layout is cleared.
        boolean supportsInteractiveContent = (bookInfos.get(0).getSupportInteractiveAudio() != 0) || (bookInfos.get(0)
            .getSupportInteractiveImage() != 0) || (bookInfos.get(0).getSupportInteractiveVideo() != 0);
        if (!supportsInteractiveContent) {
            detailView.setPriceText(": " + formatSupportedFormats(bookInfos.get(0).getSublistSupportedMediaInfo()));
            detailView.clearBadgeLayout();
        } else {
            detailView.setPriceText(": " + formatSupportedFormats(bookInfos.get(0).getSublistSupportedMediaInfo()) +
                " + Interactive Content");
            detailView.setBadgeAVisible(bookInfos.get(0).getSupportInteractiveAudio());
            detailView.setBadgeBVisible(bookInfos.get(0).getSupportInteractiveImage());
            detailView.setBadgeCVisible(bookInfos.get(0).getSupportInteractiveVideo());
            detailView.resizeBadgeIcons();
        }

        // A struck-through list price shows whenever the found price is lower, including the -1
        // not-found case when the list price is higher. A list price of -1 that is not above the
        // found price shows N/A.
        if (priceNum < listPrice) {
            detailView.setStrikethroughPrice(": " + String.format("%.02f", bookInfos.get(0).getPrintListPrice()) + " "
                + currencyCode);
        } else if (listPrice == -1.0f) {
            detailView.setOriginalPrice(": N/A");
        } else {
            detailView.setOriginalPrice(": " + String.format("%.02f", bookInfos.get(0).getPrintListPrice()) + " " +
                currencyCode);
        }
        // 0 shows FREE, -1 shows a dash, and any other price shows with its saving text, if any.
        if (priceNum == 0.0f) {
            detailView.setSynopsisPlain(": FREE");
        } else if (priceNum == -1.0f) {
            detailView.setSynopsisPlain(": -");
        } else {
            detailView.setSynopsisPlain(": " + priceText + " " + savingText);
        }

        detailView.setShelfText(savingNote);
        detailView.setSubtitle(": " + isbn);
        detailView.setSeries(": " + bookInfos.get(0).getMelnevexSaleDate());
        detailView.setIllustrator(": " + bookInfos.get(0).getPageCount());
        detailView.setEditor(": " + bookInfos.get(0).getCountry());
        // The file size and interactive size are shown in megabytes through formatFileSize.
        detailView.setIsbn(": " + formatFileSize(bookInfos.get(0).getFileSize()) + " MB");
        detailView.setPageCount(": " + bookInfos.get(0).getLanguage());
        detailView.setSize(": " + formatFileSize(bookInfos.get(0).getInteractiveSize()) + " MB");
        detailView.setTitle(bookInfos.get(0).getIssueName());
        detailView.setDescription(bookInfos.get(0).getSummary());
        boolean authorLinkVisible = !bookInfos.get(0).getAuthorLink().isEmpty();
        detailView.setAuthorText(bookInfos.get(0).getAuthor(), authorLinkVisible);
        detailView.populateBookDetails();
        detailView.setReviewsTabText(getResources().getString(ResourceIds.StringIds.book_tab_title));
        detailView.setSimilarTabText(getResources().getString(ResourceIds.StringIds.similar_tab_title));
        detailView.setPreviewVisible(false);
        BookInfo oBookInfoTemp = bookInfos.get(0);
    }

    /**
     * Runs only in the main app. It asks the cross-sale catalog about a book with this code; if
     * the answer has audio info, it stores the audio id and shows the view's bookmark control.
     */
    private void loadAudioId() {
        Resources res = getResources();
        final String AudioPackageId = res.getString(ResourceIds.StringIds.main_app_id);
        if (AudioPackageId.equals(AppConfig.appId)) {
            contentTypeName = "book";
            String code = bookInfos.get(0).getCode();
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ServiceLocator.getInstance().getApiClient().getCatalogApi()
                .crossSaleRequest(AppConfig.appId, contentTypeName, code);
            spiceManager.execute(request, new RequestListener<CrossSaleResponse2>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                }

                @Override
                public void onRequestSuccess(CrossSaleResponse2 iSaleResponse2) {
                    // A success without audio info leaves audioId and the control unchanged.
                    if (iSaleResponse2.getData().getAudioInfo() != null) {
                        audioId = iSaleResponse2.getData().getAudioInfo().getAudioId();
                        detailView.setBookmarkVisible(true);
                    }
                }
            });
        }
    }

    /**
     * Magazine and newspaper counterpart of populateBookDetails. It requests no related items. The
     * title comes from the magazine name, the description from the magazine record, and the author
     * line shows the issue name. When no single-issue price exists, it shows the shortest
     * subscription instead.
     */
    private void populateMagazineDetails() {
        setupPurchaseButtons();
        if (!isDataLoaded) {
            showWidgetBanner();
            loadIssueList();
            loadItemRating();
            if (ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                loadUserWishStatus(bookInfos.get(0).getCode());
            }
            itemActionHelper = new ShareHelper(getActivity(), bookInfos.get(0).getCode(), bookInfos.get(0)
                .getHeadCode(), contentType);
            isDataLoaded = true;
        }
        clearViews();
        loadUserAlsoBought();
        checkMelnevexMeFree(contentType);
        loadAudioId();
        loadPrices();
        if (ratingInfo != null) {
            int sum = (ratingInfo.getRate1() + ratingInfo.getRate2()) + ratingInfo.getRate3()
                + ratingInfo.getRate4() + ratingInfo.getRate5();
            detailView.setAuthorName(String.valueOf(sum) + " Ratings");
            detailView.setBookRating(ratingInfo.getOverallRating());
            detailView.setReleaseDate(String.valueOf(sum) + " Ratings");
            detailView.setLastUpdate(String.valueOf(ratingInfo.getRate1() + " Ratings"));
            detailView.setFileSize(String.valueOf(ratingInfo.getRate2() + " Ratings"));
            detailView.setFileFormat(String.valueOf(ratingInfo.getRate3() + " Ratings"));
            detailView.setLanguage(String.valueOf(ratingInfo.getRate4() + " Ratings"));
            detailView.setAgeRating(String.valueOf(ratingInfo.getRate5() + " Ratings"));
            detailView.setAverageRating(ratingInfo.getOverallRating());
        }
        String priceDetailText = "";
        String priceText = "";
        float priceNum = -1.0f;
        String savingText = "";
        String savingNote = "";
        String currencyCode = bookInfos.get(0).getPrintListPriceCurrency();
        float listPrice = bookInfos.get(0).getPrintListPrice();
        if (priceList.size() != 0) {
            // price for the configured payment method, falling back to AIS and then FREE
            if (AppConfig.paymentMethod.equals("AISWEB_TH")) {
                for (int pIndex = 0; pIndex < priceList.size(); ++pIndex) {
                    if (priceList.get(pIndex).getMethod().equals("WEB_TH")) {
                        priceNum = (float) priceList.get(pIndex).getPrice();
                        priceDetailText = priceList.get(pIndex).getCurrencyCode();
                        priceText = String.format("%.02f", priceList.get(pIndex).getPrice()) + " " + priceDetailText;
                        break;
                    }
                }
                if (priceNum == -1.0f) {
                    for (int pIndex = 0; pIndex < priceList.size(); pIndex++) {
                        if (priceList.get(pIndex).getMethod().equals("AIS")) {
                            priceNum = (float) priceList.get(pIndex).getPrice();
                            priceDetailText = priceList.get(pIndex).getCurrencyCode();
                            priceText = String.format("%.02f", priceList.get(pIndex).getPrice()) + " " + priceDetailText;
                            break;
                        }
                    }
                }
            } else {
                for (int pIndex = 0; pIndex < priceList.size(); pIndex++) {
                    if (priceList.get(pIndex).getMethod().equals(AppConfig.paymentMethod)) {
                        priceNum = (float) priceList.get(pIndex).getPrice();
                        priceDetailText = priceList.get(pIndex).getCurrencyCode();
                        priceText = String.format("%.02f", priceList.get(pIndex).getPrice()) + " " + priceDetailText;
                        break;
                    }
                }
            }
            if (priceNum == -1.0f) {
                for (int pIndex = 0; pIndex < priceList.size(); pIndex++) {
                    if (priceList.get(pIndex).getMethod().equals("FREE")) {
                        priceNum = 0.0f;
                        priceDetailText = "";
                        break;
                    }
                }
            }
            if (priceNum < listPrice && priceNum != -1.0f) {
                int round = calcSavingPercent(listPrice, priceNum);
                savingText = "(You save " + String.valueOf(round) + "%)";
                savingNote = "* Saved " + String.valueOf(round) + "% (" + String.format("%.02f", listPrice -
                    priceNum) + " " + priceDetailText + ") off the cover price (" + String.format("%.02f", listPrice) +
                    " " + priceDetailText + ")";
            }
        } else {
            // no single-issue price: show the subscription with the fewest issues
            List<AutoSubscriptionsInfo> subscriptionsInfos = ((MagazineInfo) magazineResult.getResult().get(0)).getSubListSubscriptions();
            // Picks the subscription with the fewest issues. Ties keep the earlier entry because
            // the comparison is strict. Example: issue amounts 12, 6 and 6 choose the second
            // entry.
            if (subscriptionsInfos.size() != 0) {
                List<PriceInfo> tempPriceInfos;
                int issueAmount;
                if (AppConfig.paymentMethod.equals("AISWEB_TH")) {
                    issueAmount = subscriptionsInfos.get(0).getIssueAmount();
                    tempPriceInfos = subscriptionsInfos.get(0).getSubListPricesByMethod("WEB_TH");
                    for (int pIndex = 1; pIndex < subscriptionsInfos.size(); pIndex++) {
                        if (issueAmount > subscriptionsInfos.get(pIndex).getIssueAmount()) {
                            issueAmount = subscriptionsInfos.get(pIndex).getIssueAmount();
                            tempPriceInfos = subscriptionsInfos.get(pIndex).getSubListPricesByMethod("WEB_TH");
                        }
                    }
                } else {
                    issueAmount = subscriptionsInfos.get(0).getIssueAmount();
                    tempPriceInfos = subscriptionsInfos.get(0).getSubListPricesByMethod(AppConfig.paymentMethod);
                    for (int pIndex = 1; pIndex < subscriptionsInfos.size(); pIndex++) {
                        if (issueAmount > subscriptionsInfos.get(pIndex).getIssueAmount()) {
                            issueAmount = subscriptionsInfos.get(pIndex).getIssueAmount();
                            tempPriceInfos = subscriptionsInfos.get(pIndex).getSubListPricesByMethod(AppConfig.paymentMethod);
                        }
                    }
                }

                // Takes the first price for the chosen method and compares it with the list price
                // times the issue count. Example: list 50.00, 6 issues and price 240.00 give a
                // 300.00 total, 60.00 saved, which is 20%.
                if (tempPriceInfos.size() != 0) {
                    priceNum = (float) tempPriceInfos.get(0).getPrice();
                    priceDetailText = tempPriceInfos.get(0).getCurrencyCode();
                    priceText = String.format("%.02f", priceNum) + " " + priceDetailText;
                    listPrice = bookInfos.get(0).getPrintListPrice();
                    int round = calcSavingPercent(listPrice * (float) issueAmount, priceNum);
                    savingText = " with " + issueAmount + " Issue Subscription ";
                    savingNote = "* Saved up to " + String.valueOf(round) + "% (" + String.format("%.02f",
                        listPrice * issueAmount - priceNum) + " " + priceDetailText + savingText + String
                        .format("%.02f", listPrice * issueAmount) + " " + priceDetailText + ")";
                }

            }
        }

        String isbn = bookInfos.get(0).getISBN() != null && !bookInfos.get(0).getISBN()
            .isEmpty() ? bookInfos.get(0).getISBN() : "N/A";
        detailView.loadCoverImage(bookInfos.get(0).getCoverUrl());
        detailView.setPublisherName(": #" + String.valueOf(bookInfos.get(0).getBestSellerRank()) + " Overall");
        if (bookInfos.get(0).getPrimaryCategoryName().isEmpty()) {
            detailView.setPublisherText("", false);
        } else {
            boolean categoryOneLinkVisible = !bookInfos.get(0).getPrimaryCategoryLink().isEmpty();
            detailView.setPublisherText(": #" + bookInfos.get(0).getBestSellerPrimaryCateRank() + " in " + bookInfos
                .get(0).getPrimaryCategoryName(), categoryOneLinkVisible);
        }

        if (bookInfos.get(0).getSecondaryCategoryName().isEmpty()) {
            detailView.setPrimaryCategoryText("", false);
        } else {
            boolean categoryTwoLinkVisible = !bookInfos.get(0).getSecondaryCategoryLink().isEmpty();
            detailView.setPrimaryCategoryText(": #" + bookInfos.get(0).getBestSellerSecondaryCateRank() + " in " +
                bookInfos.get(0).getSecondaryCategoryName(), categoryTwoLinkVisible);
        }

        if (bookInfos.get(0).getPublisher().isEmpty()) {
            detailView.setSecondaryCategoryText("", false);
        } else {
            boolean publisherLinkVisible = !bookInfos.get(0).getPublisherLink().isEmpty();
            detailView.setSecondaryCategoryText(": " + bookInfos.get(0).getPublisher(), publisherLinkVisible);
        }

        boolean supportsInteractiveContent = (bookInfos.get(0).getSupportInteractiveAudio() != 0) || (bookInfos.get(0)
            .getSupportInteractiveImage() != 0) || (bookInfos.get(0).getSupportInteractiveVideo() != 0);
        if (!supportsInteractiveContent) {
            detailView.setPriceText(": " + formatSupportedFormats(bookInfos.get(0).getSublistSupportedMediaInfo()));
            detailView.clearBadgeLayout();
        } else {
            detailView.setPriceText(": " + formatSupportedFormats(bookInfos.get(0).getSublistSupportedMediaInfo()) +
                " + Interactive Content");
            detailView.setBadgeAVisible(bookInfos.get(0).getSupportInteractiveAudio());
            detailView.setBadgeBVisible(bookInfos.get(0).getSupportInteractiveImage());
            detailView.setBadgeCVisible(bookInfos.get(0).getSupportInteractiveVideo());
            detailView.resizeBadgeIcons();
        }

        if (priceNum < listPrice) {
            detailView.setStrikethroughPrice(": " + String.format("%.02f", bookInfos.get(0).getPrintListPrice()) + " "
                + currencyCode);
        } else if (listPrice == -1.0f) {
            detailView.setOriginalPrice(": N/A");
        } else {
            detailView.setOriginalPrice(": " + String.format("%.02f", bookInfos.get(0).getPrintListPrice()) + " " +
                currencyCode);
        }
        if (priceNum == 0.0f) {
            detailView.setSynopsisPlain(": FREE");
        } else if (priceNum == -1.0f) {
            detailView.setSynopsisPlain(": -");
        } else {
            detailView.setSynopsisPlain(": " + priceText + " " + savingText);
        }
        detailView.setShelfText(savingNote);
        detailView.setSubtitle(": " + isbn);
        detailView.setSeries(": " + bookInfos.get(0).getMelnevexSaleDate());
        detailView.setIllustrator(": " + bookInfos.get(0).getPageCount());
        detailView.setEditor(": " + bookInfos.get(0).getCountry());
        detailView.setIsbn(": " + formatFileSize(bookInfos.get(0).getFileSize()) + " MB");
        detailView.setPageCount(": " + bookInfos.get(0).getLanguage());
        detailView.setSize(": " + formatFileSize(bookInfos.get(0).getInteractiveSize()) + " MB");
        detailView.setTitle(bookInfos.get(0).getMagazineName());
        detailView.setDescription(((MagazineInfo) magazineResult.getResult().get(0)).getSummary());
        boolean authorLinkVisible = !bookInfos.get(0).getAuthorLink().isEmpty();
        detailView.setAuthorText(bookInfos.get(0).getIssueName(), authorLinkVisible);
        detailView.setReviewsTabText(getResources().getString(ResourceIds.StringIds.issues_tab_title));
        // The preview control is turned on for magazine-type items; the book fill turns it off.
        detailView.setPreviewVisible(true);
        BookInfo oBookInfoTemp = bookInfos.get(0);
    }

    public void setWidget(WidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
    }

    /**
     * Called when the rating request answers. It redraws the rating rows at once, so detailView
     * must already exist, and it shows the review toast once if a submit was pending.
     */
    public void setRatingInfo(ItemRatingInfo ratingInfo) {
        this.ratingInfo = ratingInfo;
        updateRatingViews();
        if (reviewPending) {
            ToastHelper.show(getActivity(), "Review Success", 0);
            reviewPending = false;
        }
    }

    private void updateRatingViews() {
        int sum = (ratingInfo.getRate1() + ratingInfo.getRate2()) + ratingInfo.getRate3()
            + ratingInfo.getRate4() + ratingInfo.getRate5();
        detailView.setAuthorName(String.valueOf(sum) + " Ratings");
        detailView.setBookRating(ratingInfo.getOverallRating());
        detailView.setReleaseDate(String.valueOf(sum) + " Ratings");
        detailView.setLastUpdate(String.valueOf(ratingInfo.getRate1() + " Ratings"));
        detailView.setFileSize(String.valueOf(ratingInfo.getRate2() + " Ratings"));
        detailView.setFileFormat(String.valueOf(ratingInfo.getRate3() + " Ratings"));
        detailView.setLanguage(String.valueOf(ratingInfo.getRate4() + " Ratings"));
        detailView.setAgeRating(String.valueOf(ratingInfo.getRate5() + " Ratings"));
        detailView.setAverageRating(ratingInfo.getOverallRating());
    }

    public void setReviewResult(ItemReviewRequestResult reviewResult) {
        this.reviewResult = reviewResult;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Replaces the list reference, so later clear and add calls act on the caller's list object.
     */
    public void setBookInfos(List<BookInfo> bookInfos) {
        this.bookInfos = bookInfos;
    }

    /**
     * Host entry point for books, called before the view is built. The position seeds
     * widgetPosition, so a click on that widget position is ignored until the next reset.
     */
    public void setBookData(List<BookInfo> bookInfos, List<WidgetInfo> widgets, int position) {
        this.bookInfos = bookInfos;
        widgetInfos = widgets;
        widgetPosition = position;
    }

    /**
     * Empties the three issue lists so the next loadIssueList requests fresh data;
     * refreshAfterLoad calls it before redrawing.
     */
    public void clearLists() {
        issueDisplayList.clear();
        loadedIssues.clear();
        metaIssues.clear();
    }

    /**
     * Keeps the response list itself; loadBundleIssues reads its codes.
     */
    public void setMetaIssues(List<MetaMagazineIssueInfo> metaIssues) {
        this.metaIssues = metaIssues;
    }

    public void setItemCode(String code) {
        itemCode = code;
    }

    /**
     * Refills both price lists from the current item. allPriceList gets the all-method list.
     * priceList gets the configured method's list, or the combined list when the method is
     * AISWEB_TH. isPremiumUser follows the account's test-user flag.
     */
    private void loadPrices() {
        allPriceList.clear();
        priceList.clear();
        if (ServiceLocator.getInstance().getSessionManager().getAccount().isTestUser()) {
            isPremiumUser = true;
        } else {
            isPremiumUser = false;
        }
        List<PriceInfo> tempList = bookInfos.get(0).getSubListPricesAllMethodForUserTest();
        allPriceList.addAll(tempList);
        tempList.clear();
        if (AppConfig.paymentMethod.equals("AISWEB_TH")) {
            tempList = bookInfos.get(0).getSubListPricesForNonUsertest_AIS_WEBTH_Method();
        } else {
            tempList = bookInfos.get(0).getSubListPricesForNonUsertestByMethod(AppConfig.paymentMethod);
        }

        priceList.addAll(tempList);
        // setupPurchaseButtons runs again because its note-button choice depends on the lists just
        // filled.
        setupPurchaseButtons();
    }

    /**
     * Shows the cached issues if there are any. Otherwise magazine-type items request up to 20
     * meta issues by head code, and book types request up to 40 meta books by author name.
     */
    private void loadIssueList() {
        if (!issueDisplayList.isEmpty()) {
            showBundledIssues();
        } else if ((contentType != ContentType.BOOK.getIntValue() && contentType != ContentType.DISNEYBOOK.getIntValue())
            && contentType != ContentType.NOVEL.getIntValue()) {
            loadMetaMagazineIssues(bookInfos.get(0).getHeadCode());
        } else {
            loadMetaBooks(bookInfos.get(0).getAuthor());
        }
    }

    /**
     * Disney books get no related items. A non-empty cache is just redrawn; otherwise the first 40
     * related items for the current code are requested and appended.
     */
    private void loadRelatedBooks() {
        if (contentType != ContentType.DISNEYBOOK.getIntValue()) {
            if (!relatedBooks.isEmpty()) {
                showRelatedBooks();
            } else {
                com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest result = ObServiceContext
                    .getInstance().requestDetailRelatedBook(0, 40, bookInfos.get(0).getCode());
                spiceManager.execute(result, new RequestListener<ListBookRelateResult>() {
                    @Override
                    public void onRequestSuccess(ListBookRelateResult bookRelateResult) {
                        if (((bookRelateResult != null) && (bookRelateResult.getResult() != null)) && bookRelateResult.getResult()
                            .size() > 0) {
                            relatedBooks.addAll(bookRelateResult.getResult());
                            showRelatedBooks();
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        Log.i(logTag, spiceException.toString());
                    }
                });
            }
        }
    }

    /**
     * Only book, magazine and newspaper build an also-bought request; for other types nothing is
     * requested or shown. Magazine and newspaper requests also pass the head code, and all of them
     * pass the library filter setting.
     */
    private void loadUserAlsoBought() {
        if (!userAlsoBoughtList.isEmpty()) {
            showUserAlsoBought();
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest result = null;
            if (contentType == ContentType.BOOK.getIntValue()) {
                result = AlacarteClientService.INSTANCE.getShopApi().
                    requestBookDetailUserAlsoBought(bookInfos.get(0).getCode(), LibrarySyncHelper.isFilterEnabled(getActivity()));
            } else if (contentType == ContentType.MAGAZINE.getIntValue()) {
                result = AlacarteClientService.INSTANCE.getShopApi().
                    requestMagazineDetailUserAlsoBought(bookInfos.get(0).getHeadCode(), bookInfos.get(0).getCode(),
                        LibrarySyncHelper.isFilterEnabled(getActivity()));
            } else if (contentType == ContentType.NEWSPAPER.getIntValue()) {
                result = AlacarteClientService.INSTANCE.getShopApi().
                    requestNewspaperDetailUserAlsoBought(bookInfos.get(0).getHeadCode(), bookInfos.get(0).getCode(),
                        LibrarySyncHelper.isFilterEnabled(getActivity()));
            }
            if (result != null) {
                spiceManager.execute(result, new RequestListener<UserAlsoBoughtResult>() {
                    @Override
                    public void onRequestSuccess(UserAlsoBoughtResult userAlsoBoughtResult) {
                        if ((userAlsoBoughtResult != null) && (userAlsoBoughtResult.getData()
                            .getUserAlsoBoughtInfos() != null)) {
                            // Results are appended to the cache, which stays filled for later
                            // redraws of this fragment.
                            userAlsoBoughtList.addAll(userAlsoBoughtResult.getData()
                                .getUserAlsoBoughtInfos());
                            showUserAlsoBought();
                            Log.d("UserAlsoBoughtRequest", "success");
                        }
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        Log.i(logTag, spiceException.toString());
                    }
                });
            }
        }
    }

    /**
     * Builds the horizontal view once and reuses it, and builds nothing while the fragment is
     * detached. A click on mature content asks for confirmation before openItem runs.
     */
    private void showUserAlsoBought() {
        if (!org.springframework.util.CollectionUtils.isEmpty(userAlsoBoughtList)) {
            if (userAlsoBoughtView == null) {
                if (getActivity() == null) {
                    return;
                }
                userAlsoBoughtView = new UserAlsoBoughtHorizontalView(getActivity()) {
                    @Override
                    public void onItemClicked(View view, final UserAlsoBoughtInfo info) {
                        if (info.isMatureContent()) {
                            ConfirmDialogs.showMatureContentConfirm(getActivity(), new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                                @Override
                                public void onResult(Boolean positive) {
                                    if (positive.booleanValue()) {
                                        detailCallback.openItem(info.getCode());
                                    }
                                }
                            });
                        } else {
                            detailCallback.openItem(info.getCode());
                        }

                    }
                };
            }
            userAlsoBoughtView.setItems(userAlsoBoughtList, contentType);
            detailView.setAlsoBoughtView(userAlsoBoughtView);
        }
    }

    /**
     * Creates the adapter once, returns early while detached, and rebinds the related list with
     * this fragment's callback each time.
     */
    private void showRelatedBooks() {
        if (!org.springframework.util.CollectionUtils.isEmpty(relatedBooks)) {
            if (relatedAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                relatedAdapter = new RelatedBooksAdapter(getActivity(), contentType);
            }

            detailView.setSecondaryPanelView(relatedAdapter);
            relatedAdapter.setListener(detailCallback);
            relatedAdapter.setItems(relatedBooks);
        }
    }

    /**
     * The meta list decides whether other editions exist. No entries, or a single entry with the
     * current code, means there is nothing to bundle: the loading dialog is hidden and the cart
     * panel shown. Otherwise loadBundleIssues fetches the full records.
     */
    private void loadMetaBooks(String authorName) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
            .requestMetaBook(authorName, 0, 40);
        spiceManager.execute(request, new RequestListener<MetaBookRequestResult>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(MetaBookRequestResult metaBookRequestResult) {
                Object oObj = new ArrayList();
                List<MetaMagazineIssueInfo> issueInfoLists = metaBookRequestResult.getResult();
                setMetaIssues(issueInfoLists);
                if (!issueInfoLists.isEmpty()) {
                    if (issueInfoLists.size() == 1) {
                        if (!issueInfoLists.get(0).getCode()
                            .equals(bookInfos.get(0).getCode())) {
                            loadBundleIssues();
                        } else {
                            if (progressDialog != null) {
                                progressDialog.hideLoading();
                            }
                            detailView.showCartPanel();
                        }
                    } else {
                        loadBundleIssues();
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.hideLoading();
                    }
                    detailView.showCartPanel();
                }
            }
        });
    }

    /**
     * Makes the same decision as loadMetaBooks for magazine types, with up to 20 entries. When
     * there is nothing to bundle, it leaves the dialog and the cart panel untouched.
     */
    private void loadMetaMagazineIssues(String magazineCode) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
            .requestMetaMagazineIssue(magazineCode, 0, 20);
        spiceManager.execute(request, new RequestListener<MetaMagazineIssueRequestResult>() {
            @Override
            public void onRequestSuccess(MetaMagazineIssueRequestResult metaMagazineIssueRequestResult) {
                Object oObj = new ArrayList();
                List<MetaMagazineIssueInfo> issueInfoLists = metaMagazineIssueRequestResult
                    .getResult();
                setMetaIssues(issueInfoLists);
                if (!issueInfoLists.isEmpty()) {
                    if (issueInfoLists.size() == 1) {
                        if (!issueInfoLists.get(0).getCode()
                            .equals(bookInfos.get(0).getCode())) {
                            loadBundleIssues();
                        }
                    } else {
                        loadBundleIssues();
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * A null widget list skips the banner and leaves relatedShown false, so a later call can still
     * show it.
     */
    private void showWidgetBanner() {
        if (!relatedShown && (widgetInfos != null)) {
            relatedShown = true;
            WidgetBannerView widgetBannerView = new WidgetBannerView(getActivity(), contentType);
            widgetBannerView.setListener(detailCallback);
            widgetBannerView.setItems(widgetInfos);
            detailView.showPopupView(widgetBannerView);
        }
    }

    /**
     * Allowed when no listener is set, or when it offers bundled issues. The adapter is created once
     * and rebinds the current list each time.
     */
    private void showBundledIssues() {
        if ((purchaseState == null) || purchaseState.isBundleEnabled()) {
            if (bookAdapter == null) {
                if (getActivity() == null) {
                    return;
                }
                bookAdapter = new BundledIssuesAdapter(getActivity(), contentType);
            }
            detailView.setPrimaryPanelView(bookAdapter);
            detailView.selectPrimaryTab();
            bookAdapter.setListener(detailCallback);
            bookAdapter.setItems(issueDisplayList);
        }
    }

    private void clearViews() {
        detailView.clearViews();
    }

    /**
     * Fetches full records for every meta code in one request and rebuilds loadedIssues in meta
     * order. Each match is removed from the response, so a duplicate code takes the next record.
     * Codes with no returned record are skipped. The result is appended to issueDisplayList and
     * shown.
     */
    private void loadBundleIssues() {
        final List<String> codes = new ArrayList<String>();
        codes.clear();
        for (int pIndex = 0; pIndex < metaIssues.size(); ++pIndex) {
            codes.add(metaIssues.get(pIndex).getCode());
        }
        if (codes.size() != 0) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;
            if ((contentType != ContentType.BOOK.getIntValue() && contentType != ContentType.DISNEYBOOK.getIntValue()) && contentType
                != ContentType.NOVEL.getIntValue()) {
                request = ObServiceContext.getInstance().requestMagazineIssueInfo(codes);
                // The cache key appends the code list's string form, so the same list of codes can
                // reuse a cached answer.
                spiceManager.execute(request, "key_v3_melnevex_page_detial" + codes, AppConfig.CacheDuration
                    .DEFAULT, new RequestListener<MagazineIssueRequestResult>() {
                    @Override
                    public void onRequestSuccess(MagazineIssueRequestResult magazineIssueRequestResult) {
                        Object oObj = new ArrayList();
                        List<BookInfo> issueList = magazineIssueRequestResult.getResult();
                        // Example: codes [C2, C1] with response [C1, C2] give loadedIssues [C2,
                        // C1].
                        for (int cIndex = 0; cIndex < codes.size(); ++cIndex) {
                            for (int bIndex = 0; bIndex < issueList.size(); ++bIndex) {
                                if (issueList.get(bIndex).getCode()
                                    .equals(codes.get(cIndex))) {
                                    loadedIssues.add(issueList.get(bIndex));
                                    issueList.remove(bIndex);
                                    break;
                                }
                            }
                        }
                        issueDisplayList.addAll(loadedIssues);
                        showBundledIssues();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }
                });
            } else {
                request = ObServiceContext.getInstance().requestBookInfos(codes);
                spiceManager.execute(request, "key_v3_melnevex_page_detial" + codes, AppConfig.CacheDuration
                    .DEFAULT, new RequestListener<BookRequestResult>() {
                    @Override
                    public void onRequestSuccess(BookRequestResult bookRequestResult) {
                        Object oObj = new ArrayList();
                        List<BookInfo> issueList = bookRequestResult.getResult();
                        for (int cIndex = 0; cIndex < codes.size(); ++cIndex) {
                            for (int bIndex = 0; bIndex < issueList.size(); ++bIndex) {
                                if (issueList.get(bIndex).getCode()
                                    .equals(codes.get(cIndex))) {
                                    loadedIssues.add(issueList.get(bIndex));
                                    issueList.remove(bIndex);
                                    break;
                                }
                            }
                        }
                        issueDisplayList.addAll(loadedIssues);
                        if (progressDialog != null) {
                            progressDialog.hideLoading();
                        }
                        showBundledIssues();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (progressDialog != null) {
                            progressDialog.hideLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests one page of chat for itemCode. Book, Disney book and novel are sent as book, and
     * every other type as magazine. The cache key includes code, seed, limit and type, so each
     * page is cached separately. With addChat false the view replaces its entries; with true it
     * appends them.
     */
    private void loadItemChat(int seed, int limit, final boolean addChat) {
        ContentType.BOOK.getIntValue();
        int chatContentType;
        if ((contentType == ContentType.BOOK.getIntValue()) || (contentType == ContentType
            .DISNEYBOOK.getIntValue()) || (contentType == ContentType.NOVEL.getIntValue())) {
            chatContentType = ContentType.BOOK.getIntValue();
        } else {
            chatContentType = ContentType.MAGAZINE.getIntValue();
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest result = ObServiceContext
            .getInstance().requestItemChat(itemCode, seed, limit, chatContentType);
        spiceManager.execute(result, "key_detail_get_review_chat" + itemCode + seed + limit + chatContentType, AppConfig.CacheDuration
            .DEFAULT, new RequestListener<ItemChatRequestResult>() {
            @Override
            public void onRequestSuccess(ItemChatRequestResult chatRequestResult) {
                detailView.setChatItems(chatRequestResult);
                if (!addChat) {
                    detailView.refreshChatViews();
                } else {
                    detailView.addChatViews();
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Runs only in the main app and when the listener's check passes. It hides the favorite
     * control and asks whether the item is free in the other app. On success it stores the current
     * code for openShareDialog and shows the control again; the answer's body is not read. On
     * failure the control stays hidden.
     */
    private void checkMelnevexMeFree(int contentType) {
        Resources res = getResources();
        if ((res.getString(ResourceIds.StringIds.main_app_id).equals(AppConfig.appId)) && purchaseState
            .d()) {
            detailView.setFavoriteVisible(false);
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest result;
            if ((contentType != ContentType.BOOK.getIntValue()) && (contentType
                != ContentType.DISNEYBOOK.getIntValue()) && contentType != ContentType.NOVEL
                .getIntValue()) {
                result = ObServiceContext.getInstance().requestGetMelnevexMeFree
                    (bookInfos.get(0).getCode(), getResources().getString(ResourceIds.StringIds.melnevex_me_app_code));
            } else {
                result = ObServiceContext.getInstance().requestMelnevexMeFreeForBook
                    (bookInfos.get(0).getCode(), getResources().getString(ResourceIds.StringIds.melnevex_me_app_code));
            }
            spiceManager.execute(result, "key_is_can_jump_to_melnevex_me" + bookInfos.get(0).getCode(), AppConfig.CacheDuration
                .DEFAULT, new RequestListener<ObMeFreeRequestResult>() {
                @Override
                public void onRequestSuccess(ObMeFreeRequestResult meFreeRequestResult) {
                    melnevexMeCode = bookInfos.get(0).getCode();
                    if (!melnevexMeCode.isEmpty()) {
                        detailView.setFavoriteVisible(true);
                    } else {
                        detailView.setFavoriteVisible(false);
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    detailView.setFavoriteVisible(false);
                }
            });
        }
    }

    /**
     * melnevexMeCode is empty until checkMelnevexMeFree has succeeded.
     */
    private void openShareDialog() {
        ShareDialogHelper shareDialogHelper = new ShareDialogHelper(getActivity());
        shareDialogHelper.open(getActivity().getResources().getString(ResourceIds.StringIds.melnevex_me_link),
            melnevexMeCode, contentType);
    }

    /**
     * Logged-out users get a toast and the login dialog; logged-in users see the purchase options.
     */
    private void requireLoginThenAct() {
        if (!ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
            Toast.makeText(getActivity(), getActivity().getResources()
                .getString(ResourceIds.StringIds.login_required), Toast.LENGTH_SHORT).show();
            ShopStateHolder.getInstance().getCallback().showLoginDialog(false);
        } else {
            showPurchaseDialog();
        }
    }

    /**
     * Wraps the current item in a BookItem with its mapped content type. A finished purchase is
     * routed to detailCallback.onPurchased, which switches to the owned layout.
     */
    private void showPurchaseDialog() {
        new PurchaseOptionsLauncher(new BookItem(bookInfos.get(0),
            ContentType.getContentTypeFromMagazineIssueType(contentType)),
            getActivity(), spiceManager) {
            @Override
            public void onPurchased() {
                detailCallback.onPurchased();
            }
        }.showPurchaseOptions(getChildFragmentManager());
    }

    /**
     * Does nothing until loadBundleIssues has filled loadedIssues. The list is keyed by head code
     * for magazine types and by author for books. The view is logged to analytics and shown full
     * screen in an IssueListDialog, whose action button opens the issue filter.
     */
    private void showIssueListFragment() {
        if (loadedIssues != null && !loadedIssues.isEmpty() && loadedIssues.get(0) != null) {
            getAnalyticsLogger().logViewIssueList(loadedIssues.get(0).getMagazineName(), loadedIssues.get(0).getIssueCode());
            AnalyticsFragment listFragment = contentType != ContentType.BOOK.getIntValue()
                && contentType != ContentType.DISNEYBOOK.getIntValue() && contentType != ContentType.NOVEL.getIntValue()
                ? new IssueListFragment(loadedIssues, contentType, loadedIssues.get(0).getHeadCode(), magazineResult)
                : new IssueListFragment(loadedIssues, contentType, loadedIssues.get(0).getAuthor(), magazineResult);
            String title = FragmentTabs.instance.getResources().getString(ResourceIds.StringIds.issues_tab_title);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(4097);
            final AnalyticsFragment contentFragment = listFragment;
            final FragmentHostDialog hostDialog = new IssueListDialog(contentFragment);
            hostDialog.setTitle(title);
            hostDialog.setActionButtonVisible(true);
            hostDialog.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new IssueFilterDialog().show(hostDialog.getChildFragmentManager(), "");
                }
            });
            hostDialog.show(transaction, "");
        }
    }

    // A named class: the support library refuses anonymous fragments
    public static class IssueListDialog extends FragmentHostDialog {
        private final AnalyticsFragment contentFragment;

        /**
         * Keeps the given fragment and hands it back as the dialog's content.
         */
        public IssueListDialog(AnalyticsFragment contentFragment) {
            super(ResourceIds.StyleIds.full_screen_dialog, true);
            this.contentFragment = contentFragment;
        }

        @Override
        protected AnalyticsFragment createContentFragment() {
            return contentFragment;
        }

        @Override
        protected void trackScreen() {
        }

        @Override
        protected String getScreenName() {
            return "";
        }

        @Override
        public void update(Observable observable, Object data) {
        }
    }

    /**
     * wishlistAction is set before the call so the shared wishlistCallback knows this was an add;
     * the other three methods follow the same pattern.
     */
    public void addWishlist(String code) {
        wishlistAction = STATE_THIRD;
        ApiFactory.getInstance().getUserApi().addBookToWishlist(getActivity(), wishlistCallback, code);
    }

    public void removeWishlist(String code) {
        wishlistAction = STATE_FOURTH;
        ApiFactory.getInstance().getUserApi().removeBookFromWishlist(getActivity(), wishlistCallback, code);
    }

    public void addWishlistMagazine(String code) {
        wishlistAction = STATE_THIRD;
        ApiFactory.getInstance().getUserApi().addMagazineToWishlist(getActivity(), wishlistCallback, code);
    }

    public void removeWishlistMagazine(String code) {
        wishlistAction = STATE_FOURTH;
        ApiFactory.getInstance().getUserApi().removeMagazineFromWishlist(getActivity(), wishlistCallback, code);
    }

    /**
     * Dispatches by action id to followItem, unfollowItem, unfavoriteItem or favoriteItem, passing
     * the signed-in profile's user id; any other id is ignored.
     */
    private void handleFollowClick(int actionId, View view, String userId, String itemId, int position) {
        final int followChannelUserId = ServiceLocator.getInstance().getSessionManager().getAccount().getProfile().getUserId();
        if (actionId == STATE_BOOK) {
            followItem(position, view, actionId, userId, itemId, true, followChannelUserId);
        } else if (actionId == STATE_NEWSPAPER) {
            unfollowItem(position, view, actionId, userId, itemId, true, followChannelUserId);
        } else if (actionId == STATE_FOURTH) {
            unfavoriteItem(position, view, actionId, userId, itemId, true, followChannelUserId);
        } else if (actionId == STATE_THIRD) {
            favoriteItem(position, view, actionId, userId, itemId, true, followChannelUserId);
        }
    }

    /**
     * Counterpart that dispatches to likeItem, unlikeItem, dismissItem or reportItem.
     */
    private void handleUnfollowClick(int actionId, View view, String userId, String itemId, int position) {
        final int followChannelUserId = ServiceLocator.getInstance().getSessionManager().getAccount().getProfile().getUserId();
        if (actionId == STATE_BOOK) {
            likeItem(position, view, actionId, userId, itemId, false, followChannelUserId);
        } else if (actionId == STATE_NEWSPAPER) {
            unlikeItem(position, view, actionId, userId, itemId, false, followChannelUserId);
        } else if (actionId == STATE_FOURTH) {
            dismissItem(position, view, actionId, userId, itemId, false, followChannelUserId);
        } else if (actionId == STATE_THIRD) {
            reportItem(position, view, actionId, userId, itemId, false, followChannelUserId);
        }
    }

    /**
     * The eight request helpers differ only in the user-API call. Each sends the handler's method
     * argument as its first id, together with the profile user id, and passes the answer to
     * handleFollowResult with its original arguments.
     */
    private void followItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                            final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().followItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    private void unfollowItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                              final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().unfollowItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    private void favoriteItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                              final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().favoriteItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    private void unfavoriteItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                                final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().unfavoriteItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    private void likeItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                          final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().likeItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    private void unlikeItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                            final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().unlikeItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    private void reportItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                            final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().reportItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    private void dismissItem(final int position, final View view, final int actionId, final String userId, final String itemId, final boolean doFollow,
                             final int followChannelUserId) {
        ApiFactory.getInstance().getUserApi().dismissItem(getActivity(), new AccountInfoLoader.AccountInfoCallback<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                handleFollowResult(result, position, view, actionId, userId, itemId, doFollow);
            }
        }, userId, followChannelUserId);
    }

    /**
     * On success the view is updated through updateFollowStatus when doFollow is true, or
     * setFollowStatus when false; FollowManager then records the change. On failure a toast
     * appears only if the result carries a message.
     */
    private void handleFollowResult(Result<UserFollowInfo> result, int position, View view, int actionId, String userId, String itemId, boolean doFollow) {
        if (result.isSuccess()) {
            if (doFollow) {
                detailView.updateFollowStatus(position, view, doFollow);
            } else {
                detailView.setFollowStatus(position, view, doFollow);
            }
            FollowManager.getInstance().addFollow(actionId, contentType, userId, itemId, doFollow);
            FollowManager.getInstance().trackFollowOpened();
        } else if (result.getMessage() != null) {
            ToastHelper.show(getActivity(), result.getMessage(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The audio type goes to playAudio with the path and caption; every other type goes to
     * ShopLinkHandler.openLink.
     */
    private void openAudioOrLink(int contentTypeID, String strCrossSaleApiUrl, String captionId) {
        if (contentTypeID != ContentType.AUDIO.getIntValue()) {
            ShopLinkHandler.openLink(strCrossSaleApiUrl, null, 0,
                getActivity(), spiceManager, contentTypeID, false);
        } else {
            playAudio(strCrossSaleApiUrl, captionId);
        }
    }

    public void playAudio(String url, String title) {
        ShopLinkHandler oLinkHandler = new ShopLinkHandler(getActivity(), spiceManager);
        oLinkHandler.openAudioWidgetById(url, title);
    }

    /**
     * Opens a back-issues list for the link key with ".sort" appended. Example: key K opens list
     * "K.sort".
     */
    private void openSortPopup(String key, String title) {
        String listKey = key + ".sort";
        BackIssuesFragment fragment = new BackIssuesFragment(contentType, listKey);
        fragment.show(getFragmentManager(), "");
    }

    /**
     * Creates the message dialog once, from onStart; showMessage and dismissMessage depend on it.
     */
    private void ensureMessageDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    /**
     * An empty message falls back to the loading string; nothing is shown while the fragment is
     * detached.
     */
    private void showMessage(String message) {
        if (getActivity() != null) {
            if (message.isEmpty()) {
                loadingDialog.showLoading(false, getActivity().getString(ResourceIds.StringIds.loading));
            } else {
                loadingDialog.showLoading(false, message);
            }
        }
    }

    private void dismissMessage() {
        loadingDialog.hideLoading();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    public void setActionListener(ShowDetailActionListener callback) {
        purchaseState = callback;
    }

    /**
     * Stores the magazine and makes its latest issue the only current item. A caller that wants a
     * different issue must replace bookInfos afterwards, as openItem does.
     */
    private void setMagazineResult(MagazineRequestResult magazineResult) {
        this.magazineResult = magazineResult;
        bookInfos.clear();
        bookInfos.add(((MagazineInfo) magazineResult.getResult().get(0)).getLatestIssueInfo());
    }

    /**
     * Host entry point for magazine-type items. It clears and refills the existing bookInfos list
     * instead of replacing the reference.
     */
    public void setMagazineData(MagazineRequestResult magazineResult, BookInfo bookInfo, List<WidgetInfo> widgetInfos,
                                int position) {
        this.magazineResult = magazineResult;
        bookInfos.clear();
        bookInfos.add(bookInfo);
        this.widgetInfos = widgetInfos;
        widgetPosition = position;
    }

    /**
     * Parses a widget link by the first keyword found, checking "magazine" before "book", and
     * takes the text after "?id=" as the code. Example: ".../magazine/m?id=M7" gives tempUrl
     * "m?id=M7" and loads magazine M7. Magazine links containing category, issue or pricelist load
     * nothing. Book links load the code unless they contain category. Without "?id=", indexOf
     * returns -1, so the code starts at index 3 of tempUrl.
     */
    private void handleDeepLink(String url) {
        if (url.contains("magazine")) {
            int startpoint = url.indexOf("magazine");
            // The +1 skips one character after the keyword before the rest is examined.
            String tempUrl = url.substring("magazine".length() + startpoint + 1);
            if (tempUrl.contains("category")) {
                String categoryCode = tempUrl.substring(tempUrl.indexOf("?id=") + "?id=".length());
            } else if (!tempUrl.contains("issue") && !tempUrl.contains("pricelist")) {
                String code = tempUrl.substring(tempUrl.indexOf("?id=") + "?id=".length());
                loadMagazineByCode(code);
            } else {
                String code = tempUrl.substring(tempUrl.indexOf("?id=") + "?id=".length());
            }
        } else if (url.contains("book")) {
            int startpoint = url.indexOf("book");
            String tempUrl = url.substring(startpoint + "book".length() + 1);
            String code = tempUrl.substring(tempUrl.indexOf("?id=") + "?id=".length());
            if (tempUrl.contains("category")) {
                String categoryCode = tempUrl.substring(tempUrl.indexOf("?id=") + "?id=".length());
            } else if (!tempUrl.contains("issue") && !tempUrl.contains("pricelist")) {
                loadBookByCode(code);
            } else {
                loadBookByCode(code);
            }
        }
    }

    private void loadMagazineByCode(String code) {
        setItemCode(code);
        loadMagazineIssue(code);
    }

    /**
     * An empty result, or a magazine without a latest issue, goes to handleLoadFailure. Otherwise
     * the latest issue becomes current and the screen does a full reload.
     */
    private void loadMagazineIssue(String code) {
        requestMagazineInfo(code, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<MagazineRequestResult>() {
            @Override
            public void onResult(MagazineRequestResult magazineRequestResult) {
                if (magazineRequestResult.getResult().size() == 0) {
                    handleLoadFailure();
                    return;
                }
                MagazineInfo oMagazineInfo = (MagazineInfo) magazineRequestResult.getResult().get(0);
                if (oMagazineInfo.getLatestIssueInfo() == null) {
                    handleLoadFailure();
                    return;
                }
                setMagazineResult(magazineRequestResult);
                refreshAfterLoad();
            }
        });
    }

    /**
     * Cached magazine lookup that hands a success to the given action. On failure the action is
     * never called, so callers get no signal.
     */
    private void requestMagazineInfo(String magazineCode, final com.arasthel.asyncjob.AsyncJob.AsyncResultAction<MagazineRequestResult> listener) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(magazineCode);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + magazineCode, AppConfig.CacheDuration
            .DEFAULT, new RequestListener<MagazineRequestResult>() {
            @Override
            public void onRequestSuccess(MagazineRequestResult magazineRequestResult) {
                listener.onResult(magazineRequestResult);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Requests ratings for the current itemCode and passes them to setRatingInfo; a failure is
     * only logged.
     */
    private void loadItemRating() {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestItemRating(contentType, itemCode);
        spiceManager.execute(request, new RequestListener<ItemRatingRequestResult>() {
            @Override
            public void onRequestSuccess(ItemRatingRequestResult ratingRequestResult) {
                Log.d("servicerating", "2");
                setRatingInfo(ratingRequestResult.getResult());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.d("servicerating", "1");
            }
        });
    }

    private void loadBookByCode(String issueCode) {
        setItemCode(issueCode);
        loadBookInfos(issueCode);
    }

    /**
     * When the response list is non-empty, it becomes bookInfos itself and the screen reloads; an
     * empty list goes to handleLoadFailure.
     */
    private void loadBookInfos(String issueCode) {
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBookInfos(issueCode);
        spiceManager.execute(request, "key_v3_melnevex_page_detial" + issueCode, AppConfig.CacheDuration
            .DEFAULT, new RequestListener<BookRequestResult>() {
            @Override
            public void onRequestSuccess(BookRequestResult requestResult) {
                if (requestResult.getResult().size() == 0) {
                    handleLoadFailure();
                    return;
                }
                setBookInfos(requestResult.getResult());
                refreshAfterLoad();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Full reload for an item opened from a link. isDataLoaded false makes the populate methods
     * restart the issue, rating and wish requests, and the issue lists are cleared first. After
     * the redraw, library status is sent in magazine or book mode.
     */
    private void refreshAfterLoad() {
        isDataLoaded = false;
        detailView.showCartPanel();
        detailView.hideReviewList();
        clearLists();
        refreshDetailView();
        if ((contentType == ContentType.MAGAZINE.getIntValue()) || (contentType == ContentType.NEWSPAPER.getIntValue())) {
            requestLibraryStatus(STATE_THIRD);
        } else if ((contentType == ContentType.BOOK.getIntValue()) || (contentType == ContentType.DISNEYBOOK.getIntValue()) || (contentType == ContentType.NOVEL.getIntValue())) {
            requestLibraryStatus(STATE_BOOK);
        }
    }

    /**
     * Starts with every action button hidden and shows those that fit the type, login and
     * ownership. An owned item gets the owned tabs and stops there. A non-owned item loads its
     * parent bundle if it has one, requests wish status and shows the sample action when a sample
     * exists. Logged-out users skip the library check.
     */
    private void setupPurchaseButtons() {
        String strCode = bookInfos.get(0).getCode();
        detailView.hideActionButtons();
        switch (contentType) {
            case STATE_MAGAZINE:
            case STATE_NEWSPAPER:
                detailView.showNoteButton();
                if (ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                    LibraryManager libraryManager = LibraryManager.getInstance();
                    // Ownership comes from LibraryManager for the signed-in profile. The local
                    // variable shadows the field, so the field is set explicitly below.
                    boolean isPurchased = libraryManager.isInLibrary(getActivity(), contentType, strCode, ServiceLocator
                        .getInstance().getSessionManager().getAccount().getProfile().getUserId());
                    if (isPurchased) {
                        this.isPurchased = true;
                        detailView.showFourthTab();
                        detailView.hideFirstTab();
                        detailView.hideSecondTab();
                        break;
                    }
                    this.isPurchased = false;
                    if ((bookInfos.get(0).getParentCode() != null) && !bookInfos
                        .get(0).getParentCode().isEmpty()) {
                        loadParentIssue(bookInfos.get(0).getParentCode());
                    }
                    loadUserWishStatus(bookInfos.get(0).getCode());
                    if (bookInfos.get(0).getIsGetSample()) {
                        detailView.showThirdTab();
                    }
                    break;
                }
                if (bookInfos.get(0).getIsGetSample()) {
                    detailView.showThirdTab();
                }
                break;
            case STATE_BOOK:
            case 0x5:
            case 0x6:
                if (ServiceLocator.getInstance().getSessionManager().isLoggedIn()) {
                    /////////// check user has book.
                    LibraryManager libraryManager = LibraryManager.getInstance();
                    boolean isPurchased = libraryManager.isInLibrary(getActivity(), contentType, strCode,
                        ServiceLocator.getInstance().getSessionManager().getAccount().getProfile().getUserId());
                    if (isPurchased) {
                        this.isPurchased = true;
                        detailView.showFourthTab();
                        detailView.hideFirstTab();
                        detailView.hideSecondTab();
                        break;
                    }
                    this.isPurchased = false;
                    if ((bookInfos.get(0).getParentCode() != null) && !bookInfos
                        .get(0).getParentCode().isEmpty()) {
                        loadParentIssue(bookInfos.get(0).getParentCode());
                    }
                    // For the note button, test users are checked against the all-method price
                    // list and other users against the configured-method list.
                    if (ServiceLocator.getInstance().getSessionManager().getAccount().isTestUser()) {
                        if (!allPriceList.isEmpty()) {
                            detailView.showNoteButton();
                        }
                    } else if (!priceList.isEmpty()) {
                        detailView.showNoteButton();
                    }

                    loadUserWishStatus(bookInfos.get(0).getCode());
                    if (bookInfos.get(0).getIsGetSample() && !bookInfos
                        .get(0).isEpubFormat()) {
                        detailView.showBuyButton();
                    }
                    break;
                }
                detailView.showNoteButton();
                if (bookInfos.get(0).getIsGetSample() && !bookInfos
                    .get(0).isEpubFormat()) {
                    detailView.showBuyButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the parent record with the request that matches the type and stores it in
     * parentBookInfo for onShowParentBundle, then shows the bundled note. Empty results and
     * failures change nothing.
     */
    private void loadParentIssue(String code) {
        if ((contentType == ContentType.BOOK.getIntValue()) || (contentType == ContentType
            .DISNEYBOOK.getIntValue()) || (contentType == ContentType.NOVEL.getIntValue())) {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext
                .getInstance().requestBookInfos(code);
            spiceManager.execute(request, "key_v3_melnevex_page_detial" + code, AppConfig.CacheDuration
                .DEFAULT, new RequestListener<BookRequestResult>() {
                @Override
                public void onRequestSuccess(BookRequestResult requestResult) {
                    if (!requestResult.getResult().isEmpty()) {
                        parentBookInfo = (BookInfo) requestResult.getResult().get(0);
                        showBundledNote(parentBookInfo);
                    }
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                }
            });
        } else {
            com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request2 = ObServiceContext
                .getInstance().requestMagazineIssueInfo(code);
            spiceManager.execute(request2, "key_v3_melnevex_page_detial" + code, AppConfig.CacheDuration
                .DEFAULT, new RequestListener<MagazineIssueRequestResult>() {
                @Override
                public void onRequestSuccess(MagazineIssueRequestResult requestResult) {
                    if (!requestResult.getResult().isEmpty()) {
                        parentBookInfo = (BookInfo) requestResult.getResult().get(0);
                        showBundledNote(parentBookInfo);
                    }
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                }
            });
        }

    }

    /**
     * Wraps "Bundled " plus the issue name in a colored font tag, parses it with Html.fromHtml,
     * and sets the result as styled text. A null or empty name shows nothing.
     */
    private void showBundledNote(BookInfo info) {
        String title = info.getIssueName();
        if ((info != null) && (title != null) && !title.isEmpty()) {
            String message = "Bundled " + title;
            Spanned highlightedMessage = Html.fromHtml(": <font color='-13330213'>" + message + "</font>");
            detailView.setSynopsis(highlightedMessage);
        }
    }

    /**
     * Magazine types are reviewed by head code and book types by issue code, together with the
     * member id. On success the review list is cleared, reviewPending is set and the rating
     * reloads, so setRatingInfo shows the success toast.
     */
    private void submitReview(String title, String body, int rating) {
        String contentId = contentType != ContentType.BOOK.getIntValue() && contentType !=
            ContentType.DISNEYBOOK.getIntValue() && contentType != ContentType.NOVEL
            .getIntValue() ? bookInfos.get(0).getHeadCode() : bookInfos.get(0).getCode();
        String userId = ServiceLocator.getInstance().getSessionManager().getAccount().getUser().getMemberId();
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
            .requestObSubmitReview(contentType, contentId, userId, title, rating, body);
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(final Object result) {
                onReviewSubmitted();
                reviewPending = true;
                loadItemRating();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    /**
     * Posts a chat entry on the current code with an empty quote id; on success it reloads the
     * first page of five entries.
     */
    private void submitChat(String body) {
        final String contentId = bookInfos.get(0).getCode();
        String userId = ServiceLocator.getInstance().getSessionManager().getAccount().getUser().getMemberId();
        String qouteId = "";
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance()
            .requestObSubmitChat(contentType, contentId, userId, body, qouteId);
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(final Object result) {
                loadItemChat(0, 5, false);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }
        });
    }

    private void onReviewSubmitted() {
        detailView.clearReviewList();
    }

    /**
     * Maps format codes 1, 3 and 4 to display names and skips any other code; an empty list means
     * PDF. The names are joined with " , ", then trim and chop remove the trailing space and
     * comma. Example: [1, 3] gives "A , B , ", trimmed to "A , B ," and chopped to "A , B ", where
     * A and B stand for the names. If no code is known, the result is empty.
     */
    private String formatSupportedFormats(List<Integer> formatList) {
        String jointFormats = "";
        if (formatList.isEmpty()) {
            jointFormats = ActiveFormat.PDF.getDisplayName();
        } else {
            List<String> formats = new ArrayList<String>();
            for (Integer format : formatList) {
                if (format == 1) {
                    formats.add(ActiveFormat.PDF.getDisplayName());
                } else if (format == 3) {
                    formats.add(ActiveFormat.Epub.getDisplayName());
                } else if (format == 4) {
                    formats.add(ActiveFormat.GREELANE.getDisplayName());
                }
            }
            String temp = "";
            for (String format : formats) {
                temp = temp.concat(format).concat(" , ");
            }
            jointFormats = StringUtils.chop(temp.trim());
        }
        return jointFormats;
    }

    /**
     * Divides the size by one million and formats it with two decimals. Example: 2,500,000 gives
     * "2.50".
     */
    private String formatFileSize(double size) {
        DecimalFormat formatter = new DecimalFormat("0.00");
        return formatter.format(size / 1E06);
    }

    /**
     * Percentage of originalPrice that is saved, rounded by Math.round. Example: 129 and 99 give
     * 23.26, so 23. With originalPrice 0 the float division yields infinity or NaN, which
     * Math.round turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
     */
    private int calcSavingPercent(float originalPrice, float salePrice) {
        float percent = ((originalPrice - salePrice) * 100.0f) / originalPrice;
        return Math.round(percent);
    }

}
