package melnevex.lib.analytic;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Base of the detail and search screens: a BaseFragment with its own screen tracker.
 */
public abstract class AnalyticsFragment extends BaseFragment
{
	protected ScreenTracker getTracker()
	{
		return getEventLogger();
	}

	protected ScreenTracker getAnalyticsLogger()
	{
		return getEventLogger();
	}

	@Override
	protected void onDataRefresh()
	{
		onDataChanged();
	}

	@Override
	protected void reloadContent()
	{
		loadData();
	}

	protected void onDataChanged()
	{
	}

	protected void loadData()
	{
	}

	/**
	 * Closes the dialog this screen is shown in (its own or its host's), or else goes back in the
	 * activity.
	 */
	protected void navigateBack(Activity activity)
	{
		Fragment parent = getParentFragment();
		if (parent instanceof DialogFragment && ((DialogFragment) parent).getDialog() != null)
		{
			((DialogFragment) parent).dismiss();
		}
		else if (getDialog() != null)
		{
			dismiss();
		}
		else if (activity != null)
		{
			activity.onBackPressed();
		}
	}
}
