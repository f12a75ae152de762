package melnevex.lib.analytic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the featured and category pages. The page observes AnalyticsNotifier from onCreate to
 * onDestroy; refresh delivers a reload event to this page alone.
 */
public abstract class BaseFragment2 extends Fragment implements Observer
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsNotifier.getInstance().addObserver(this);
		onInit();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setupView();
	}

	@Override
	public void onDestroyView()
	{
		onContentReset();
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		AnalyticsNotifier.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public abstract void update(Observable observable, Object data);

	/**
	 * Reloads the page's content the way a reload event does. A page whose view is not built yet
	 * has nothing to reload; it loads when it is built.
	 */
	public void refresh()
	{
		if (getView() == null)
		{
			return;
		}
		onRefreshContent();
		update(AnalyticsNotifier.getInstance(), new AnalyticEvent(AnalyticEvent.RELOAD, null));
	}

	/**
	 * Called by the tab host when the page's tab is selected; a page that shows nothing yet is
	 * refreshed.
	 */
	public void onTabSelected()
	{
		if (getView() == null || !isAdded())
		{
			return;
		}
		onEmptyRefresh();
	}

	protected void onInit()
	{
	}

	protected void setupView()
	{
	}

	protected void onEmptyRefresh()
	{
	}

	protected void onRefreshContent()
	{
	}

	protected void onContentReset()
	{
	}
}
