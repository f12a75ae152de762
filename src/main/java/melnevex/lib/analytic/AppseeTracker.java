/*
 * Forwards events and screen starts to the Appsee library, each call guarded by a key string that
 * only gates the call and is never passed on; with a null or empty key the call does nothing.
 * getInstance builds one instance lazily, though the public constructor allows others.
 */
package melnevex.lib.analytic;

import android.text.TextUtils;

import com.appsee.Appsee;

import java.util.HashMap;
import java.util.Map;

public class AppseeTracker
{
	private static AppseeTracker instance;
	
	public static AppseeTracker getInstance()
	{
		if (instance == null)
		{
			instance = new AppseeTracker();
		}
		
		return instance;
	}
	
	public AppseeTracker()
	{
	}
	
	public void trackEvent(String appseeKey, String eventName)
	{
		if (!TextUtils.isEmpty(appseeKey))
		{
			Appsee.addEvent(eventName);
		}
	}
	
	public void trackEventWithParams(String appseeKey, String eventName, Map<String, String> params)
	{
		if (!TextUtils.isEmpty(appseeKey))
		{
			Appsee.addEvent(eventName, this.copyParams(params));
		}
	}
	
	public void endEvent(String appseeKey, String eventName)
	{
		if (!TextUtils.isEmpty(appseeKey))
		{
			Appsee.startScreen(eventName);
		}
	}
	
	/**
	 * Copies into a new map typed for Appsee.addEvent; params must not be null, because its keySet
	 * is read.
	 */
	private Map<String, Object> copyParams(Map<String, String> params)
	{
		Map<String, Object> newParams = new HashMap<>();
		
		for (String key : params.keySet())
		{
			newParams.put(key, params.get(key));
		}
		
		return newParams;
	}
}
