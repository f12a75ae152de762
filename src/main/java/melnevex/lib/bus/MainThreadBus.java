/*
 * An Otto event bus singleton whose post always hands delivery to the main looper, so subscribers
 * run on the UI thread whatever thread posted.
 */
package melnevex.lib.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class MainThreadBus extends Bus
{

	private static MainThreadBus instance;

	private Handler handler = new Handler( Looper.getMainLooper() );

	public static MainThreadBus getInstance()
	{
		if( instance == null )
		{
			instance = new MainThreadBus();
		}

		return instance;
	}

	// Delivers the event through the shared bus on the main thread.
	public void post( final Object event )
	{
		// Even a post made on the main thread is deferred to a later pass of the message loop.
		handler.post( new Runnable()
		{

			@Override
			public void run()
			{
				MainThreadBus.super.post( event );
			}
		} );
	}
}
