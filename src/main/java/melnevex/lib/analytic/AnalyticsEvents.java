/*
 * Defines the shared vocabulary and contract for one set of analytics senders: public event names,
 * protected property keys and value strings, enums for packages, products, billing periods and
 * link kinds, and abstract hooks that a concrete subclass implements to send events. A subclass
 * receives an Android Context through the public constructor and reads it back with getContext.
 * Session data is held in static fields, so values set through setSessionInfo or setSessionLabel
 * are seen by every instance in the process. These fields are kept apart from the similarly named
 * static fields in AnalyticsTracker.
 */
package melnevex.lib.analytic;

import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.model.EventStatus;
import melnevex.lib.analytic.model.LinkStatus;
import melnevex.lib.config.LoginProvider;
import melnevex.lib.ookbeeme.service.request.AccountData;
import melnevex.lib.ookbeeme.service.request.ApiClient;
import melnevex.lib.ui.download.model.DownloadState;

public abstract class AnalyticsEvents
{
	/**
	 * Leaves context null, so a subclass built through this constructor gets null from getContext;
	 * only the Context constructor fills the field.
	 */
	protected AnalyticsEvents()
	{
	}
	/**
	 * Public event names that callers hand to the tracking hooks; an implementation receives these
	 * exact strings, so editing text, case or spacing changes the name passed on.
	 */
	public static final String ISSUE_SUBSCRIBED = "Issue Subscribed";
	public static final String ISSUE_PREVIEWED_D = "Issue Previewed";
	public static final String ISSUE_ADDED = "Issue Added";
	public static final String ISSUE_UNSUBSCRIBED = "Issue Unsubscribed";
	public static final String BOOK_DETAIL_VIEWED = "Book Detail Viewed";
	public static final String AUDIO_DETAIL_VIEWED = "Audio Detail Viewed";
	public static final String BOOK_ADDED = "Book Added";
	public static final String AUDIO_ADDED = "Audio Added";
	public static final String SIGNED_IN_D = "Signed in";
	public static final String SIGN_IN_SKIPPED_D = "Sign in Skipped";
	public static final String SIGN_IN_MELNEVEX_CLICKED = "Sign In Melnevex - Sign in Clicked";
	public static final String SIGN_IN_MELNEVEX_FORGOT_PASSWORD = "Sign In Melnevex - Forgot Password Clicked";
	public static final String SIGN_IN_MELNEVEX_CANCEL = "Sign In Melnevex - Cancel Clicked";
	public static final String SIGN_IN_FACEBOOK_CLICKED = "Sign In - Sign in with Facebook Clicked";
	public static final String SIGN_IN_HERE_CLICKED = "Sign In - Sign in here Clicked";
	public static final String SIGN_IN_LATER_CLICKED = "Sign In - Later Clicked";
	public static final String CREATE_ACCOUNT_REGISTER_CLICKED = "Create an Account - Register Clicked";
	public static final String CREATE_ACCOUNT_CANCEL_CLICKED = "Create an Account - Cancel Clicked";
	public static final String TERMS_OF_SERVICE_CLICKED = "Terms of Service Clicked";
	public static final String SIGNED_OUT_D = "Signed out";
	public static final String ACCOUNT_CREATED = "Account Created";
	public static final String MY_DEVICES_VIEWED_D = "My Devices Viewed";
	public static final String MY_PACKAGES_VIEWED = "My Packages Viewed";
	public static final String MY_SUBSCRIPTION_VIEWED = "My Subscription Viewed";
	public static final String LIBRARY_UPDATED = "Library Updated";
	public static final String NOTIFICATIONS_VIEWED = "Notifications Viewed";
	/**
	 * Text value for yes/no style properties, paired with NO_D further down.
	 */
	public static final String YES_D = "Yes";
    public static final String USER_STATUS = "User Status";


	
	/**
	 * Property keys, visible to subclasses and this package, that name the fields an
	 * implementation attaches to an event rather than events themselves.
	 */
	protected static final String PACKAGE_TYPE_KEY = "Package Type";
	protected static final String SUBSCRIPTION_KEY_D = "Subscription";
	protected static final String CODE_KEY_D = "Code";
	protected static final String NAME_KEY_D = "Name";
	protected static final String ISSUE_KEY_D = "Issue";
	protected static final String PUBLISHER_KEY_D = "Publisher";
	protected static final String TYPE_KEY_D = "Type";
	/**
	 * Holds the same text as NAME_KEY_D, so both address a single property; CODE_KEY_D,
	 * CODE_KEY_2_D and CODE_KEY_3 likewise all equal "Code".
	 */
	protected static final String NAME_KEY_2_D = "Name";
	protected static final String LAST_EVENT_KEY_D = "Last event";
	protected static final String MODE_KEY_D = "Mode";
	
