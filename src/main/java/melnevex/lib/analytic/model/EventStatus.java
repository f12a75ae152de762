package melnevex.lib.analytic.model;

/**
 * Outcome of a tracked action.
 */
public enum EventStatus
{
	SUCCESS,
	FAILURE
}
