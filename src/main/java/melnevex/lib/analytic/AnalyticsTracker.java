/*
 * Declares the base contract for a second set of analytics senders: it fixes event, screen and
 * property strings, and declares abstract track methods of growing arity plus app lifecycle and
 * session hooks that a subclass implements. A subclass must pass a Context to the only constructor
 * and reads it back through getContext. Session values live in static fields shared by every
 * instance in the process through setSessionInfo and setSessionLabel. These are kept apart from
 * the similar state in AnalyticsEvents, and the label starts as "Empty".
 */
package melnevex.lib.analytic;

import android.content.Context;

import java.util.List;

import melnevex.lib.analytic.model.EventStatus;
import melnevex.lib.ui.download.model.DownloadState;

public abstract class AnalyticsTracker
{
	// constant
	public static final String MAGAZINE_VIEWED = "Magazine Viewed";
	/**
	 * Public here, whereas AnalyticsEvents keeps the same texts protected as PAGE_ENTERED_D and
	 * PAGE_EXIT_D.
	 */
	public static final String PAGE_ENTERED = "Page Entered";
	public static final String PAGE_EXIT = "Page Exit";

	public static final String CATEGORY_SELECTED = "Category Selected";

	public static final String ISSUE_REMOVED = "Issue Removed";

	public static final String SUBSCRIBER_CODE_REDEEMED = "Subscriber Code Redeemed";

	public static final String PURCHASED = "Purchased";

	public static final String GET_SAMPLE = "Get Sample";

	/**
	 * Spelled "Sign-in Skipped" with a hyphen, unlike AnalyticsEvents.SIGN_IN_SKIPPED_D ("Sign in
	 * Skipped"), so the two classes pass different strings.
	 */
	public static final String SIGN_IN_SKIPPED = "Sign-in Skipped";
	public static final String ISSUE_RESTORED = "Issue Restored";

	public static final String SUBSCRIPTION_PURCHASED = "Subscription Purchased";

	public static final String BACK_ISSUE_VIEWED = "Back issue Viewed";

	public static final String ISSUE_SHARED = "Issue Shared";

	public static final String DEVICE_REMOVED = "Device Removed";

	public static final String RESTORE_PURCHASE = "Restore purchase";

	/**
	 * Lowercase l, so it differs from AnalyticsEvents.APP_LAUNCH_D, which is "App Launch".
	 */
	public static final String APP_LAUNCH = "App launch";

	public static final String BOOK_VIEWED = "Book Viewed";
	public static final String BOOK_OPENED = "Book Opened";
	public static final String DISNEY_OPENED = "Disney Opened";
	public static final String PAGE_SHARED = "Page Shared";
	public static final String AUDIO_OPENED = "Audio Opened";
	public static final String AUDIO_PLAYED = "Audio Played";

	public static final String DISNEY_VIEWED = "Disney Viewed";

	/**
	 * Each of these key texts also appears among the AnalyticsEvents keys, as URI_KEY_D,
	 * HEAD_CODE_KEY_D and the "Code" keys.
	 */
	protected static final String URI_KEY = "URI";
	protected static final String HEAD_CODE_KEY = "HeadCode";
	protected static final String CODE_KEY = "Code";

	public static final String YES = "Yes";
	
	/**
	 * Upper range labels; with BUCKET_0_1, BUCKET_2_5 and BUCKET_6_10 below they form the same
	 * seven labels as the BUCKET_ constants in AnalyticsEvents, from "0-1" to "60++".
	 */
	protected static final String AGE_11_15 = "11-15";
	protected static final String AGE_16_30 = "16-30";
	protected static final String AGE_31_60 = "31-60";
	protected static final String AGE_60_PLUS = "60++";
	
	public static final String A_LA_CARTE = "A-La-Carte";
	public static final String BUFFET = "Buffet";
	
	public static final String AUDIO_PLAY = "Audio Play";
	public static final String AUDIO_PAUSE = "Audio Pause";
	
	/**
	 * Lowercase constants, so name() gives "free", "basic", "premium" or "value", none of which
	 * equals AnalyticsEvents.FREE, BASIC, PREMIUM or VALUE.
	 */
	public static enum SubscriptionTier {
		free, basic, premium, value
	};
	
	/**
	 * Static and null until setSessionInfo runs on any instance; the last call wins for all
	 * instances.
	 */
	protected static String sessionFirst;
	protected static String sessionSecond;
	
