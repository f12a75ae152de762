package melnevex.lib.analytic;

/**
 * A screen that logs analytics events for the views and handlers it hosts.
 */
public interface AnalyticsHost
{
	ScreenTracker getAnalytics();
}
