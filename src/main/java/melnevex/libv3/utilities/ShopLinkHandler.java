/*
 * Routes in-app links and shop item requests to the matching screen or callback, fetching detail
 * data through a RoboSpice SpiceManager before showing it. handleLink is the central entry point.
 * It matches the lowercased link against scheme-relative prefixes in a fixed priority order. It
 * then either opens a browser, a shop load or a widget itself, or forwards the trailing path to
 * the static LinkActionCallback. Shop loads set the content type, item code and data on the given
 * EbookDetailFragment and show it inside a DetailDialog. The static openLink methods build a fresh
 * handler per link, optionally behind a login-gated confirmation, and set the sort type and
 * widgets before handleLink so the asynchronous results can read them.
 */
package melnevex.libv3.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.util.List;
import java.util.Observable;

import melnevex.lib.config.AppConfig;
import melnevex.lib.analytic.AnalyticEvent;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.analytic.AnalyticsNotifier;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.preferences.LibrarySyncHelper;
import melnevex.lib.task.ApiCall;
import melnevex.lib.task.ApiCallback;
import melnevex.lib.task.ApiFactory;
import melnevex.lib.task.Result;
import melnevex.lib.ookbeeme.service.audiobook.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audiobook.BookDetailResponse;
import melnevex.lib.ui.common.BaseFragment;
import melnevex.lib.ui.dialog.ConfirmDialogs;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.callback.LinkActionCallback;
import melnevex.libv3.service.shop.BookInfo;
import melnevex.libv3.service.shop.BookRequestResult;
import melnevex.libv3.service.shop.MagazineIssueRequestResult;
import melnevex.libv3.service.shop.MagazineRequestResult;
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.audio.detail.AudioDetailDialog;
import melnevex.libv3.ui.audiodetail.ResultDialog;
import melnevex.libv3.ui.browse.widget.WidgetDialog;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialogs.LoadingDialog;
import melnevex.libv3.ui.base.fragments.ShopStateHolder;
import melnevex.libv3.ui.category.BackIssuesFragment;
import melnevex.libv3.ui.search.SearchFragment;
import melnevex.libv3.ui.topseller.EbookDetailFragment;
import melnevex.libv3.ui.topseller.ShowDetailActionListener;

public class ShopLinkHandler {
	/**
	 * Static, so one callback is shared by every handler instance; setListener and the
	 * four-argument constructor both replace it for all of them, and each forwarding method checks
	 * it for null before use.
	 */
	private static LinkActionCallback sListener;
	private FragmentActivity activity;
	/**
	 * Title used as the detail dialog header and as the result dialog source tag; handleLink turns
	 * null into an empty string, and several loaders fall back to data from the response when it
	 * is empty.
	 */
	private String sourceTag;
	/**
	 * ContentType int value, set by setSortType and overwritten by openShopItem, then read by
	 * showSortDialog when it builds the back-issues dialog.
	 */
	private int contentType;
	/**
	 * List and position passed through to the detail fragment's setMagazineData and setBookData;
	 * null until setWidgets is called.
	 */
	private List<WidgetInfo> widgets = null;
	private int widgetPosition = 0;
	private com.octo.android.robospice.SpiceManager spiceManager;
	private AudioDetailDialog issueDialog;
	private LoadingDialog loadingDialog;
	/**
	 * Issue returned first by openMagazineIssue; when set, requestMagazineDetail shows this issue
	 * instead of the magazine's latest one.
	 */
	private BookInfo selectedBook;
	/**
	 * Detail fragment filled by the magazine and book loaders; the shop paths dereference it, so
	 * they need one of the constructors that take it.
	 */
	private EbookDetailFragment topSellerView;
	/**
	 * Built by setSortType and attached to the detail fragment in showWidgetFragment; null if
	 * setSortType was never called.
	 */
	private ShowDetailActionListener sortOptions;
	
	/**
	 * Replaces the callback shared by every handler, including ones already created.
	 */
	public static void setListener(LinkActionCallback listener){
		sListener = listener;
	}
	
	/**
	 * Each constructor ends with initLoading, so loadingDialog exists before any showLoading or
	 * hideLoading call.
	 */
	public ShopLinkHandler(FragmentActivity activity, 
			com.octo.android.robospice.SpiceManager spiceManager,
			EbookDetailFragment topSellerView){
		this.activity = activity;
		this.spiceManager = spiceManager;
		this.topSellerView = topSellerView; 
        initLoading();		
	}
	
	/**
	 * Leaves topSellerView null, which suits the audio and widget entry points but not links that
	 * load magazine or book details.
	 */
	public ShopLinkHandler(FragmentActivity activity, 
			com.octo.android.robospice.SpiceManager spiceManager){
		this.activity = activity;
		this.spiceManager = spiceManager;
		initLoading();		
	}
	
	/**
	 * Also sets the static listener, so creating a handler this way redirects callbacks for all
	 * handlers.
	 */
	public ShopLinkHandler(FragmentActivity activity, 
			com.octo.android.robospice.SpiceManager spiceManager,
			EbookDetailFragment topSellerView,
			LinkActionCallback listener){
		this.activity = activity;
		this.spiceManager = spiceManager;
		this.topSellerView = topSellerView;
		sListener = listener;
        initLoading();		
	}
	
