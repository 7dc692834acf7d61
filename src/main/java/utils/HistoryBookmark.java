package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds bookmark and history lists in memory and stores them as serialized files in the app's
 * files directory.
 */
public class HistoryBookmark {

        private static HistoryBookmark singletonHistoryBookmark = null;
        /**
         * Caps both lists; inserts drop entries from the end past this size.
         */
        int maxSize = 500;
        ArrayList<SAOLElement> historyItems;
        ArrayList<SAOLElement> bookmarkItems;
        String directory;
        Context context;
        String date;

        /**
         *
         * HistoryBookmark a singleton class that manages user bookmarks and history.
         *  HistoryBookmark is a singleton class and it is accessed by using HistoryBookmark.getInstance().
         */
        private HistoryBookmark(Context context) {

				Log.d("SAOL13_BOOKMARKS","HistoryBookmark constructor");
                directory = context.getFilesDir().getPath();
                this.context=context;
                bookmarkItems = new ArrayList<SAOLElement>();
                historyItems = new ArrayList<SAOLElement>();
                Log.d("SAOL13_BOOKMARKS","going to read all");
                // Both lists start empty, so a missing or unreadable file leaves an empty list
                // instead of null.
                readAll();


        }


        /**
         * getInstance()
         *
         * Get the HistoryBookmark singleton instance
         *
         *  @return HistoryBookmark instance
         */
        public static HistoryBookmark getInstance(Context context) {
				Log.d("SAOL13_BOOKMARKS","HistoryBookmark getInstance");
                // Lazy creation is not synchronized, and the context from the first call is kept
                // for the life of the process.
                if(singletonHistoryBookmark==null) {
						Log.d("SAOL13_BOOKMARKS","singletonHistoryBookmark == null");

                        singletonHistoryBookmark = new HistoryBookmark(context);
                }
				Log.d("SAOL13_BOOKMARKS","singletonHistoryBookmark bookmarkItems size: "+singletonHistoryBookmark.getBookmarkItems().size());
                return singletonHistoryBookmark;
        }

        /**
         * setMaxSize()
         *
         *  Set the maxmimum number of entries in the history and bookmark list. Default is 500.
         *
         */
        public void setMaxSize (int maxSize) {
                // A smaller cap takes effect only on the next insert into each list.
                this.maxSize = maxSize;
        }

        // Bookmark access methods

        /**
         * getBookmarkItems()
         *
         * Get the list of bookmarks (unsorted)
         *
         *  @return Bookmark list
         */
        public ArrayList<SAOLElement> getBookmarkItems () {
                return this.bookmarkItems;
        }


        /**
         * getSortedBookmarkItems()
         *
         * Get the list of bookmarks ordered alphabetically
         *
         *  @return Bookmark list
         */
        public ArrayList<SAOLElement> getSortedBookmarkItems () {
                // Sorts the shared list in place, so the order of getBookmarkItems changes as
                // well.
                Collections.sort(this.bookmarkItems, new SAOLElement.AlphabeticComparator());
                return this.bookmarkItems;
        }

        /**
         * getHistoryItems()
         *
         * Get the list of entries in the user's history
         *
         *  @return History list
         */
        public ArrayList<SAOLElement> getHistoryItems () {
                return this.historyItems;
        }

        /**
         * getSortedHistoryItems()
         *
         * Get the list of entries in the user's history ordered by date in reverse date order
         *
         *  @return Sorted History list
         */

        public ArrayList<SAOLElement> getSortedHistoryItems () {
                // Sorts in place, changing the order later inserts and position-based deletes
                // refer to.
                Collections.sort(this.historyItems, new SAOLElement.ReverseDateComparator());
                return this.historyItems;
        }

        // Bookmark control methods

        /**
         * insertBookmark()
         *
         * Insert an entry in the bookmarks list.
         *
         *
         */
        public void insertBookmark(SAOLElement item) {

                // Removing first keeps each entry once and moves a repeat to the top; equality is
                // decided by SAOLElement.equals.
                this.bookmarkItems.remove(item);
                // Inserts do not write to disk; callers must call writeBookmarks or writeAll to
                // keep the change.
                this.bookmarkItems.add(0,item);
                while(this.bookmarkItems.size()>maxSize) {
            		this.bookmarkItems.remove(this.bookmarkItems.size()-1);	// should always be one
            	}

        }

        /**
         * bookmarkExists()
         *
         * Returns true if an entry exists  in the bookmark list
         *
         *  @param   item Entry
         *  @return  Returns true if an entry exists in the bookmark list
         */
        public boolean bookmarkExists(SAOLElement item) {

                return this.bookmarkItems.contains(item);

        }

