package melnevex.lib.analytic;

import java.util.Observable;

/**
 * Notifies the registered observers of analytics events.
 *
 */
public class AnalyticsNotifier extends Observable
{
	private static AnalyticsNotifier instance = null;

	/**
	 * Prevent others create new instance of AnalyticsNotifier
	 */
	private AnalyticsNotifier(){}

	/**
	 * Returns the instance of the AnalyticsNotifier.
	 *
	 * @return A AnalyticsNotifier
	 */
	public static AnalyticsNotifier getInstance()
	{
		if (instance == null)
		{
			instance = new AnalyticsNotifier();
		}

		return instance;
	}

	/**
	 * Notifies all the observers that an event has occurred.
	 *
	 * @param obj An object that as the event argument
	 */
	public void notifyEvent(AnalyticEvent obj)
	{
		// Observable notifies only after setChanged. notifyObservers then clears the flag, so each
		// notifyEvent call reaches each observer once.
		setChanged();
		notifyObservers(obj);
	}
}