	public static final String TYPE_BOOK = "book";
	public static final String TYPE_MAGAZINE = "magazine";
	public static final String TYPE_NEWSPAPER = "newspaper";
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_DISNEY = "disney";
	public static final String TYPE_NOVEL = "novel";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_FEATURE = "feature";
	public static final String TYPE_TOP_CHARTS = "topcharts";
	public static final String TYPE_NEW_RELEASES = "newreleases";
	public static final String TYPE_FOLLOW = "follow";
	public static final String TYPE_FOLLOW_LIST = "followlist";
	public static final String TYPE_BROWSE = "browse";
	public static final String TYPE_WISHLIST = "wishlist";
	public static final String TYPE_CATEGORIES = "categories";
	public static final String TYPE_CATEGORY = "category";
	/**
	 * The two redeemType keys that handleLink passes to openPromotionCode to choose between
	 * sharing and redeeming.
	 */
	public static final String PROMOTION_SHARE_BEFORE_GET_BOOK = "promotion_share_before_get_book";
	public static final String PROMOTION_GET_BOOK = "promotion_get_book";
	/**
	 * Matched anywhere in the lowercased link; openPromotionCode treats the text after it as the
	 * redeem code.
	 */
	public static final String DEEP_LINK_REDEEM_PATH = "://u/r/";
	/**
	 * When present, handleLink hands the original-case link to the shop payment callback with code
	 * 1.
	 */
	public static final String ON_PURCHASE_FINISH_PATH = "://on_purchase/finish";