        /**
         * deleteBookmark()
         *
         * Deletes an entry in the bookmarks list.
         *
         *  @param   item Entry
         */
        public void deleteBookmark(SAOLElement item) {

                this.bookmarkItems.remove(item);
                writeBookmarks();

        }

        /**
         * deleteBookmarkAtPosition()
         *
         * Deletes an entry in the bookmarks list at the specified position.
         *
         *  @param   position Position of the bookmark to delete
         */

        public void deleteBookmarkAtPosition(int position) {
                // Position refers to the current list order, which the sort methods change; the
                // change is not written to disk.
                this.bookmarkItems.remove(position);

        }

        /**
         * deleteAllBookmarks()
         *
         * Deletes all bookmarks.
         *
         */
        public void deleteAllBookmarks( ) {

                this.bookmarkItems.clear();
				writeBookmarks();

        }

        /**
         * readBookmarks()
         *
         * Read the bookmarks file.
         *
         */
        public void readBookmarks() {
				Log.d("SAOL13_BOOKMARKS","readBookmarks()");
                try (FileInputStream f = new FileInputStream(this.directory + "/Bookmark.ser");
                     ObjectInputStream o = new ObjectInputStream(f)) {

                        ArrayList<SAOLElement> listFromFile;
                        listFromFile = (ArrayList<SAOLElement>)o.readObject();
                        // A file holding null keeps the current list; the cast is unchecked, so
                        // wrong element types fail only when used.
                        if(listFromFile!= null)
                                this.bookmarkItems = listFromFile;
                        Log.d("readBookmarks ",String.valueOf(this.bookmarkItems.size()));
                }
                catch (Exception e) {
                        // Any error, including a missing file on first run, is logged and the
                        // in-memory list is kept; the streams are closed either way.
                        Log.d("SAOL13_BOOKMARKS ",e.toString());
                }

        }

        /**
         * writeBookmarks()
         *
         * Write the bookmarks file.
         *
         */
        public void writeBookmarks() {
                try (FileOutputStream f = new FileOutputStream(this.directory + "/Bookmark.ser");
                     ObjectOutputStream o = new ObjectOutputStream(f)) {

                        // The whole list is written over the file each time.
                        o.writeObject(this.bookmarkItems);
                }
                catch (Exception e) {
                        Log.d("SAOL13_BOOKMARKS ",e.toString());
                }

                Log.d("writeBookmarks",String.valueOf(this.bookmarkItems.size()));


        }

        // History control methods

        /**
         * insertHistory()
         *
         * Insert an entry in the history list.
         *
         *  @param   item Entry
         */
        public void insertHistory(SAOLElement item) {

                // Same move-to-top and cap rules as insertBookmark; the file is not updated.
                this.historyItems.remove(item);
                this.historyItems.add(0,item);	// insert at top
                while(this.historyItems.size()>maxSize) {
                	this.historyItems.remove(this.historyItems.size()-1);	// should always be one
                }
        }

        /**
         * historyExists()
         *
         * Returns true if an entry exists  in the history list
         *
         *  @param   item Entry
         *  @return  Returns true if an entry exists in the history list
         */
        public boolean historyExists(SAOLElement item) {

                return this.historyItems.contains(item);

        }

        /**
         * deleteHistory()
         *
         * Deletes an entry in the history list.
         *
         *  @param   item Entry
         */
        public void deleteHistory(SAOLElement item) {
                // Unlike deleteBookmark, this does not write the history file.
                this.historyItems.remove(item);
        }

        /**
         * deleteHistoryAtPosition()
         *
         * Deletes an entry in the history list at the specified position.
         *
         *  @param   position Position of the history entry to delete
         */
        public void deleteHistoryAtPosition(int position) {
                this.historyItems.remove(position);
        }

        /**
         * deleteAllHistory()
         *
         * Deletes all entries in the history list
         *
         */
        public void deleteAllHistory( ) {
                this.historyItems.clear();
                writeHistory();
        }

        /**
         * readHistory()
         *
         * Reads the history file
         *
         */
        public void readHistory() {
                try (FileInputStream f = new FileInputStream(this.directory+"/History.ser");
                     ObjectInputStream o = new ObjectInputStream(f)) {

                        ArrayList<SAOLElement> listFromFile;
                        listFromFile = (ArrayList<SAOLElement>) o.readObject();
                        if(listFromFile!= null)
                                this.historyItems = listFromFile;
                        Log.d("readHistory ",String.valueOf(this.historyItems.size()));
                } catch (Exception e) {
                        Log.d("readHistory ",e.toString());
                }

        }

