package melnevex.lib;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import melnevex.lib.config.AppConfig;
import melnevex.lib.v3.config.AppConfigHolder;

/**
 * Application class of the program. It owns the Google Analytics trackers; getApplication() is
 * cast to it wherever a screen sends a hit.
 */
public class AnalyticsApplication extends Application
{
	public enum TrackerType
	{
		APP_TRACKER
	}

	public enum TrackerName
	{
		APP_TRACKER
	}

	private final HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	/**
	 * The configuration is read before any activity starts, so every screen (and the trackers)
	 * find it.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// dialogs built on the application context need its AppCompat theme
		setTheme(R.style.AppTheme);
		AppConfig.init(this);
		AppConfigHolder.init(this);
	}

	/**
	 * Created on first use with the analytics key current at that moment, then reused.
	 */
	public synchronized Tracker getTracker(TrackerType type)
	{
		Tracker tracker = trackers.get(type);
		if (tracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(AppConfig.analyticsKey);
			trackers.put(type, tracker);
		}
		return tracker;
	}

	public Tracker getTracker(TrackerName name)
	{
		return getTracker(TrackerType.valueOf(name.name()));
	}
}