	/**
	 * "Time spent", "Time spent (s)" and "Time spent [bucketed]" are three different strings, so a
	 * value stored under one key is not found under the others.
	 */
	protected static final String TIME_SPENT_KEY_D = "Time spent";
	protected static final String PAGES_READ_KEY = "Number of pages read";
	protected static final String PAGE_INDEX_KEY_D = "Page Index";
	protected static final String TIME_SPENT_SECONDS_KEY_D = "Time spent (s)";
	protected static final String TIME_SPENT_BUCKETED_KEY_D = "Time spent [bucketed]";
	protected static final String CODE_KEY_2_D = "Code";
	/**
	 * Differs from SUCCESS_KEY ("Succeed" against "Success"); SUCCESS_KEY_2 repeats SUCCESS_KEY's
	 * text, so those two name one key.
	 */
	protected static final String SUCCEED_KEY = "Succeed";
	protected static final String CUSTOMER_ID_KEY_D = "Customer_Id";
	
	/**
	 * Same texts as the public PAGE_ENTERED and PAGE_EXIT in AnalyticsTracker, but protected here,
	 * so outside this package only subclasses can use these copies.
	 */
	protected static final String PAGE_ENTERED_D = "Page Entered";
	protected static final String PAGE_EXIT_D = "Page Exit";

	protected static final String SUCCESS_KEY = "Success";

	protected static final String RECEIVED_DAYS_KEY = "Received Days";

	protected static final String PRODUCT_KEY = "Product";
	
	protected static final String REFERRAL_KEY = "Referral";
	
	protected static final String SUCCESS_KEY_2 = "Success";
	
	public static final String ABOUT_VIEWED = "About Viewed";
	
	public static final String FREE_TRIAL_PHONE_VIEWED = "Free Trial - Phone Viewed";
	
	public static final String FREE_TRIAL_OTP_VIEWED = "Free Trial - Otp Viewed";
	
	public static final String FREE_TRIAL_OTP_REDEEMED = "Free Trial - Otp Redeemed";
	
	public static final String FREE_TRIAL_NOT_SHARE_FACEBOOK = "Free Trial - Not Share Facebook";
	
			
	public static final String FREE_TRIAL_FACEBOOK_SHARED = "Free Trial - Facebook Shared";
	
	public static final String FREE_TRIAL_FACEBOOK_REDEEMED = "Free Trial - Facebook Redeemed";
	
	public static final String BUFFET_PACKAGE_PURCHASED = "Buffet Package Purchased";
	
	public static final String PROMOTIONAL_CODE_VIEWED = "Promotional Code Viewed";
	
	public static final String PROMOTIONAL_CODE_REDEEM = "Promotional Code Redeem";

	/**
	 * Spelled "App Launch" with a capital L, while AnalyticsTracker.APP_LAUNCH is "App launch", so
	 * the two classes hand on different strings for the launch event.
	 */
	public static final String APP_LAUNCH_D = "App Launch";
	
	protected static final String URI_KEY_D = "URI";
	
	/**
	 * DIRECT and PROTOCOL_HANDLER, declared just below, are the values this class offers for this
	 * key.
	 */
	protected static final String MECHANISM_KEY = "Mechanism";
	public static final String DIRECT = "Direct";
	public static final String PROTOCOL_HANDLER = "Protocol Handler";
	
	protected static final String HEAD_CODE_KEY_D = "HeadCode";
	protected static final String BOOK_CODE_KEY = "BookCode";

	// Book properties
	protected static final String AUTHOR_KEY = "Author";
	protected static final String OVERVIEW_KEY = "Overview";
	protected static final String CODE_KEY_3 = "Code";
	protected static final String NAME_KEY_3 = "Name";
	
	/**
	 * Equal to CUSTOMER_ID_KEY_D and to AnalyticsTracker.CUSTOMER_ID_KEY, all "Customer_Id" with
	 * an underscore, unlike the space-separated keys around it.
	 */
	protected static final String CUSTOMER_ID_KEY_2 = "Customer_Id";
	
