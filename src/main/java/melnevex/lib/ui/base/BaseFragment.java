/*
 * A DialogFragment base that draws full screen without a frame and inflates a host layout with a
 * header and a content slot. The subclass's content fragment goes into that slot. Title, action
 * visibility and action listener are stored in fields when set. They are pushed into the views at
 * once if those exist, or later by updateActionBar once the view is made. The fragment observes
 * AnalyticsNotifier from onCreate until onDestroy.
 */
package melnevex.lib.ui.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Observer;

import melnevex.lib.R;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.analytic.AnalyticsNotifier;

/**
 * Full-screen dialog with a header bar (title, action button, optional close button) above a
 * content fragment, which it shows in its child fragment manager. The header can be set up
 * before the view exists; updateActionBar applies it.
 */
public abstract class BaseFragment extends DialogFragment implements Observer
{
	/**
	 * A colour resource id, resolved each time updateActionBar runs.
	 */
	private final int headerColorRes;
	private final boolean closeable;
	/**
	 * Header state is kept in fields so values set before onCreateView show once the view appears.
	 */
	private String titleText = "";
	private boolean actionVisible;
	private View.OnClickListener actionClickListener;
	private View headerView;
	private TextView titleView;
	private View actionButton;

	public BaseFragment(int headerColorRes, boolean closeable)
	{
		this.headerColorRes = headerColorRes;
		this.closeable = closeable;
	}

	protected abstract AnalyticsFragment getContentFragment();

	protected abstract String getScreenName();

	protected abstract void reload();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setStyle has to run in onCreate, before the dialog is created, to take effect.
		setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
		// Paired with deleteObserver in onDestroy, so the notifier drops this fragment when it
		// goes.
		AnalyticsNotifier.getInstance().addObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.host_dialog_fragment, container, false);
		headerView = view.findViewById(R.id.host_header);
		titleView = (TextView) view.findViewById(R.id.host_title);
		actionButton = view.findViewById(R.id.host_action);
		View closeButton = view.findViewById(R.id.host_close);
		closeButton.setVisibility(closeable ? View.VISIBLE : View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// After recreation the child fragment manager restores the content fragment. A new one is
		// added only when the slot is empty, so the content is not duplicated.
		if (getChildFragmentManager().findFragmentById(R.id.host_content) == null)
		{
			getChildFragmentManager().beginTransaction().replace(R.id.host_content, getContentFragment()).commit();
		}
		// Applies header state that was set before the view existed.
		updateActionBar();
	}

	@Override
	public void onDestroy()
	{
		AnalyticsNotifier.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	public void setTitleText(String title)
	{
		titleText = title;
		// Before the view exists only the field changes, and updateActionBar shows it later.
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}

	public void setActionVisible(boolean visible)
	{
		actionVisible = visible;
		if (actionButton != null)
		{
			actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setActionClickListener(View.OnClickListener listener)
	{
		actionClickListener = listener;
		if (actionButton != null)
		{
			actionButton.setOnClickListener(listener);
		}
	}

	/**
	 * Shows the title, action button and header colour set so far.
	 */
	protected void updateActionBar()
	{
		// Called before onCreateView it does nothing, and the stored values wait for the next
		// call.
		if (headerView == null)
		{
			return;
		}
		headerView.setBackgroundColor(ContextCompat.getColor(headerView.getContext(), headerColorRes));
		titleView.setText(titleText);
		actionButton.setVisibility(actionVisible ? View.VISIBLE : View.GONE);
		// A null listener leaves the action button without click handling.
		actionButton.setOnClickListener(actionClickListener);
	}
}
