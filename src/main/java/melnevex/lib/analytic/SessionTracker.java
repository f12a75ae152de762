package melnevex.lib.analytic;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import melnevex.lib.AnalyticsApplication;

/**
 * Session tracking bound to an activity's lifecycle: a session starts with onStart and ends with
 * onStop. Hits go to the application's tracker with the user id given to init.
 */
public class SessionTracker
{
	private final Activity activity;
	private String analyticsKey;
	private String userId;
	private boolean started;

	public SessionTracker(Activity activity)
	{
		this.activity = activity;
	}

	public void init(String analyticsKey, String userId)
	{
		this.analyticsKey = analyticsKey;
		this.userId = userId;
	}

	protected Activity getActivity()
	{
		return activity;
	}

	protected String getAnalyticsKey()
	{
		return analyticsKey;
	}

	protected Tracker getTracker()
	{
		Tracker tracker = ((AnalyticsApplication) activity.getApplication()).getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);
		if (userId != null)
		{
			tracker.set("&uid", userId);
		}
		return tracker;
	}

	public boolean isStarted()
	{
		return started;
	}

	public void onStart()
	{
		started = true;
		getTracker().send(new HitBuilders.EventBuilder().setCategory("session").setAction("start").setNewSession().build());
	}

	public void onResume()
	{
		getTracker().setScreenName(activity.getClass().getSimpleName());
	}

	/**
	 * Hits queued so far are sent when the activity leaves the foreground.
	 */
	public void onPause()
	{
		GoogleAnalytics.getInstance(activity).dispatchLocalHits();
	}

	public void onStop()
	{
		if (started)
		{
			started = false;
			getTracker().send(new HitBuilders.EventBuilder().setCategory("session").setAction("end").set("&sc", "end").build());
		}
	}
}
