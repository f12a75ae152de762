package melnevex.lib.analytic;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the tab, settings and dialog screens. The fragment observes AnalyticsNotifier from
 * onCreate to onDestroy, so update receives every AnalyticEvent posted meanwhile. A reload event
 * calls reloadContent and a refresh event calls onDataRefresh, unless a subclass handles update
 * itself.
 */
public abstract class BaseFragment extends DialogFragment implements Observer
{
	/**
	 * Told when a screen hosted in it has started.
	 */
	public interface FragmentHost
	{
		void onFragmentStarted();
	}

	private static final FragmentHost NO_HOST = new FragmentHost()
	{
		@Override
		public void onFragmentStarted()
		{
		}
	};

	private ScreenTracker eventLogger;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsNotifier.getInstance().addObserver(this);
		onSetup();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		onLoad();
		loadInitialData();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		setupTracking();
		startFragment();
	}

	@Override
	public void onDestroy()
	{
		AnalyticsNotifier.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		if (data instanceof AnalyticEvent)
		{
			int type = ((AnalyticEvent) data).getType();
			if (type == AnalyticEvent.RELOAD)
			{
				reloadContent();
			}
			else if (type == AnalyticEvent.REFRESH)
			{
				onDataRefresh();
			}
		}
	}

	/**
	 * The name the screen is tracked under; null tracks nothing.
	 */
	protected String getScreenName()
	{
		return null;
	}

	protected String getTrackedScreenName()
	{
		return getScreenName();
	}

	protected void onSetup()
	{
	}

	protected void onLoad()
	{
	}

	protected void loadInitialData()
	{
		onLoadData();
	}

	protected void clearState()
	{
	}

	protected void onLoadData()
	{
	}

	protected void setupTracking()
	{
	}

	protected void startFragment()
	{
	}

	protected void refresh()
	{
		reloadContent();
	}

	protected void reloadContent()
	{
	}

	protected void onDataRefresh()
	{
	}

	protected void sendScreenView()
	{
		trackScreenView();
	}

	protected void trackScreen()
	{
		trackScreenView();
	}

	protected void trackScreenView()
	{
		String screenName = getTrackedScreenName();
		if (screenName != null && getActivity() != null)
		{
			getEventLogger().trackScreen(screenName);
		}
	}

	protected ScreenTracker getEventLogger()
	{
		if (eventLogger == null)
		{
			eventLogger = new ScreenTracker(getActivity());
		}
		return eventLogger;
	}

	/**
	 * The parent fragment or else the activity, when it is a FragmentHost.
	 */
	protected FragmentHost getFragmentHost()
	{
		Fragment parent = getParentFragment();
		if (parent instanceof FragmentHost)
		{
			return (FragmentHost) parent;
		}
		if (getActivity() instanceof FragmentHost)
		{
			return (FragmentHost) getActivity();
		}
		return NO_HOST;
	}

	protected void showProgressBar(ProgressBar progressBar)
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	protected void hideProgressBar(ProgressBar progressBar)
	{
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}
}