	protected static final String ID_KEY_D = "ID";
	protected static final String LINK_KEY = "Link";
	protected static final String ORIENTATION_KEY_D = "Orientation";
	/**
	 * Same text as PAGE_INDEX_KEY_D, so both name one key.
	 */
	protected static final String PAGE_INDEX_KEY_2 = "Page Index";

	public static final String NO_D = "No";
	
	/**
	 * The invite event names are protected, unlike most event names here, so code outside the
	 * package reaches them only through a subclass.
	 */
	protected static final String INVITE_FREE_TRIAL_SCREEN_VIEWED = "Invite Free Trial - Screen Viewed";
	
	protected static final String INVITE_FREE_TRIAL_CLOSE_CLICKED = "Invite Free Trial - Close Clicked";
	
	protected static final String INVITE_FREE_TRIAL_INVITE_CLICKED = "Invite Free Trial - Invite Clicked";
	
	protected static final String INVITE_FREE_TRIAL_REMAINING_ASKING = "Invite Free Trial - Invite Remaining Asking";
	
	protected static final String INVITE_FREE_TRIAL_REMAINING_REINVITING = "Invite Free Trial - Invite Remaining Re-inviting";
	
	protected static final String INVITE_FREE_TRIAL_REMAINING_DISCLAIMED = "Invite Free Trial - Invite Remaining Disclaimed";
	
	protected static final String INVITE_FREE_TRIAL_REDEEMED = "Invite Free Trial - Invite Redeemed";
	
	protected static final String INVITE_TICKET_SCREEN_VIEWED = "Invite Ticket - Screen Viewed";
	
	protected static final String INVITE_TICKET_CLOSE_CLICKED = "Invite Ticket - Close Clicked";
	
	protected static final String INVITE_TICKET_INVITE_CLICKED = "Invite Ticket - Invite Clicked";
	
	protected static final String INVITE_TICKET_REMAINING_ASKING = "Invite Ticket - Invite Remaining Asking";
	
	protected static final String INVITE_TICKET_REMAINING_REINVITING = "Invite Ticket - Invite Remaining Re-inviting";
	
	protected static final String INVITE_TICKET_REMAINING_DISCLAIMED = "Invite Ticket - Invite Remaining Disclaimed";
	
	protected static final String INVITE_TICKET_REDEEMED = "Invite Ticket - Invite Redeemed";
	
	/**
	 * Static, so setSessionInfo called on any instance overwrites these for all of them; both stay
	 * null until the first call.
	 */
	protected static String sessionFirst_D;

	protected static String sessionSecond_D;

	// private
	private Context context;
	
	/**
	 * An instance method that writes class-wide state: the last caller wins for every
	 * AnalyticsEvents object, and AnalyticsTracker's own session fields are left untouched.
	 */
	protected void setSessionInfo(String first, String second)
	{
		sessionFirst_D = first;
		sessionSecond_D = second;
	}
	
	/**
	 * Returns the Context given to the constructor, or null after the protected no-argument
	 * constructor.
	 */
	protected Context getContext()
	{
		return this.context;
	}

	/**
	 * Package tiers; note Backissue here against Backissues in ProductType, so name() on the two
	 * enums yields different strings for the matching constants.
	 */
	public static enum PackageType {
		Free,
		Basic,
		Premium,
		Backissue
	}

	public static enum ProductType {
		Basic,
		Backissues
	}

	/**
	 * Passed together with ProductType to trackPlanEvent, giving four possible plan combinations,
	 * for example Basic with Yearly.
	 */
	public static enum BillingPeriod {
		Monthly,
		Yearly
	}

	/**
	 * Kinds of interactive element; no abstract hook in this class takes this enum as a parameter.
	 */
	public static enum LinkType {
		PageLink,
		UrlLink,
		ImageWidget,
		ImageScrollWidget,
		ImageView360,
		AudioPlayer,
		SlideShowButton,
		PopupVideoButton,
		EmbeddedVideo,
		EmallLink
	}

	/**
	 * Starts as "Empty" rather than null, so getSessionLabel returns that text until
	 * setSessionLabel runs; independent of AnalyticsTracker's own label.
	 */
	private static String sessionThird_D = "Empty";

