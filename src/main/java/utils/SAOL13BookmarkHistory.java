/*
 * Moves bookmarks and history from the read-only SQLite file SaolDictionary.db in the app's data
 * directory into the HistoryBookmark store. A caller first asks
 * checkSAOL13BookmarkHistoryMigration whether a migration is pending, then calls
 * copySAOL13BookmarkHistory. That method reads the bookmark_item and history_item tables and keeps
 * only words that SAOLDatabase.searchExact matches exactly once, writing them with their old
 * dates. The shared db handle is opened by the constructor, closed by getAllBookmark and reopened
 * by getAllHistory, so the bookmark read must come first. Only when neither read failed are the
 * migration flags set and the legacy file deleted.
 */
package utils;

import adapters.SAOLBookmarkAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**handle saol13 bookmark and history data.
 */
public class SAOL13BookmarkHistory {


	/**
	 * Read-only handle to the legacy file; null if the first open failed, and each getAll method
	 * closes it in its finally block.
	 */
	private SQLiteDatabase db;
	/** Set when a legacy table could not be read; the file and flags are then kept for a retry. */
	private boolean readFailed;
	Context context;
	SAOLBookmarkAdapter adapter;

	/**
	 * Opens the legacy database at once so getAllBookmark can query it without calling open(); an
	 * open failure is only printed, leaving db null.
	 */
	public SAOL13BookmarkHistory(Context context) {
		this.context = context;

		PackageManager m = context.getPackageManager();
		String s = context.getPackageName();
		try {
			PackageInfo p = m.getPackageInfo(s, 0);
			s = p.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			open();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Table names in the legacy database, read by getAllHistory and getAllBookmark.
	 */
	final static String HISTORY_ITEM = "history_item";
	final static String BOOKMARK_ITEM = "bookmark_item";

	/**
	 * Closes any open handle before replacing it, so repeated calls do not stack connections; if
	 * opening fails, db keeps its previous value, which may be the handle just closed.
	 */
	private void open() {
		try {
			if (db != null && db.isOpen())
				db.close();
			db = SQLiteDatabase.openDatabase(databaseFileName(), null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteCantOpenDatabaseException e) {
			Log.d("TEST_ITEMS", "exception opening SAOL13 DB.");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The path comes from the package's dataDir; if the package lookup fails, s is still the
	 * package name, which gives a relative path of the form <package>/databases/SaolDictionary.db.
	 */
	private String databaseFileName() {
		PackageManager m = context.getPackageManager();
		String s = context.getPackageName();
		try {
			PackageInfo p = m.getPackageInfo(s, 0);
			s = p.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.d("TEST_ITEMS", "name :  " + s + "/databases/SaolDictionary.db");
		return s + "/databases/SaolDictionary.db";
	}

	/**
	 * Only checks that the file is present, not that it holds the expected tables.
	 */
	private boolean bookmarkHistoryExists() {
		Log.d("TEST_ITEMS", "bookmarkHistoryExists()");
		File filemgr = new File(databaseFileName());
		Log.d("TEST_ITEMS", "filemgr!=null");
		Log.d("TEST_ITEMS", "filemgr.exists() : " + filemgr.exists());
		Log.d("TEST_ITEMS", "________");
		return filemgr.exists();
	}

	/**
	 * Marks both bookmark and history as migrated in the saol13_migration preferences; apply()
	 * updates the in-memory values at once and writes to disk in the background.
	 */
	private void setDoneMigration() {
		SharedPreferences preferences = context.getSharedPreferences("saol13_migration",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("bookmark", true);
		editor.putBoolean("history", true);
		editor.apply();
	}

	/**
	 * Reports done only when both flags are true; a missing key reads as false, so a fresh install
	 * counts as not migrated.
	 */
	private boolean getDoneMigration() {
		Log.d("TEST_ITEMS", "getDoneMigration()");
		SharedPreferences preferences = context.getSharedPreferences("saol13_migration",
				Context.MODE_PRIVATE);
		boolean one = preferences.getBoolean("bookmark", false);
		boolean two = preferences.getBoolean("history", false);

		if (one && two) {
			Log.d("TEST_ITEMS", "YES, done migration");
			return true;
		}

		Log.d("TEST_ITEMS", "NO, not migration");

		return false;
	}

	/**
	 * True means a migration is pending: the legacy file exists and the two flags are not both
	 * set. Once the file is gone this returns false even if the flags were never written.
	 */
	public boolean checkSAOL13BookmarkHistoryMigration() {
		Log.d("TEST_ITEMS", "checkSAOL13BookmarkHistoryMigration()");
		if (bookmarkHistoryExists()) {
			// dont want copy again when already done it
			if (!getDoneMigration()) {
				Log.d("TEST_ITEMS", "HASNT DONE MIGRATION");
				return true;
			}
			Log.d("TEST_ITEMS", "ALREADY DONE MIGRATION");
			return false;
		}
		Log.d("TEST_ITEMS", "________________________");
		return false;
	}

	/**
	 * Removes the legacy file if present, after which checkSAOL13BookmarkHistoryMigration reports
	 * nothing to migrate.
	 */
	public void deleteBookmarkHistory() {
		Log.d("TEST_ITEMS", "deleteBookmarkHistoru()");

		try {
			String path = databaseFileName();
			File file = new File(path);
			if (file.exists()) {
				file.delete();
				Log.d("TEST_ITEMS", "deleting SAOL13 db  SUCCESS");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TEST_ITEMS", "EROOR deleting SAOL13 db ");
		}
	}

	/**
	 * copied SAOL13 History/Bookmark to new sqlite-database*/
	public void copySAOL13BookmarkHistory() {
		Log.d("TEST_ITEMS", "copySAOL13BookmarkHistory()");
		// This block only logs; the copy below runs even when db is null, and getAllBookmark then
		// catches the resulting exception and returns an empty list. Such a failed read leaves
		// the legacy file and the migration flags as they are.
		if (db != null) {

			File filemgr = new File(db.getPath());
			Log.d("TEST_ITEMS", "db!=null");

			if (filemgr.exists()) {
				Log.d("TEST_ITEMS", "SAOL13 DB exists.");
			} else
				Log.d("TEST_ITEMS", "SAOL13 DB doesnt exists.");

		} else
			Log.d("TEST_ITEMS", "db=null");

		// open new sqlite-database
		HistoryBookmark db = HistoryBookmark.getInstance(context);

		// The local db declared above is the HistoryBookmark store and hides the legacy-database
		// field for the rest of this method; getAllBookmark still uses the field and closes it.
		ArrayList<HistoryBookmarkItem> array = getAllBookmark();

		Log.d("TEST_ITEMS", String.valueOf(array.size()));
		for (int i = 0; i < array.size(); i++) {
			HistoryBookmarkItem item = array.get(i);
			ArrayList<SAOLElement> tmp = SAOLDatabase.getInstance().
					searchExact(item._data);
			Log.d("TEST_ITEMS", String.valueOf(item._data));
			Log.d("TEST_ITEMS", String.valueOf(array.size()));
			Log.d("TEST_ITEMS", "RESULT SIZE:" + String.valueOf(tmp.size()));

			// Only a word with exactly one exact match is copied; zero or several matches are
			// dropped, because the legacy row carries just the word text and date, with no other
			// key to choose among hits. The match takes the legacy date before insertion.
			if (tmp.size() == 1) {
				Log.d("TEST_ITEMS", "DATA HIT FOUND");
				SAOLElement resultItem = tmp.get(0);
				resultItem._date = item._date;
				Log.d("TEST_ITEMS", "resultItem: " + resultItem._date);
				HistoryBookmark.getInstance(context).insertBookmark(resultItem);
			}

		}

		// Bookmarks are written before the history read starts; getAllHistory then reopens the
		// file that getAllBookmark closed.
		db.writeBookmarks();
		array.clear();

		array = getAllHistory();
		for (int i = 0; i < array.size(); i++) {
			HistoryBookmarkItem item = array.get(i);
			ArrayList<SAOLElement> tmp = SAOLDatabase.getInstance().searchExact(item._data);
			if (tmp.size() == 1) {
				SAOLElement resultItem = tmp.get(0);
				resultItem._date = item._date;
				Log.d("TEST_ITEMS", "resultItem_data: " + resultItem._data);
				Log.d("TEST_ITEMS", "resultItem_date: " + resultItem._date);
				HistoryBookmark.getInstance(context).insertHistory(resultItem);
			}
		}
		db.writeHistory();
		db.readAll();
		// After a failed table read the method returns before setting the flags or deleting the
		// file, so the next check still reports a pending migration and the copy can run again.
		if (readFailed)
			return;
		// Flags are set before deletion, so even if the file survives, the flags alone stop a
		// second copy.
		setDoneMigration();
		deleteBookmarkHistory();
		Log.d("TEST_ITEMS", "-------completed-------");

	}

	//
	//----TESTS----
	//

	public ArrayList<SAOLElement> getTestBookmarks() {
		return getTestItems();
	}

	public ArrayList<SAOLElement> getTestHistory() {
		return getTestItems();
	}

	/**
	 * Builds 500 sample elements by cycling count % 100 over the word list, so each of the first
	 * 100 words appears five times; for example count 0, 100, 200, 300 and 400 all give "isbäck".
	 * Each element has zero ids and code and the current date as yyyy-MM-dd.
	 */
	public ArrayList<SAOLElement> getTestItems() {
		String[] finalWords = {"isbäck", "konsumentefterfrågan",
				"insektsmundel", "syndaförlåtelsetillstånd",
				"beväpningsmaskineri", "reduktionsgrad", "stolla till det",
				"bildutkast", "målhörna", "deskriptiv", "fyrpartiregering",
				"keyboardist", "järnålderskniv", "attrappfartyg", "svängningsbar",
				"darrål", "silverglans", "svartvit-TV", "läsesällskap",
				"karriärplanering", "artren", "grön spetsvinge", "alkalilöslig",
				"emulgermedel", "partikelstorlek", "orange", "liggning",
				"herrskapsliv", "förstorare", "slumpa sig", "miocen",
				"trosform", "lyckligt lottad", "nedrullad", "kunna skjutas",
				"geringssågning", "skaparlust", "underlivsoperasjon", "Byrnes",
				"mötesreferat", "pansarvärnsskanon", "vaktelbär",
				"rättspsykiatri", "hermelinsskinn", "kemikaliedepå",
				"antikommutativ", "påstvätt", "snabbladdare", "svavelklorid",
				"tillståndsobjekt", "streckkodsmönster", "giktbrutenhet",
				"opiumfält", "grovmalen", "sanitetsinstallation", "kurvnummer",
				"caféstol", "Ula-ai-hawane", "gelatinmassa", "minutlång",
				"växelströmsbrygga", "standardiseringskommission",
				"politisk skiljedom", "självförgiftning", "homovåldtäkt",
				"döma på förhand", "reprografi", "löpskift", "kölstråk",
				"svåranträffbar", "eldfasthet", "tilltro", "oxididerad",
				"direktorat", "Indus", "kroka", "kungörelsedatum", "fårflock",
				"kommunkassa", "belöningsbar", "lappsparv", "superheterodyn",
				"utlandsskola", "avloppsslam", "sensualistisk",
				"rhododendron", "nätsökning", "Gap", "illiberal",
				"hästtävling", "klackjärn", "medelstor industri",
				"de två Korea", "sakraments-", "skuldebörda",
				"aminoetanol", "övertrycksventil", "biltelefon",
				"måncykel", "påskkort"};
		Log.d("TEST_ITEMS", "getTestItems()");
		ArrayList<SAOLElement> itemArray = new ArrayList<>();
		for (int count = 0; count < 500; count++) {
			int value = count % 100;
			String tmp = finalWords[value];
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String formattedDate = format.format(new Date());
			SAOLElement item = new SAOLElement(0, 0, 0, tmp, formattedDate);
			itemArray.add(item);
			if (itemArray.size() > 500)
				break;
		}
		Log.d("TEST_ITEMS", "itemarray size: " + itemArray.size());
		return itemArray;
	}


	/**
	 * Returns up to 501 bookmarks, highest keyword_id first; the size check after each add breaks
	 * once size passes 500. Any exception sets readFailed and returns what was collected so far.
	 * The finally block closes both the cursor and the shared db, so any later read must call
	 * open() first.
	 */
	public ArrayList<HistoryBookmarkItem> getAllBookmark() {
		Log.d("SAOL13_BOOKMARKS", "getAllBookmark()");
		ArrayList<HistoryBookmarkItem> array = new ArrayList<>();
		Cursor cursor = null;

		try {
			cursor = db.query(BOOKMARK_ITEM, null, "", null, "", "", "keyword_id desc", null);
			if (cursor != null && cursor.getCount() > 0) {
				Log.d("SAOL13_BOOKMARKS", "ursor != null && cursor.getCount() > 0");
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					HistoryBookmarkItem item = new HistoryBookmarkItem();
					// Only the word text and its date are taken, and the legacy date string is
					// kept exactly as stored.
					item._data = cursor.getString(cursor.getColumnIndex("keyword_name"));
					item._date = cursor.getString(cursor.getColumnIndex("keyword_date"));
					Log.d("SAOL13_BOOKMARKS", "OLD BOOKMARK DATE FORMAT: " + item._date);
					array.add(item);
					if (array.size() > 500)
						break;
				}
			}
		} catch (Exception e) {
			Log.d("SAOL13_BOOKMARKS", "exception with cursor");
			readFailed = true;
			e.printStackTrace();
		} finally {
			Log.d("SAOL13_BOOKMARKS", "finally{}");
			if (cursor != null)
				cursor.close();
			try {
				db.close();
			} catch (Exception e) {
				Log.d("SAOL13_BOOKMARKS", "exception with db");
				e.printStackTrace();
			}

		}
		return array;
	}


	/**
	 * Same read as getAllBookmark on the history table, but it reopens the database first because
	 * getAllBookmark closed it, and it asks for no ordering.
	 */
	public ArrayList<HistoryBookmarkItem> getAllHistory() {
		Log.d("SAOL13_HISTORY", "getAllHistory()");
		ArrayList<HistoryBookmarkItem> array = new ArrayList<>();
		Cursor cursor = null;
		try {
			open();
			cursor = db.query(HISTORY_ITEM, null, "", null, "", "", "", null);
			if (cursor != null && cursor.getCount() > 0) {
				Log.d("SAOL13_HISTORY", "cursor != null && cursor.getCount() > 0");
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					HistoryBookmarkItem item = new HistoryBookmarkItem();
					item._data = cursor.getString(cursor.getColumnIndex("keyword_name"));
					item._date = cursor.getString(cursor.getColumnIndex("keyword_date"));
					Log.d("SAOL13_HISTORY", "OLD BOOKMARK DATE FORMAT: " + item._date);
					array.add(item);
					if (array.size() > 500)
						break;
				}
			}
		} catch (Exception e) {
			readFailed = true;
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return array;
	}
}