        /**
         * writeHistory()
         *
         * Writes the history file
         *
         */
        public void writeHistory() {

                try (FileOutputStream f = new FileOutputStream(this.directory+"/History.ser");
                     ObjectOutputStream o = new ObjectOutputStream(f)) {

                        o.writeObject(this.historyItems);

                } catch (Exception e) {
                        Log.d("writeBookmarks ",e.toString());
                }

                Log.d("writeBookmarks",String.valueOf(this.historyItems.size()));

        }

        // Utility "all" methods

        /**
         * readAll()
         *
         *  Read both the bookmarks and history files
         *
         */
        public void readAll() {
                readBookmarks();
                readHistory();
        }

        /**
         * writeAll()
         *
         *  Write both the bookmarks and history files
         *
         */
        public void writeAll() {
                writeBookmarks();
                writeHistory();
        }


        //Method for controlling necessity of bookmark and history update

        /*
        \brief Return 'true' when there is a new SAOLDatabase. 'False' when there is an old SAOLDatabase and nothing to do.
        */
		public boolean needToUpdateBookmarkHistory() {
			// Any stored value other than DATABASE_VERSION, including the "" default on a fresh
			// install, reports that an update is needed.
			if(!getBookmarkHistoryDatabaseVersion().equals(SAOLCommonConfigurations.DATABASE_VERSION)) {
				return true;
			}
			return false;
		}


        /*
        \brief Stores the database table version of bookmarks + history.
        */
        private void setBookmarkHistoryDatabaseVersion() {
                SharedPreferences versionPreferences = context.getSharedPreferences("saol14_BookmarkHistoryDatabaseVersion", Context.MODE_PRIVATE);
                SharedPreferences.Editor versionPreferencesEditor = versionPreferences.edit();
                // Must match the value checked in needToUpdateBookmarkHistory, or the update runs
                // on every check.
                String value = SAOLCommonConfigurations.DATABASE_VERSION;
                versionPreferencesEditor.putString("BookmarkHistoryDatabaseVersion", value);
                versionPreferencesEditor.apply();
        }


        /*
        \brief Returns string value for database table version
        */
        private String getBookmarkHistoryDatabaseVersion() {
                SharedPreferences versionPreferences = context.getSharedPreferences("saol14_BookmarkHistoryDatabaseVersion", Context.MODE_PRIVATE);
                return versionPreferences.getString("BookmarkHistoryDatabaseVersion", "");
        }

        /*
        * \brief Installs new bookmarks and history values.
        * bookmark: _rowID, _article OK
        * history: _rowID, _article OK
        */
        public void updateBookmarkHistoryToNewDatabaseVersion() {
                //Bookmark
                ArrayList<SAOLElement> copyBookmarks = new ArrayList<SAOLElement>();
                // Works on a copy because the loop re-inserts into the list being rebuilt.
                copyBookmarks.addAll(bookmarkItems);
                // Walked from the end: insertBookmark puts each entry on top, so the order is kept.
                Collections.reverse(copyBookmarks);

                bookmarkItems.clear();

                for (SAOLElement histItem : copyBookmarks) {
                        ArrayList<SAOLElement> arrHistItem = SAOLDatabase.getInstance().searchUpdatedBookmarkHistoryItem(histItem);
                        // Entries with no match, or whose current form is already among the
                        // results, are kept as they are.
                        if (arrHistItem.size() > 0 && !arrHistItem.contains(histItem)) {
                                SAOLElement newItem = arrHistItem.get(0);
                                // Only a positive row id is replaced; zero or negative ids are
                                // kept.
                                if (histItem._rowID > 0) histItem._rowID = newItem._rowID;
                                histItem._article = newItem._article;
                        }
                        insertBookmark(histItem);
                }

                //History
                ArrayList<SAOLElement> copyHistories = new ArrayList<SAOLElement>();
                copyHistories.addAll(historyItems);
                // Walked from the end: insertHistory puts each entry on top, newest last.
                Collections.reverse(copyHistories);

                historyItems.clear();

                for (SAOLElement histItem : copyHistories) {
                        ArrayList<SAOLElement> arrHistItem = SAOLDatabase.getInstance().searchUpdatedBookmarkHistoryItem(histItem);
                        if (arrHistItem.size() > 0 && !arrHistItem.contains(histItem)) {
                                SAOLElement newItem = arrHistItem.get(0);
                                if (histItem._rowID > 0) histItem._rowID = newItem._rowID;
                                histItem._article = newItem._article;
                        }
                        insertHistory(histItem);
                }

                setBookmarkHistoryDatabaseVersion();
        }


}