	private static final String OPTION_MENU = "Option Menu";

	public AnalyticsEvents(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Static, so it can be called before any instance exists; passing null makes getSessionLabel
	 * return null instead of the "Empty" default.
	 */
	public static void setSessionLabel(String label)
	{
		sessionThird_D = label;
	}
	
	public static String getSessionLabel()
	{
		return sessionThird_D;
	}

	/**
	 * Tier values as capitalised text, unlike the lowercase constants of
	 * AnalyticsTracker.SubscriptionTier, so name() on that enum does not equal these strings.
	 */
	public static final String FREE = "Free";
	public static final String VALUE = "Value";
	public static final String BASIC = "Basic";
	public static final String PREMIUM = "Premium";

	protected static final String REGISTRATION = "Registration";

	protected static final String PAID = "Paid";
	protected static final String PAID_DISNEY = "Paid Disney";

	protected static final String ACTIVE_SUBSCRIPTION = "Active Subscription";
    protected static final String FREE_TRIAL_REDEEM = "Free Trial Redeem";

	protected static final String HAS_EVER_PAID = "Has Ever Paid";
	protected static final String LAST_PAID = "Last Paid";
	protected static final String MARKET = "Market";

	/**
	 * Range labels from "0-1" to "60++"; no code here maps a number onto a label, so choosing the
	 * bucket for a value is left to an implementation.
	 */
	protected static final String BUCKET_0_1_D = "0-1";
	protected static final String BUCKET_2_5_D = "2-5";
	protected static final String BUCKET_6_10_D = "6-10";
	protected static final String BUCKET_11_15_D = "11-15";
	protected static final String BUCKET_16_30_D = "16-30";
	protected static final String BUCKET_31_60_D = "31-60";
	protected static final String BUCKET_60_PLUS_D = "60++";

	protected static final String FACEBOOK_FRIEND_USER_ID = "FacebookFriendUserId";
	/**
	 * Same text as SUCCEED_KEY, so either constant names one key.
	 */
	protected static final String SUCCEED_D = "Succeed";
	
	protected static final String FREE_TRIAL_CONNECT_FACEBOOK_CLICKED =
			"Free Trial - Connect with Facebook Clicked";
	
	protected static final String FREE_TRIAL_LATER_CLICKED = "Free Trial - Later Clicked";
	
	protected static final String FREE_TRIAL_LATER_CONFIRMED = "Free Trial - Later Confirmed";
	
	protected static final String FREE_TRIAL_LATER_CONFIRM_CLICKED = "Free Trial - Later Confirm Clicked";
	
	/**
	 * Repeats the text of the public free-trial redeemed constant declared earlier, so both give
	 * one event name.
	 */
	protected static final String FREE_TRIAL_FACEBOOK_REDEEMED_D = "Free Trial - Facebook Redeemed";


	// Events for navigation
	public static final String HOME_D = "Home";
	/**
	 * Navigation names, most of them paired with an abstract hook of matching name below, such as
	 * onDiscover for DISCOVER or onBackIssues for BACK_ISSUES.
	 */
	public static final String DISCOVER = "Discover";
	public static final String EXPLORE = "Explore";
	public static final String LIBRARY = "Library";
	public static final String STORE = "Store";
	public static final String DETAIL = "Detail";
	public static final String MAGAZINE_DETAIL = "Magazine Detail";
	public static final String READER_D = "Reader";
	public static final String CATEGORY_LIST = "Category List";
	public static final String SEARCH  = "Search";
	public static final String SUBSCRIPTIONS = "Subscriptions";
	public static final String SETTINGS = "Settings";
	public static final String SIGN_IN =  "Sign In";
	public static final String FREE_TRIAL = "Free Trial";
	public static final String HELP = "Help";
	public static final String GUIDE = "Guide";
	public static final String CREATE_ACCOUNT_D = "Create an Account";
	public static final String BACK_ISSUES = "Back Issues";
	public static final String CATEGORY_MENU_SELECTED = "Category Menu Selected";

	// Events
	public static final String BANNER_CLICKED_D = "Banner Clicked";
	/**
	 * Event names that match the last group of hooks: onBannerClicked, onDiscoverViewed,
	 * onPurchaseClicked, onCategoryListViewed and onIssueDetailViewed.
	 */
	public static final String DISCOVER_VIEWED = "Discover Viewed";
	public static final String PURCHASE_CLICKED = "Purchase Clicked";
	public static final String CATEGORY_LIST_VIEWED = "Category List Viewed";
	public static final String ISSUE_DETAIL_VIEWED_D = "Issue Detail Viewed";

	//Category Menu
	private static final String CATEGORY_MENU = "Category Menu";

	/**
	 * These hooks take no arguments, so an implementation has to draw any item details from its
	 * own state or its Context.
	 */
	public abstract void onIssueSubscribed();
	public abstract void onIssuePreviewed();
	public abstract void onIssueAdded();

	public abstract void onIssueUnsubscribed();

	public abstract void onBookDetailViewed();
	public abstract void onAudioDetailViewed();

	public abstract void onBookAdded();
	public abstract void onAudioAdded();

	public abstract void onSignedIn();

	/**
	 * General-purpose senders keyed by category, action and label; several mirror
	 * AnalyticsTracker's track methods with a changed parameter list, for example
	 * trackItemsEvent_D adds param2 beyond AnalyticsTracker.trackItemsEvent.
	 */
	public abstract void trackThreePartEvent_D(String category, String action, String label);
	public abstract void trackItemsEvent_D(String category, String action, String label, List<TrackedItem> items, String param2);
	/**
	 * Four booleans and two strings follow category and action; callers must keep this exact
	 * order, since swapping two flags still compiles.
	 */
	public abstract void trackFlaggedEvent_D(String category, String action, boolean isFlag1, boolean isFlag2, boolean isFlag3, String param, boolean isFlag4, String param2);

	/**
	 * Typed variants take model objects rather than strings: LinkStatus here, EventStatus in
	 * trackTypedEvent_D.
	 */
	public abstract void trackLinkTypeEvent(String category, LinkStatus status);

	public abstract void trackTypedEvent_D(String category, EventStatus status);

	public abstract void trackPlanEvent(ProductType product, BillingPeriod billingPeriod);
	/**
	 * Subscription-record event taking an AccountData; trackRecordRemoved below is the matching
	 * removal hook with the same parameter.
	 */
	public abstract void trackRecordEvent(AccountData subscription);
	/**
	 * Takes a LoginProvider alone; trackItemRecordEvent takes it together with an ApiClient.
	 */
	public abstract void trackItemEvent(LoginProvider provider);
	public abstract void trackItemRecordEvent(LoginProvider provider, ApiClient client);

	/**
	 * View-based events take a DownloadState plus zero, one or two extra strings.
	 */
	public abstract void trackViewEvent_D(DownloadState view);
	public abstract void trackViewPairEvent(DownloadState view, String value);
	public abstract void trackViewTripleEvent(DownloadState view, String parameter, String value);
	public abstract void trackSimpleEvent_D(String category);
	public abstract void trackPairEvent_D(String category, String label);

	public abstract void trackRecordRemoved(AccountData subscription);
	public abstract void trackViewRemovedEvent(DownloadState view, String label);

	public abstract void onHome();

	/**
	 * Category, screen and action families each come as a one-string and a two-string form, alike
	 * in shape, so only the method name tells them apart.
	 */
	public abstract void trackCategoryEvent_D(String category);
	public abstract void trackLabelPairEvent_D(String category, String label);

	public abstract void onDiscover();

	public abstract void trackScreenEvent_D(String category);
	public abstract void trackScreenPairEvent_D(String category, String label);

	public abstract void onExplore();
	public abstract void trackActionEvent_D(String category);
	public abstract void trackActionPairEvent_D(String category, String label);

	public abstract void onLibrary();
	public abstract void onStore();
	public abstract void onDetail();
	public abstract void onMagazineDetail();

	public abstract void onReader();
	public abstract void onCategoryList();
	public abstract void onSearch();
	public abstract void onSubscriptions();

	public abstract void onSettings();
	public abstract void onSignIn();
	public abstract void onFreeTrial();
	public abstract void onHelp();
	public abstract void onGuide();
	public abstract void onCreateAccount();
	public abstract void onBackIssues();
	public abstract void onCategoryMenu();
	public abstract void onBannerClicked();
	public abstract void onDiscoverViewed();

	public abstract void onPurchaseClicked();
	public abstract void onCategoryListViewed();
	public abstract void onIssueDetailViewed();
}
