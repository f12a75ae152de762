package melnevex.lib.analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Observer;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.R;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;

/**
 * Please note that Analytics is supported by 2 trackers:
 * getTracker and getSecondaryTracker.
 */
public abstract class ObMeFragmentActivity extends AppCompatActivity implements Observer
{
	private boolean isRefreshView = true;
	private ScreenTracker tracker;
	private SessionTracker secondaryTracker;

	/**
	 * Created on first use with the analytics key and user id current at that moment. Every
	 * lifecycle callback here goes through this getter.
	 */
	public SessionTracker getSecondaryTracker()
	{
		if( secondaryTracker == null )
		{
			this.secondaryTracker = new SessionTracker( this );
			this.secondaryTracker.init( AppConfig.analyticsKey, ServiceLocator.getInstance().getUserId() );
		}

		return secondaryTracker;
	}

	public ScreenTracker getTracker()
	{
		if( tracker == null )
		{
			this.tracker = new ScreenTracker( this );
			this.tracker.init( AppConfig.analyticsKey, ServiceLocator.getInstance().getUserId() );
		}

		return tracker;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The secondary tracker starts first and stops last. Pause and resume both handle the
		// screen tracker first.
		getSecondaryTracker().onStart();
		getTracker().onStart();
	}

	@Override
	protected void onStop()
	{
		// Here the trackers stop after super.onStop(), which is the reverse of
		// ObAppCompatActivity's order.
		super.onStop();
		getTracker().onStop();
		getSecondaryTracker().onStop();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Subclasses must implement Observer.update, which receives each AnalyticEvent passed to
		// AnalyticsNotifier.notifyEvent. The notifier holds this activity until it is removed in
		// onDestroy.
		AnalyticsNotifier.getInstance().addObserver( this );
	}

	@Override
	protected void onDestroy()
	{
		AnalyticsNotifier.getInstance().deleteObserver( this );
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		getTracker().onPause();
		getSecondaryTracker().onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getTracker().onResume();
		getSecondaryTracker().onResume();
	}

	/**
	 * The Callback method called by Android Framework if the configuration of the Device is changed.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		// isRefreshView is set only at its declaration, so every handled configuration change
		// calls restoreCore.
		if( this.isRefreshView )
		{
			this.restoreData();
		}
	}

	/**
	 * Restore the contents after the configuration of the device is changed.
	 */
	protected abstract void restoreCore();

	/**
	 * Return Google Analytics Screen name for tracking
	 */
	protected abstract String getGoogleAnalyticsScreenName();

	/**
	 * Restore the contents after the configuration of the device is changed.
	 */
	private void restoreData()
	{
		this.restoreCore();
	}

	/**
	 * Check type of Devices.
	 * 
	 * @param context
	 *            The Context of the Activity
	 * @return true if the Device is Tablet, false otherwise.
	 */
	private boolean isTablet( Context context )
	{
		return context.getResources().getBoolean( R.bool.is_tablet );
	}

	protected void sendGoogleAnalytics()
	{
		// Get tracker.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// Throws ClassCastException unless the application class is an AnalyticsApplication.
		Tracker tracker = application.getTracker( AnalyticsApplication.TrackerType.APP_TRACKER );

		// Set screen name.
		tracker.setScreenName( this.getGoogleAnalyticsScreenName() );

		// Send the hit.
		tracker.send( new HitBuilders.ScreenViewBuilder().build() );
	}
}
