/*
 * Carries one notification through the app's observer channel as an integer type code with an
 * optional payload. Both are fixed at construction, and the type alone decides how a listener such
 * as BaseFragment.update reacts.
 */
package melnevex.lib.analytic;

/**
 * Event passed through AnalyticsNotifier to every registered Observer. The type tells the
 * observers what happened; data is optional.
 */
public class AnalyticEvent
{
	public static final int TYPE_SCREEN_VIEW = 0;
	public static final int TYPE_EVENT = 1;
	public static final int TYPE_REFRESH = 2;
	public static final int TYPE_RELOAD = 3;
	/**
	 * These aliases hold the same values as TYPE_REFRESH and TYPE_RELOAD, so a check against
	 * either name matches the same events.
	 */
	public static final int REFRESH = TYPE_REFRESH;
	public static final int RELOAD = TYPE_RELOAD;
	public static final int LOGIN_CONFIRMED = 4;
	public static final int LIBRARY_SYNC = 5;
	public static final int SEARCH = 6;
	public static final int FOLLOW_OPENED = 7;
	public static final int FOLLOW_CLOSED = 8;
	public static final int SETTINGS_CHANGED = 9;
	public static final int AGE_CONSENT_CHANGED = 10;
	public static final int STOP_SAMPLE = 11;

	private final int type;
	private final Object data;

	public AnalyticEvent(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	public int getType()
	{
		return type;
	}

	public Object getData()
	{
		return data;
	}
}