	/**
	 * Builds the detail request before any prompt so both branches share it. A logged-in user
	 * opening mature content is asked first, and the load runs only after confirming. In every
	 * other case the load starts at once. Success hides loading and shows a ResultDialog with the
	 * response; failure only hides loading.
	 */
	public void openItem(AudioBookInfo audioItem, String messageTitle) {
		sourceTag = messageTitle;

		final FragmentActivity activity = this.activity;
		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidgetDetail(audioItem.getAudioPath());

		if (LibrarySyncHelper.isLoggedIn(activity) && audioItem.isMatureContent()) {
			Resources resources = activity.getResources();
			ConfirmDialogs.show(activity, true, resources.getString(ResourceIds.StringIds.confirmTitle), resources.getString(ResourceIds.StringIds.confirmMessage),
				resources.getString(ResourceIds.StringIds.confirmPositive), resources.getString(ResourceIds.StringIds.confirmNegative),
					new ConfirmDialogs.ConfirmCallback() {
						@Override
						public void onConfirm(boolean notShowAgain) {
							// notShowAgain comes from the dialog's checkbox; either button honours
							// it by turning the prompt setting off.
							if (notShowAgain) {
								disablePrompt(activity);
							}
							showLoading();
							spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener() {
								@Override
								public void onRequestSuccess(final Object o) {
									onDetailLoaded((BookDetailResponse) o);
								}

								@Override
								public void onRequestFailure(final com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
									hideLoading();
								}

								public void onDetailLoaded(final BookDetailResponse book) {
									hideLoading();
									showResultDialog(book);
								}
							});
						}
					},
					new ConfirmDialogs.NegativeCallback() {
						// Declining loads nothing; it marks login as required and records a
						// LOGIN_CONFIRMED analytics event.
						@Override
						public void onNegative(boolean notShowAgain) {
							if (notShowAgain) {
								disablePrompt(activity);
							}
							LibrarySyncHelper.setLoginRequired(activity, true);
							AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.LOGIN_CONFIRMED, null));
						}
					});
		} else {
			showLoading();
			spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener() {
				@Override
				public void onRequestSuccess(final Object o) {
					onDetailLoaded((BookDetailResponse) o);
				}

				@Override
				public void onRequestFailure(final com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
					hideLoading();
				}

				public void onDetailLoaded(final BookDetailResponse book){
					hideLoading();
					showResultDialog(book);
				}
			});
		}
	}

	/**
	 * Unlike openItem, this loads first and asks afterwards, because the mature flag is read from
	 * the response. Loading is hidden, then a logged-in user sees the confirmation for mature
	 * content, and other cases go straight to the result dialog.
	 */
	public void openAudioWidgetById(String audioId, String sourceTag) {
		this.sourceTag = sourceTag;
		showLoading();
		
		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidgetDetail(audioId);
        spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener() {
            @Override
            public void onRequestSuccess(final Object o) {
            	onDetailLoaded((BookDetailResponse) o);
            }

            @Override
            public void onRequestFailure(final com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
            	hideLoading();
            } 
            
            public void onDetailLoaded(final BookDetailResponse book) {
            	hideLoading();

				// Captured as a final local so the dialog callbacks below can pass it to
				// disablePrompt and setLoginRequired.
				final FragmentActivity activity = ShopLinkHandler.this.activity;
				if (LibrarySyncHelper.isLoggedIn(activity) && book.getData().isMatureContent()) {
					Resources resources = activity.getResources();
					ConfirmDialogs.show(activity, true, resources.getString(ResourceIds.StringIds.confirmTitle), resources.getString(ResourceIds.StringIds.confirmMessage),
						resources.getString(ResourceIds.StringIds.confirmPositive), resources.getString(ResourceIds.StringIds.confirmNegative),
							new ConfirmDialogs.ConfirmCallback() {
								@Override
								public void onConfirm(boolean notShowAgain) {
									if (notShowAgain) {
										disablePrompt(activity);
									}
									showResultDialog(book);
								}
							},
							new ConfirmDialogs.NegativeCallback() {
								@Override
								public void onNegative(boolean notShowAgain) {
									if (notShowAgain) {
										disablePrompt(activity);
									}
									LibrarySyncHelper.setLoginRequired(activity, true);
									AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.LOGIN_CONFIRMED, null));
								}
							});
				} else {
					showResultDialog(book);
				}
            }
        });
	}

	/**
	 * Fills a null or empty sourceTag with the book's language before creating the dialog, and the
	 * value stays on the handler for later calls.
	 */
	protected void showResultDialog(final BookDetailResponse book) {
		if (sourceTag == null || sourceTag.isEmpty()) {
			sourceTag = book.getData().getLanguage();
		}
		ResultDialog resultDialog = new ResultDialog(sourceTag, true, book);
		resultDialog.show(activity.getSupportFragmentManager(), "");
	}

	/**
	 * Stores the widget title as the source tag, then loads the widget by its id.
	 */
	public void openWidgetFromLink(String audioWidgetId, String widgetTitle) {
		sourceTag = widgetTitle;
		loadAudioWidget(audioWidgetId);
	}

	/**
	 * Shows loading and requests the audio widget; success hides loading and shows a WidgetDialog
	 * built from the result and the id, and failure only hides loading.
	 */
	private void loadAudioWidget(final String audioWidgetId) {
		showLoading();
		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestAudioWidget(audioWidgetId);
		spiceManager.execute(request, new com.octo.android.robospice.request.listener.RequestListener() {
			@Override
			public void onRequestSuccess(final Object o) {
				onWidgetLoaded((ObAudioWidgetCoreRequestResult) o);
			}

			@Override
			public void onRequestFailure(final com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
				hideLoading();
			}

			public void onWidgetLoaded(final ObAudioWidgetCoreRequestResult result) {
				hideLoading();
				WidgetDialog resultDialog = new WidgetDialog(result, audioWidgetId);

				// The response title is kept only when the caller supplied no title.
				if (sourceTag == null || sourceTag.isEmpty()) {
					sourceTag = result.getResult().getTitle();
				}

                resultDialog.show(activity.getSupportFragmentManager(), "");
			}
		});
	}

	/**
	 * Stores the content type used for back-issue dialogs and builds the action listener that
	 * showWidgetFragment later attaches.
	 */
	public void setSortType(int contentType){
		this.contentType = contentType;
		sortOptions = new ShowDetailActionListener().withSortType(contentType);
	}
	
	/**
	 * Must be called before the detail loads finish, because their callbacks read these fields
	 * when filling the detail fragment.
	 */
	public void setWidgets(List<WidgetInfo> widgets, int position){
		this.widgets = widgets;
		this.widgetPosition = position;
	}
	
	/**
	 * Shows the loading dialog up front; each branch below either hides it at once or leaves it to
	 * the load it starts.
	 */
	public boolean handleLink(String url, String messageTitle){
		showLoading();
		try {
			// A null or empty link is rejected before any hook runs, returning false with loading
			// hidden.
			if(url==null||url.isEmpty()){
				hideLoading();
				return false;
			}
		} catch (Exception e) {
		}
		// Hook for subclasses, called for every non-empty link before routing.
		onPromotionHandled();
		
		sourceTag = messageTitle;
		
		if(sourceTag==null){
			sourceTag="";
		}
		
		// The scheme is the text before the first "://", lowercased, and a link without that
		// separator returns false. Every prefix below is built from this scheme, so links route
		// the same way whatever their scheme.
		int slashIndex = url.indexOf("://");
		if(slashIndex<0){
			hideLoading();
			return false;
		}
		String scheme = url.substring(0, slashIndex).toLowerCase();
		
		String lowerUrl = url.toLowerCase();
		
		String http = scheme+"://";
		final String shop = scheme+"://shop/";
		final String library = scheme+"://library/";
		final String message = scheme+"://message/";
		final String promotion = scheme+"://promotion";
		final String topcharts = scheme+"://topcharts/";
		final String followlist = scheme+"://followlist/";
		final String wishlist = scheme+"://wishlist/";
		final String categories = scheme+"://categories/";
		final String browse = scheme+"://browse/";
		
		final String type_book = scheme+"://book/";
		final String type_magazine = scheme+"://magazine/";
		final String type_news = scheme+"://news/";
		final String type_audio = scheme+"://audio/";
		final String type_disney = scheme+"://disney/";
		final String type_video = scheme+"://video/";
		final String type_novel = scheme+"://novel/";
		final String type_libraryall = scheme+"://libraryall/";
		final String type_libraryreading = scheme+"://libraryreading/";
		
		// Set by the branches handled directly here (web, shop, library, widget, www and http
		// links). The path-based group below leaves it false, so loading is hidden at the end and
		// false is returned even when a callback ran.
		boolean quickAction = false;
		
		if(lowerUrl.contains("web:")){
			hideLoading();
			quickAction = true;
		}else if(lowerUrl.contains(shop)){
			openShopItem(url);
			quickAction = true;
		}else if(lowerUrl.contains(library)){
			hideLoading();
			quickAction = true;
		}else if(lowerUrl.contains("widget")){
			openWidget(url);
			quickAction = true;
		}else if(lowerUrl.contains("www.")){
			hideLoading();
			if(!lowerUrl.contains("http")){
				url = "http://"+url.substring(http.length(), url.length());
			}
			final Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			quickAction = true;
		}else if (lowerUrl.startsWith("http")) {
            if (lowerUrl.startsWith("http") && lowerUrl.contains("play") && lowerUrl.contains("app") && lowerUrl.contains("store")) {
                hideLoading();
                openPlayStoreApp(url);
                quickAction = true;
            } else {
                hideLoading();
                final Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                quickAction = true;
            }
        } else {
			if(lowerUrl.contains(message)){
				openMessage(lowerUrl);
			}else if(lowerUrl.contains(promotion)){
				openPromotion(lowerUrl);
			}else if(lowerUrl.contains(topcharts)){
				openTopCharts(lowerUrl);
			}else if(lowerUrl.contains(followlist)){
				openFollowList(lowerUrl);
			}else if(lowerUrl.contains(wishlist)){
				openWishlist(lowerUrl);
			}else if(lowerUrl.contains(categories)){
				openCategories(lowerUrl);
			}else if(lowerUrl.contains(browse)){
				openBrowse(lowerUrl);
			}else if(lowerUrl.contains(type_book)){
				openBook(lowerUrl);
			}else if(lowerUrl.contains(type_magazine)){
				openMagazine(lowerUrl);
			}else if(lowerUrl.contains(type_news)){
				openNews(lowerUrl);
			}else if(lowerUrl.contains(type_audio)){
				openAudio(lowerUrl);
			}else if(lowerUrl.contains(type_disney)){
				openDisney(lowerUrl);
			}else if(lowerUrl.contains(type_novel)){
				openNovel(lowerUrl);
			}else if(lowerUrl.contains(type_video)){
				openVideo(lowerUrl);
			}else if(lowerUrl.contains(type_libraryall)){
				openLibraryAll(lowerUrl);
			}else if(lowerUrl.contains(type_libraryreading)){
				openLibraryReading(lowerUrl);
			}else if(lowerUrl.contains("://u/s/") || lowerUrl.contains("://u/sp/")){
				//shared link before get book
				openPromotionCode(url, PROMOTION_SHARE_BEFORE_GET_BOOK);
			}else if(lowerUrl.contains(DEEP_LINK_REDEEM_PATH)){
				//share link deep link redeem promotion code
				openPromotionCode(url, PROMOTION_GET_BOOK);
			}else if(lowerUrl.startsWith("http") && lowerUrl.contains("play") && lowerUrl.contains("app") && lowerUrl.contains("store")){
				hideLoading();
				openPlayStoreApp(url);
				return true;
			}else if(lowerUrl.contains(ON_PURCHASE_FINISH_PATH)) {
				// Passes the original-case link to the payment callback with code 1; loading is
				// then hidden by the check below.
				ShopStateHolder.getInstance().getCallback().handlePaymentCallback(1, url);
			}
	    }
		if(!quickAction){
			hideLoading();
		}
		
		return quickAction;
	}

    private void openLibraryAll(String url){
        int start = url.indexOf("libraryall/");
        url = url.substring(start+"libraryall/".length()+0);
        if(sListener!=null){
            sListener.onLibraryAll(url);
        }
    }

    private void openLibraryReading(String url){
        int start = url.indexOf("libraryreading");
        url = url.substring(start+"libraryreading".length()+0);
        if(sListener!=null){
            sListener.onLibraryReading(url);
        }
    }

    /**
     * The first "audio/" in the lowercased link marks where the forwarded id starts; nothing is
     * sent when no listener is set, as in the other forwarders.
     */
    private void openAudio(String url){
        int start = url.indexOf("audio/");
        url = url.substring(start+"audio/".length()+0);
        if(sListener!=null){
            sListener.onAudio(url);
        }
    }
	
	private void openDisney(String url){
        int start = url.indexOf("disney/");
        url = url.substring(start+"disney/".length()+0);
        if(sListener!=null){
            sListener.onDisney(url);
        }
    }
	
	private void openNovel(String url) {
		int start = url.indexOf("novel/");
        url = url.substring(start+"novel/".length()+0);
        if(sListener!=null){
            sListener.onNovel(url);
        }
	}
	
	private void openVideo(String url){
        int start = url.indexOf("video/");
        url = url.substring(start+"video/".length()+0);
        if(sListener!=null){
            sListener.onVideo(url);
        }
    }
	
	private void openBook(String url){
        int start = url.indexOf("book/");
        url = url.substring(start+"book/".length()+0);
        if(sListener!=null){
            sListener.onBook(url);
        }
    }
	
	private void openMagazine(String url){
        int start = url.indexOf("magazine/");
        url = url.substring(start+"magazine/".length()+0);
        if(sListener!=null){
            sListener.onMagazine(url);
        }
    }
	
	private void openNews(String url){
        int start = url.indexOf("news/");
        url = url.substring(start+"news/".length()+0);
        if(sListener!=null){
            sListener.onNews(url);
        }
    }
	
	/**
	 * Forwards the whole category path; openShopItem also calls onCategories, but with only the
	 * code after "?id=".
	 */
	private void openCategories(String url){
		int start = url.indexOf("categories/");
        url = url.substring(start+"categories/".length()+0);
        if(sListener!=null){
            sListener.onCategories(url);
        }
	}
	
	private void openBrowse(String url){
		int start = url.indexOf("browse/");
        url = url.substring(start+"browse/".length()+0);
        if(sListener!=null){
            sListener.onBrowse(url);
        }
	}
	
	private void openWishlist(String url){
		int start = url.indexOf("wishlist/");
        url = url.substring(start+"wishlist/".length()+0);
        if(sListener!=null){
            sListener.onWishlist(url);
        }
	}
	
	private void openFollowList(String url){
		int start = url.indexOf("followlist/");
        url = url.substring(start+"followlist/".length()+0);
        if(sListener!=null){
            sListener.onFollowList(url);
        }
	}
	
	private void openTopCharts(String url){
		int start = url.indexOf("topcharts/");
        url = url.substring(start+"topcharts/".length()+0);
        if(sListener!=null){
            sListener.onTopCharts(url);
        }
	}
	
	/**
	 * The link is not parsed; the listener is only told that a promotion was opened.
	 */
	private void openPromotion(String url){
		if(sListener!=null){
			sListener.onPromotion();
		}
	}

	/**
	 * A news/ segment is tested first and maps to onMessage(false, id); otherwise inbox/ maps to
	 * onMessage(true, id). A message link with neither segment does nothing.
	 */
	private void openMessage(String url) {
		if (url.contains("news/")) {
			int start = url.indexOf("news/");
			String messageId = url.substring(start + "news/".length() + 0);
			if (sListener != null) {
				sListener.onMessage(false, messageId);
			}
		} else if (url.contains("inbox/")) {
			int start = url.indexOf("inbox/");
			String messageId = url.substring(start + "inbox/".length() + 0);
			if (sListener != null) {
				sListener.onMessage(true, messageId);
			}
		}
	}
	
	/**
	 * Takes the text after the first "id=" as the page id. An id already containing .sort, or a
	 * link containing "list", opens the back-issues dialog; for a list link with id=42 the dialog
	 * gets "42.sort". Other widget links hide loading and call the onWidgetHandled hook.
	 */
	private void openWidget(String url){
		int widgetIndex = url.toLowerCase().indexOf("id=");
		String pageId = url.substring(widgetIndex+"id=".length(),url.length());
		if(pageId.contains(".sort")){
			showSortDialog(pageId);
		}else if(url.contains("list")){
			showSortDialog(pageId+".sort");
		}else{
			if(url.contains("feature")){
			}
			hideLoading();
			onWidgetHandled();
		}
	}
	
	private void parseItemId(String url) {
		if(url.contains("magazine")){
			int start = url.indexOf("magazine");
			String itemPath = url.substring(start+"magazine".length()+1);
			itemPath.substring(itemPath.indexOf("?id=")+"?id=".length());
		}else if(url.contains("book")){
			int start = url.indexOf("book");
			String itemPath = url.substring(start+"book".length()+1);
			itemPath.substring(itemPath.indexOf("?id=")+"?id=".length());
		}
	}
	
	/**
	 * Receives the original-case link. magazine is checked before book/disney and audio, and each
	 * branch records its content type for showSortDialog, then cuts the link after the keyword
	 * plus one separator character. For a link ending in magazine/issue?id=77 the rest is
	 * "issue?id=77", so openMagazineIssue gets "77". Without issue or pricelist, the same code is
	 * treated as a magazine head code.
	 */
	private void openShopItem(String url){
		
		if(url.contains("magazine")){
			contentType = ContentType.MAGAZINE.getIntValue();
			int start = url.indexOf("magazine");
			url = url.substring(start+"magazine".length()+1);
			// Category links hand the code straight to onCategories and hide loading themselves,
			// since no load follows.
			if(url.contains("category")){
				int index = url.indexOf("?id=");
				String categoryCode = url.substring(index+"?id=".length(),url.length());
				hideLoading();
				if(sListener!=null){
					sListener.onCategories(categoryCode);
				}
			}else if(url.contains("issue")||url.contains("pricelist")){
				int index = url.indexOf("?id=");
				String issueCode = url.substring(index+"?id=".length(),url.length());
				openMagazineIssue(issueCode);
			}else{
				int index = url.indexOf("?id=");
				String headCode = url.substring(index+"?id=".length(),url.length());
				openMagazineDetail(headCode);
			}
		}else if(url.contains("book") || url.contains("disney")){
			contentType = ContentType.BOOK.getIntValue();
			int start = url.indexOf("book");
			url = url.substring(start+"book".length()+1);
			int index = url.indexOf("?id=");
			String id = url.substring(index+"?id=".length(),url.length());
			if(url.contains("category")){
				int index2 = url.indexOf("?id=");
				String categoryCode = url.substring(index2+"?id=".length(),url.length());
				hideLoading();
				if(sListener!=null){
					sListener.onCategories(categoryCode);
				}
			}else if(url.contains("issue")||url.contains("pricelist")){
				openBookDetail(id);
			}else{
				openBookDetail(id);
			}
		} else if(url.contains("audio")){
			contentType = ContentType.AUDIO.getIntValue();
			int start = url.indexOf("audio");
			url = url.substring(start+"audio".length()+1);
			
			int index = url.indexOf("?id=");
			String id = url.substring(index+"?id=".length(),url.length());
			
			if(url.contains("category")){
				int index2 = url.indexOf("?id=");
				String categoryCode = url.substring(index2+"?id=".length(),url.length());
				hideLoading();
				if(sListener!=null){
					sListener.onCategories(categoryCode);
				}
			}else if(url.contains("issue")||url.contains("pricelist")){
				openAudioItem(id);
			}else{
				openAudioItem(id);
			}
		}
	}

	/**
	 * The share pattern is a regular expression in which p? makes the p optional, so it splits
	 * both "://u/s/" and "://u/sp/" links. The code is the text after the split, and it must be
	 * present because parts[1] is read.
	 */
	private void openPromotionCode(String url, String redeemType){
		if(redeemType.equals(PROMOTION_SHARE_BEFORE_GET_BOOK)){
			String[] parts = url.split("://u/sp?/");
			String sharedCode = parts[1];
			if(sharedCode != null && sListener != null){
				sListener.onPromotionShare(sharedCode, redeemType);
			}
		} else if (redeemType.equals(PROMOTION_GET_BOOK)){
			// Redeem links pass the code after "://u/r/" to redeemPromotion with an empty name and
			// the "Redeem" type.
			String[] parts = url.split(DEEP_LINK_REDEEM_PATH);
			String redeemCode = parts[1];
			redeemPromotion("", redeemCode, "Redeem");
		}
	}

	/**
	 * Takes the text between the first "=" and the next "&" as the package name: for
	 * ...details?id=pkg.name&hl=en the split gives "pkg.name&hl", which is reduced to "pkg.name".
	 */
	private void openPlayStoreApp(String url) {
		String[] appLinkList = url.split("=");
		String packageName = appLinkList[1].split("&")[0];

		ShareDialogHelper shareDialogHelper = new ShareDialogHelper(activity);
		shareDialogHelper.shareLink(packageName);
	}

	private void openAudioItem(String id) {
		openAudioWidgetById(id, sourceTag);
	}
	
	/**
	 * First step of a two-request chain. The issue lookup yields the issue's head code, and the
	 * issue is stored in selectedBook before the magazine request runs. Loading stays visible
	 * across both requests; it is hidden by the second request, or here when the result list is
	 * empty or the request fails.
	 */
	private void openMagazineIssue(String code){
		topSellerView.setContentType(ContentType.MAGAZINE.getIntValue());
		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineIssueInfo(code);
		// Cached under a key built from a fixed prefix and the code, for the default duration from
		// AppConfig.
		spiceManager.execute(request, "key_v3_melnevex_page_detial"+code, AppConfig.CacheDuration.DEFAULT , new com.octo.android.robospice.request.listener.RequestListener() {
			@Override
			public void onRequestSuccess(final Object o) {
				onIssueLoaded((MagazineIssueRequestResult) o);
			}

			@Override
			public void onRequestFailure(final com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
				hideLoading();
			} 
			
			public void onIssueLoaded(final MagazineIssueRequestResult result){
				if(result.getResult().size()==0){
					hideLoading();
					showError("Can't get info.");
				}else{
					String headCode = result.getResult().get(0).getHeadCode();
					selectedBook = result.getResult().get(0);
					openMagazineDetail(headCode);
				}
			}
		});
	}

	/**
	 * Sets the type and code on the detail fragment before requesting, so the fragment already
	 * holds them when its data arrives.
	 */
	private void openMagazineDetail(String code) {
		topSellerView.setContentType(ContentType.MAGAZINE.getIntValue());
		topSellerView.setItemCode(code);
		requestMagazineDetail(code);
	}
	
	private void requestMagazineDetail(String code) {
		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMagazineInfo(code);
		spiceManager.execute(request, "key_v3_melnevex_page_detial"+code, AppConfig.CacheDuration.DEFAULT , new com.octo.android.robospice.request.listener.RequestListener() {
			@Override
			public void onRequestSuccess(final Object o) {
				onMagazineLoaded((MagazineRequestResult) o);
			}

			@Override
			public void onRequestFailure(final com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
				hideLoading();
			} 
			
			public void onMagazineLoaded(final MagazineRequestResult result){
				hideLoading();
				// Needs a non-empty result whose first entry has latest-issue info; otherwise a
				// toast is shown and no detail opens.
				if(result!=null && result.getResult()!=null && result.getResult().size()!=0 &&
					result!=null && result.getResult()!=null && result.getResult().get(0)!=null &&
					result.getResult().get(0).getLatestIssueInfo() !=null){
					// An issue chosen through openMagazineIssue takes priority over the magazine's
					// latest issue.
					if(selectedBook!=null){
						topSellerView.setMagazineData(result, 
							selectedBook, 
							widgets, widgetPosition);
					}else{
						topSellerView.setMagazineData(result, 
								result.getResult().get(0).getLatestIssueInfo(), 
								widgets, widgetPosition);
					}
					showWidgetFragment(sourceTag);
				}else{
					showError("Can't get info.");
				}
			}
		});
	}
	
	private void openBookDetail(String code){
		topSellerView.setContentType(ContentType.BOOK.getIntValue());
		topSellerView.setItemCode(code);
		requestBookDetail(code);
	}
	
	private void requestBookDetail(String code){
		final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestBookInfos(code);
		spiceManager.execute(request, "key_v3_melnevex_page_detial"+code, AppConfig.CacheDuration.DEFAULT , new com.octo.android.robospice.request.listener.RequestListener() {
			@Override
			public void onRequestSuccess(final Object o) {
				onBookLoaded((BookRequestResult) o);
			}

			@Override
			public void onRequestFailure(final com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
				hideLoading();
			} 
			
			public void onBookLoaded(final BookRequestResult result){
				hideLoading();
				if(result.getResult().size()==0){
					showError("Can't get info.");
				}else{
                    // The first item's Disney flag overrides the book content type set in
                    // openBookDetail.
                    if (result.getResult().get(0).isDisney()) {
                        topSellerView.setContentType(ContentType.DISNEYBOOK.getIntValue());
                    }
					topSellerView.setBookData(result.getResult(), 
							widgets, widgetPosition);
					showWidgetFragment(sourceTag);
				}
			}
		});
	}
	
	/**
	 * Builds a token from a version, the name and the code joined by semicolons, so an empty name
	 * and code ABC give "1.0;;ABC". The loading dialog here is separate from the handler's. A null
	 * or empty code shows a toast without calling the API.
	 */
	private void redeemPromotion(String name, String promotionCode, String redeemType){
		final LoadingDialog dialog = new LoadingDialog(activity);
		if(name==null){
			name = "";
		}
		
		if(promotionCode!=null && !promotionCode.isEmpty()){
			String nonceToken = "1.0" + ";" + name + ";" + promotionCode;
			ApiCall<RedeemInfo> apiCall = ApiFactory.getInstance().getPromotionApi().redeemPromotion(nonceToken, "", redeemType);
			dialog.show(false, activity.getResources().getString(ResourceIds.StringIds.loading));
			apiCall.setCallback(new ApiCallback<RedeemInfo>() {
				@Override
				public void onStart() {
				
				}

				@Override
				public void onComplete(Result<RedeemInfo> result) {
					//hide dialog
					dialog.dismiss();

					// Resources come from the main tab activity, not from this handler's activity.
					final Resources resources = FragmentTabs.instance.getResources();

					if(result.isSuccess()){
						RedeemInfo data = result.getData();
						// A successful call can still carry a refused redemption. Only
						// data.isSuccess() refreshes the tabs, shows the success dialog and sets
						// AppConfig.promotionRedeemed; otherwise the server message is shown as an
						// error.
						if(data.isSuccess()){
							ShopStateHolder.getInstance().getCallback().refreshTabFragments(false, true);
							ConfirmDialogs.show(FragmentTabs.instance, true, resources.getString(ResourceIds.StringIds.redeemSuccessTitle), data.getMessage(),
								resources.getString(ResourceIds.StringIds.redeemPositive), resources.getString(ResourceIds.StringIds.redeemNegative),
									true, true,
									new ConfirmDialogs.CancelCallback() {
										// Cancelling the success dialog shows a follow-up alert
										// through the shop callback.
										@Override
										public void onCancel() {
											ShopStateHolder.getInstance().getCallback().showAlert(resources.getString(ResourceIds.StringIds.redeemMessageTitle),
												resources.getString(ResourceIds.StringIds.redeemMessage));
										}
									},
									null);
									AppConfig.promotionRedeemed = true;
						}else {
							ConfirmDialogs.show(activity, false, resources.getString(ResourceIds.StringIds.errorTitle), data.getMessage(),
								resources.getString(ResourceIds.StringIds.errorButton), "",
									true, false,
									null,
									null);
						}
					}else {
						// A call-level failure shows the Result's own message.
						ConfirmDialogs.show(activity, false, resources.getString(ResourceIds.StringIds.errorTitle), result.getMessage(),
							resources.getString(ResourceIds.StringIds.errorButton), "",
								true, false,
								null,
								null);
					}
				}
			});
			// The callback is set before execute runs the call, and the Sending toast appears
			// right after the call starts.
			apiCall.execute(activity);
			Toast.makeText(activity, "Sending...", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(activity, "Invalid promotionCode", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showError(String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Empty hook for subclasses, called when a widget link opens no dialog.
	 */
	public void onWidgetHandled(){
		//override this
	}
	
	/**
	 * Empty hook for subclasses, called at the start of handleLink for each non-empty link.
	 */
	public void onPromotionHandled(){
		//override this
	}
	
	/**
	 * Public so callers can dismiss the handler's loading dialog; relies on initLoading having run
	 * in the constructor.
	 */
	public void hideLoading() {
		loadingDialog.dismiss();
	}
	
	private void showLoading(){
		loadingDialog.show(false, activity.getString(ResourceIds.StringIds.loading));
	}
	
	/**
	 * Creates the dialog at most once per handler.
	 */
	private void initLoading(){
		if(loadingDialog==null){
			loadingDialog = new LoadingDialog(activity);
		}
	}
	
	/**
	 * Uses contentType as last set by setSortType or openShopItem, and hides loading because no
	 * further load follows.
	 */
	private void showSortDialog(String id) {
		hideLoading();
		BackIssuesFragment fragment = new BackIssuesFragment(contentType,id);
		fragment.show(activity.getSupportFragmentManager(), "");
	}
	
	/**
	 * Attaches the sort listener and clears old lists on the detail fragment, then shows it in a
	 * DetailDialog with an open transition. The placeholder title "-404_ErrorValue", supplied by
	 * the short openLink overload, is replaced with the current tab's title. The dialog's close
	 * button opens a SearchFragment in the dialog's child fragment manager.
	 */
	private void showWidgetFragment(String title) {
		topSellerView.setActionListener(sortOptions);
		topSellerView.clearLists();
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		
		if(title.equals("-404_ErrorValue")){
			title = FragmentTabs.getCurrentTitle();
		}
		
		final BaseFragment dialog = new DetailDialog(topSellerView);
		dialog.setHeader(title);
		dialog.setCloseable(true);
		dialog.setOnCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFragment fragmentSearch = new SearchFragment();
				fragmentSearch.show(dialog.getChildFragmentManager(), "");
			}
		});
		
		dialog.show(ft, "");
	}

	// A named class: the support library refuses anonymous fragments
	public static class DetailDialog extends BaseFragment {
		/**
		 * Fragment returned to the base class for analytics; it is the detail fragment handed in
		 * by showWidgetFragment.
		 */
		private final AnalyticsFragment detailView;

		/**
		 * Passes the detail background colour id and true to the base fragment.
		 */
		public DetailDialog(AnalyticsFragment detailView) {
			super(ResourceIds.ColorIds.detailBackground, true);
			this.detailView = detailView;
		}
		@Override
		public void update(Observable observable, Object data) {
			
		}
		@Override
		protected AnalyticsFragment getAnalyticsFragment() {
			return detailView;
		}
		@Override
		protected void onLoadData() {
			
		}
		@Override
		protected String getTitle() {
			return "";
		}
	}

	/**
	 * Uses the placeholder title "-404_ErrorValue", which showWidgetFragment replaces with the
	 * current tab's title.
	 */
	public static void openLink(String url, List<WidgetInfo> widgets, int position, FragmentActivity activity,
			com.octo.android.robospice.SpiceManager spiceManager, int sortType, boolean confirmFirst) {
		openLink(url, "-404_ErrorValue", widgets, position, activity, spiceManager, sortType, confirmFirst);
	}

	// True when the link's host is "navigate"
	private static boolean isNavigateLink(String url) {
		boolean navigate = false;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			if (uri != null) {
				String host = uri.getHost();
				if (host != null && !TextUtils.isEmpty(host)) {
					navigate = TextUtils.equals(host, "navigate");
				}
			}
		}
		return navigate;
	}

	public static void openLink(final String url, final String title, final List<WidgetInfo> widgets, final int position,
			final FragmentActivity activity, final com.octo.android.robospice.SpiceManager spiceManager, final int sortType,
			boolean confirmFirst) {
		// Navigate links bypass both the prompt and the handler. Otherwise the confirmation
		// appears only when confirmFirst is set and the user is logged in; in every other case the
		// link opens directly.
		if (isNavigateLink(url)) {
			NavigateLinkHandler.open(url, activity);
		} else if (!confirmFirst) {
			openLinkDirectly(url, title, widgets, position, activity, spiceManager, sortType);
		} else if (LibrarySyncHelper.isLoggedIn(activity)) {
			Resources resources = FragmentTabs.instance.getResources();
			ConfirmDialogs.show(activity, true, resources.getString(ResourceIds.StringIds.confirmTitle), resources.getString(ResourceIds.StringIds.confirmMessage),
				resources.getString(ResourceIds.StringIds.confirmPositive), resources.getString(ResourceIds.StringIds.confirmNegative),
					new ConfirmDialogs.ConfirmCallback() {
						@Override
						public void onConfirm(boolean notShowAgain) {
							// The dialog can outlive the activity that opened it, so a null or
							// finishing activity is swapped for the main tab activity before use.
							FragmentActivity currentActivity = activity;
							if (currentActivity == null || currentActivity.isFinishing()) {
								currentActivity = FragmentTabs.instance;
							}
							if (notShowAgain) {
								disablePrompt(currentActivity);
							}
							openLinkDirectly(url, title, widgets, position, currentActivity, spiceManager, sortType);
						}
					},
					new ConfirmDialogs.NegativeCallback() {
						@Override
						public void onNegative(boolean notShowAgain) {
							FragmentActivity currentActivity = activity;
							if (currentActivity == null || currentActivity.isFinishing()) {
								currentActivity = FragmentTabs.instance;
							}
							if (notShowAgain) {
								disablePrompt(currentActivity);
							}
							// Declining marks login as required and records a LOGIN_CONFIRMED
							// analytics event instead of opening the link.
							LibrarySyncHelper.setLoginRequired(currentActivity, true);
							AnalyticsNotifier.getInstance().notifyEvent(new AnalyticEvent(AnalyticEvent.LOGIN_CONFIRMED, null));
						}
					});
		} else {
			openLinkDirectly(url, title, widgets, position, activity, spiceManager, sortType);
		}
	}

	/**
	 * Turns off the confirmation prompt setting.
	 */
	private static void disablePrompt(Context context) {
		LibrarySyncHelper.setPromptEnabled(context, false);
	}

	/**
	 * Makes a new detail fragment and handler for each link; the sort type and widgets are set
	 * before handleLink because the loads it starts read them when they complete.
	 */
	private static void openLinkDirectly(String url, String title, List<WidgetInfo> widgets, int position,
			FragmentActivity activity, com.octo.android.robospice.SpiceManager spiceManager, int sortType) {
		EbookDetailFragment detailFragment = new EbookDetailFragment();
		ShopLinkHandler handler = new ShopLinkHandler(activity, spiceManager, detailFragment);
		handler.setSortType(sortType);
		handler.setWidgets(widgets, position);
		handler.handleLink(url, title);
	}
}
