/*
 * Shows one toast at a time near the top of the screen and hides it after a caller-chosen delay.
 * The static toast and timer fields act as a lock. displayToastMessage shows nothing while a toast
 * is active, and hideToastMessage clears both fields so the next message can appear. The class
 * also holds the message strings and durations its callers pass in.
 */
package utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class SAOLToast extends Toast{
	
	public SAOLToast(Activity context) {
		super(context);
		SAOLToast.context = context;
	}

	/**
	 * Durations are in milliseconds and become the CountDownTimer length in displayToastMessage.
	 */
	public static final int DEFAULT_DURATION = 4000;
	public static final int LONG_DURATION = 8000;
	public static final int SHORT_DURATION = 2000;
	
	/**
	 * Vertical offset in pixels from the top edge, used with Gravity.TOP.
	 */
	public static final int TOP_MARGIN = 280;
	
	public static final String DELETED_HISTORY_TEXT = "Sökhistorik rensad";
	public static final String DELETED_BOOKMARK_TEXT_SINGULAR = "bokmärke rensat";
	public static final String DELETED_BOOKMARK_TEXT_PLURAL = "Bokmärken rensade";
	public static final String REMOVED_BOOKMARK_TEXT = "Bokmärke borttaget";
	public static final String REMOVED_HISTORY_TEXT = "Sökhistorik borttaget";
	public static final String ADDED_BOOKMARK_TEXT = "Bokmärke tillagt";
	public static final String BOOKMARK_EXISTS_TEXT = "Bokmärke finns redan";
	public static final String NO_BOOKMARKS_TEXT = "Du har inga bokmärken.";
	public static final String CANT_BOOKMARK_TEXT = "Denna artikel kan inte bokmärkas.";
	public static final String NO_HISTORY_TEXT = "Du har ingen sökhistorik.";
	
	public static final String NO_RESULT_TEXT = "Inget uppslagsord hittades i ordlistan. Prova en fritextsökning genom att trycka på SÖK";
	public static final String NO_CONNECTION_READING_SERVICE_TEXT = "Kunde inte ansluta till uppläsningstjänsten. Vänligen kontrollera din internetanslutning!";
	public static final String ERROR_TEXT = "Fel!";
	public static final String MISSING_DATABASE_TEXT = "Databas saknas";
	public static final String REQUIRE_PERMISSION_TEXT = "Behörigheten krävs för att kontrollera din licens och ladda ner databas";
	
	public static final String CROSSWORDS_INSTRUCTIONS = "Fyll i de bokstäver du känner till. För de bokstäver som är okända används mellanslag.";
	public static final String NEW_WORDS_TEXT = "Här är ett litet urval uppslagsord som är nya i SAOL.";
	
	public static final String IMPORTING_SAOL13_BOOKMARKHISTORY_TEXT = "Importerar dina tidigare bokmärken och sökhistorik...";
	public static final String UPDATING_BOOKMARKHISTORY_TEXT  = "Uppdaterar dina bokmärken och sökhistorik...";
	
	public static final String MISSING_EMAIL_CLIENT_TEXT = "Inga e-postklienter är installerade.";
		
	public static Toast toast;
	public static CountDownTimer timer;
	private static Activity context;
	
	/**
	 * True from a successful display until hideToastMessage runs, whether the timer or another
	 * caller triggers it.
	 */
	public static boolean isToastActive()
	{
		if(toast != null)
			return true;
		else
			return false;
	}
	
	public static void displayToastMessage(Activity context, String toastText, int duration)
	{
		Log.d("TEST_ITEMS", "displatToastMessage()");
		// Messages arriving while a toast is active are dropped, not queued. Example: two calls
		// 1000 ms apart with DEFAULT_DURATION show only the first text.
		if(toast == null)
		{
			toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, TOP_MARGIN);
			toast.show();
			// The toast is held for the given duration, then cleared so the next message shows.
			timer = new CountDownTimer(duration, duration)
			{
				@Override
				public void onTick(long millisUntilFinished) {}

				@Override
				public void onFinish() { hideToastMessage(); }
			}.start();
		}
	}

	/**
	 * Stops the timer before cancelling the toast so no further finish callback runs. Calling this
	 * when nothing is shown does nothing, and afterwards isToastActive returns false.
	 */
	public static void hideToastMessage()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if(toast != null)
		{
			toast.cancel();
						
			toast = null;
		}
	}
	
}
