/*
 * Base activity that gives each screen a lazily built ScreenTracker, initialised with the
 * configured analytics key and the current user id, and forwards start, resume, pause and stop to
 * it. onStart creates the tracker through getTracker, so the other lifecycle methods can use the
 * field directly. On a configuration change it calls the subclass's restoreCore, and
 * sendGoogleAnalytics records a screen view under the subclass's screen name.
 */
package melnevex.lib.analytic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.R;
import melnevex.lib.config.AppConfig;
import melnevex.lib.ookbeeme.service.ServiceLocator;

public abstract class ObAppCompatActivity extends AppCompatActivity
{
    private boolean _isRefreshView = true;
    private ScreenTracker _tracker;

    public ScreenTracker getTracker()
    {
        if (_tracker == null)
        {
            _tracker = new ScreenTracker(this);
            _tracker.init(AppConfig.analyticsKey, ServiceLocator.getInstance().getUserId());
        }

        return _tracker;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        getTracker().onStart();
    }

    @Override
    protected void onStop()
    {
        // Uses the field directly, relying on onStart having built the tracker; stop is forwarded
        // before the superclass call, as onPause also does.
        _tracker.onStop();

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!isTablet(this))
        {
        }
    }

    @Override
    protected void onPause()
    {
        _tracker.onPause();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        _tracker.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // _isRefreshView is never set to false in this class, so every configuration change runs
        // restoreCore.
        if (this._isRefreshView)
        {
            this.restoreData();
        }
    }

    protected abstract void restoreCore();

    protected abstract String getGoogleAnalyticsScreenName();

    private void restoreData()
    {
        restoreCore();
    }

    private boolean isTablet(Context context)
    {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    protected void sendGoogleAnalytics()
    {
        // The cast requires the application class to be AnalyticsApplication; with any other class
        // it throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerType.APP_TRACKER);

        tracker.setScreenName(this.getGoogleAnalyticsScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
