/*
 * Extends the session tracker so that activity start and stop go to Google Analytics activity
 * reporting instead of the base session hits. It also adds screen-view and event helpers. Every
 * hit goes through getTracker, so it carries the user id given to init. The short event helpers
 * share sendEvent.
 */
package melnevex.lib.analytic;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Screen and event tracking for one activity or screen: activity start and stop are reported to
 * Google Analytics, and the screens and actions of the page are sent as hits.
 */
public class ScreenTracker extends SessionTracker
{
	public ScreenTracker(Activity activity)
	{
		super(activity);
	}

	/**
	 * Replaces the base method, so no session-start event is sent and the started flag is not set.
	 */
	@Override
	public void onStart()
	{
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop()
	{
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	public void trackScreen(String screenName)
	{
		// The screen name is set on the shared tracker before sending, so the screen-view hit is
		// recorded under it, and the name stays on the tracker for later hits.
		getTracker().setScreenName(screenName);
		getTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void sendScreenView(String screenName)
	{
		trackScreen(screenName);
	}

	public void logScreen(String screenName)
	{
		trackScreen(screenName);
	}

	public void logEvent(String name, Object id)
	{
		// String.valueOf turns a null id into the text null, so this always sends a label.
		sendEvent("event", name, String.valueOf(id));
	}

	public void logViewIssueList(String magazineName, String issueCode)
	{
		sendEvent(AnalyticsTracker.BACK_ISSUE_VIEWED, magazineName, issueCode);
	}

	public void logDeviceRemoved(Object deviceId)
	{
		sendEvent(AnalyticsTracker.DEVICE_REMOVED, String.valueOf(deviceId), null);
	}

	public void logAboutOpened()
	{
		trackScreen("about");
	}

	public void trackShare(String channel)
	{
		sendEvent("share", channel, null);
	}

	public void trackSubscription(String name, String contentId)
	{
		sendEvent(AnalyticsTracker.SUBSCRIPTION_PURCHASED, name, contentId);
	}

	public void trackPurchase(String name, String label, String category, String typeName, String contentId)
	{
		// Custom dimensions one to three carry the category, type name and content id. Here the
		// label is set even when it is null, unlike in sendEvent.
		getTracker().send(new HitBuilders.EventBuilder()
				.setCategory(AnalyticsTracker.PURCHASED)
				.setAction(name)
				.setLabel(label)
				.set("&cd1", category)
				.set("&cd2", typeName)
				.set("&cd3", contentId)
				.build());
	}

	private void sendEvent(String category, String action, String label)
	{
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
		if (label != null)
		{
			builder.setLabel(label);
		}
		getTracker().send(builder.build());
	}
}
