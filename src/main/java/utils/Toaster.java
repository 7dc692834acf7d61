/*
 * Keeps a toast on screen longer than a short platform toast by showing it again every second from
 * a CountDownTimer. The latest toast and timer sit in static fields, which lets refreshLongToast
 * and endToast act on whatever was started last.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

public class Toaster
{
	private static final int SHORT_TOAST_DURATION = 2000;
	private static Toast classToast = null;
	private static CountDownTimer classTimer = null;
	
	/**
	 * The timer runs for duration minus 2000 ms, with a floor of 1000 ms. Example: 8000 gives 6000
	 * ms of ticks plus a final show when it finishes. Earlier timers still running read the static
	 * field, so they show the newest toast.
	 */
	public static void makeLongToast(Context context, String msg, long duration)
	{
		classToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		classToast.setGravity(Gravity.TOP, 0, 225);
		
		// re-show the toast every second to keep it visible for the whole duration
		CountDownTimer t = new CountDownTimer(Math.max(duration - SHORT_TOAST_DURATION, 1000), 1000)
		{
			@Override
			public void onFinish() 
			{
				classToast.show();
			}

			@Override
			public void onTick(long millisUntilFinished) 
			{
				classToast.show();
			}
		};
		
		// Only the latest timer is kept, so endToast can cancel that one alone.
		classTimer = t.start();
	}
	
	public static void makeLongActivityToast(Activity activity, String msg, long duration)
	{
		classToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
		classToast.setGravity(Gravity.TOP, 0, 225);
		
		// Same timing as makeLongToast, but takes an Activity as the context.
		CountDownTimer t = new CountDownTimer(Math.max(duration - SHORT_TOAST_DURATION, 1000), 1000)
		{
			@Override
			public void onFinish() 
			{
				classToast.show();
			}

			@Override
			public void onTick(long millisUntilFinished) 
			{
				classToast.show();
			}
		};
		
		classTimer = t.start();
	}
	
	/**
	 * Cancelling and then showing again restarts the display. Does nothing if no toast has been
	 * made.
	 */
	public static void refreshLongToast()
	{
		if(classToast != null)
		{
			classToast.cancel();
			classToast.show();
		}
	}
	
	/**
	 * The fields are not cleared, so a later refreshLongToast shows the ended toast again.
	 */
	public static void endToast()
	{
		if(classToast != null)
		{
			// Stops the latest timer first, so its next tick cannot show the toast again.
			if(classTimer != null)
				classTimer.cancel();
			classToast.cancel();
		}
	}
}
