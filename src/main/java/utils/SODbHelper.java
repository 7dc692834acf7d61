/*
 * Opens the SQLite database at the path returned by SAOLCommonConfigurations.getDBPath, at schema
 * version 2. The create and upgrade callbacks are empty, so opening the helper never creates or
 * alters tables.
 */
package utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SODbHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "SaolDictionary.db";
	static final int    DATABASE_VERSION = 2;
	static final String BOOKMARK_ITEM = "bookmark_item";
	static final String HISTORY_ITEM = "history_item";
	
	public static boolean isRunBefore;
	
	Context mCon;
	
	public SODbHelper(Context context) {
		super(context, SAOLCommonConfigurations.getDBPath(context), null, DATABASE_VERSION);
		mCon = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