	protected static final String MOBILE = "Mobile";
	protected static final String CUSTOMER_ID_KEY = "Customer_Id";
	protected static final String ID_KEY = "ID";
	protected static final String TITLE_KEY = "Title";
	protected static final String ORIENTATION_KEY = "Orientation";
	protected static final String PAGE_INDEX_KEY = "Page Index";
	protected static final String USERNAME_KEY = "Username";
	protected static final String SUBSCRIPTION_KEY = "Subscription";
	/**
	 * Same text as CODE_KEY, and NAME_KEY_2 below repeats NAME_KEY, so each pair addresses one
	 * property.
	 */
	protected static final String CODE_KEY_2 = "Code";
	protected static final String NAME_KEY = "Name";
	protected static final String ISSUE_KEY = "Issue";
	protected static final String PUBLISHER_KEY = "Publisher";
	protected static final String UUID_KEY = "UUID";
	protected static final String PAID_KEY = "Paid";
	protected static final String TYPE_KEY = "Type";
	protected static final String NAME_KEY_2 = "Name";
	protected static final String MODE_KEY = "Mode";
	protected static final String DEVICE_ID_KEY = "Device ID";
	protected static final String LAST_EVENT_KEY = "Last event";
	/**
	 * "Time spent (s)", "Time spent" and "Time spent [bucketed]" are three different keys; a value
	 * stored under one is not found under the others.
	 */
	protected static final String TIME_SPENT_SECONDS_KEY = "Time spent (s)";
	protected static final String TIME_SPENT_KEY = "Time spent";
	protected static final String TIME_SPENT_BUCKETED_KEY = "Time spent [bucketed]";
	protected static final String CHAPTER_KEY = "Chapter";
	
	protected static final String BUCKET_0_1 = "0-1";
	protected static final String BUCKET_2_5 = "2-5";
	protected static final String BUCKET_6_10 = "6-10";
	
	public static final String NO = "No";
	
	public static final String DISNEY_SUFFIX = " +disney";

    /**
     * HOME and READER carry the same text as AnalyticsEvents.HOME_D and READER_D.
     */
    public static final String HOME = "Home";

    public static final String READER = "Reader";
	
	// Screens
	public static final String SCREEN_MY_SHELF = "Screen - My Shelf";
	public static final String SCREEN_MY_SHELF_READING = "Screen - My Shelf Reading";
	public static final String SCREEN_BACK_ISSUES = "Screen - Back Issues";
	/**
	 * Uses an en dash after "Screen", not the hyphen used by every other screen name here, so
	 * matching on the "Screen - " prefix misses this one.
	 */
	public static final String SCREEN_HELP = "Screen – Help";
	public static final String SCREEN_FEATURED_NEWSPAPERS = "Screen - Featured Newspapers";
	public static final String SCREEN_BROWSE = "Screen - Browse";
	public static final String SCREEN_FEATURED_MAGAZINES = "Screen - Featured Magazines";
	public static final String SCREEN_CATEGORIES = "Screen - Categories";
	public static final String SCREEN_SEARCH = "Screen - Search";
	public static final String SCREEN_ISSUE_LIST = "Screen - Issue List";
	public static final String SCREEN_FEATURED_BOOKS = "Screen - Featured Books";
	public static final String SCREEN_TOP_CHARTS = "Screen - Top Charts";
	public static final String SCREEN_ISSUE_DETAIL = "Screen - Issue Detail";

	// Events
	public static final String BANNER_CLICKED = "Banner Clicked";
	public static final String ISSUE_DETAIL_VIEWED = "Issue Detail Viewed";
	public static final String ISSUE_PREVIEWED = "Issue Previewed";
	public static final String SIGNED_IN = "Signed In";
	public static final String SIGNED_OUT = "Signed out";
	public static final String CREATE_ACCOUNT = "Create an Account";
	public static final String MY_DEVICES_VIEWED = "My Devices Viewed";

	public static final String MAGAZINE_OPENED = "Magazine Opened";
	
	// variable
	private static String sessionFourth = "Empty";

	// private
	private Context context;

	/**
	 * The only constructor, so every subclass must supply a Context; getContext returns exactly
	 * what was passed, null included.
	 */
	public AnalyticsTracker(Context context)
	{
		this.context = context;
	}
	
	/**
	 * An instance method writing static fields: a call through one tracker changes the session
	 * values seen by all trackers.
	 */
	protected void setSessionInfo(String first, String second)
	{
		sessionFirst = first;
		sessionSecond = second;
	}

	protected Context getContext()
	{
		return this.context;
	}
	
