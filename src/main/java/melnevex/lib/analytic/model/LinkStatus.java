package melnevex.lib.analytic.model;

/**
 * Whether a tracked link could be opened.
 */
public enum LinkStatus
{
	OPENED,
	INVALID
}
