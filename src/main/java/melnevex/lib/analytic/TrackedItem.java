package melnevex.lib.analytic;

/**
 * An item of a list that is reported to analytics with the list's event.
 */
public interface TrackedItem extends AnalyticItem
{
}