	/**
	 * Static setter; the label is "Empty" until the first call and becomes null if null is passed.
	 */
	public static void setSessionLabel(String label)
	{
		sessionFourth = label;
	}
	
	public static String getSessionLabel()
	{
		return sessionFourth;
	}	

	/**
	 * Core senders keyed by category, action and label, with variants adding an index, extra
	 * strings or counts; each call must keep the declared order.
	 */
	public abstract void trackIndexedEvent(int index, String category, String action, String label);
	public abstract void trackThreePartEvent(String category, String action, String label);
	/**
	 * Two labels surround two ints, index then value; swapping the ints still compiles.
	 */
	public abstract void trackBucketedEvent(String category, String action, String label1, int index, int value, String label2);
	public abstract void trackFourPartEvent(String category, String action, String label, String parameter);
	/**
	 * page and total follow the four strings; for example, page 3 of 20 is passed as 3 then 20.
	 */
	public abstract void trackPagedEvent(String category, String action, String label, String parameter, int page, int total);
	public abstract void trackFivePartEvent(String category, String action, String label, String parameter, String value);
	public abstract void trackIndexedFiveEvent(String category, String action, String label, String parameter, String value, int index);
	public abstract void trackDoubleIndexedEvent(String category, String action, String label, String parameter, String value, int index, int value2);
	/**
	 * Same shape as trackFullSixEvent below, six strings then two ints, so only the method name
	 * distinguishes a call to one from the other.
	 */
	public abstract void trackFullEvent(String category, String action, String label, String parameter, String value, String parameter2, int index, int value2);
	public abstract void trackItemsEvent(String category, String action, String label, List<TrackedItem> items);
	/**
	 * After category, action and label come a boolean, a customer id, two ints and an event time
	 * passed as a string.
	 */
	public abstract void trackFlaggedEvent(String category, String action, String label, boolean isOtherDevice, String customerId, int index, int value2, String eventTime);

	public abstract void trackTypedEvent(String category, EventStatus status);

	/**
	 * View events take a DownloadState with either a label or a back-issue flag.
	 */
	public abstract void trackViewEvent(DownloadState view, String label);
	public abstract void trackViewFlagEvent(DownloadState view, boolean isBackIssue);
	public abstract void trackSimpleEvent(String category);
	public abstract void trackPairEvent(String category, String label);
	/**
	 * trackTripleEvent, trackQuadEvent and trackQuintEvent repeat the signatures of
	 * trackThreePartEvent, trackFourPartEvent and trackFivePartEvent, so a subclass must implement
	 * both methods of each pair.
	 */
	public abstract void trackTripleEvent(String category, String action, String label);
	public abstract void trackQuadEvent(String category, String action, String label, String parameter);
	public abstract void trackQuintEvent(String category, String action, String label, String parameter, String value);
	public abstract void trackPagedQuintEvent(String category, String action, String label, String parameter, String value, int index, int value2);
	public abstract void trackFullSixEvent(String category, String action, String label, String parameter, String value, String extra, int index, int value2);

	/**
	 * Category, screen and action families each offer one-, two- and five-string forms of the same
	 * shape; only the method name tells them apart.
	 */
	public abstract void trackCategoryEvent(String category);
	public abstract void trackLabelPairEvent(String category, String label);
	public abstract void trackLabelQuintEvent(String category, String label, String parameter, String value, String extra);

	public abstract void trackScreenEvent(String category);
	public abstract void trackScreenPairEvent(String category, String label);
	public abstract void trackScreenQuintEvent(String category, String label, String parameter, String value, String extra);

	public abstract void trackActionEvent(String category);
	public abstract void trackActionPairEvent(String category, String label);
	public abstract void trackActionQuintEvent(String category, String label, String parameter, String value, String extra);

	/**
	 * trackNamedPairEvent and trackStatusEvent share the two-string shape as well.
	 */
	public abstract void trackNamedEvent(String category);
	public abstract void trackNamedPairEvent(String category, String label);

	public abstract void trackStatusEvent(String category, String label);
	
	/**
	 * App-level lifecycle hooks for subclasses; nothing in this class calls them, so when they run
	 * depends on the callers.
	 */
	public abstract void onAppStart();
	public abstract void onAppStop();
	public abstract void onLogin();
	public abstract void onLogout();
	public abstract void onSync();

	/**
	 * Session controls, declared alongside flushEvents with no arguments.
	 */
	public abstract void startSession();
	public abstract void endSession();
	public abstract void pauseSession();
	public abstract void resumeSession();
	public abstract void flushEvents();
}
