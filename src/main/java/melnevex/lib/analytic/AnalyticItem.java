package melnevex.lib.analytic;

/**
 * Something reported to analytics under a name of its own.
 */
public interface AnalyticItem
{
	String getAnalyticName();
}
