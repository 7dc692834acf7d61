/*
 * Exercises the history and bookmark lists in the phone layout, opened from the drawer. History is
 * grouped under date headers and bookmarks are sorted by word under a count header. The tests also
 * cover opening an entry, deleting by long press with confirmation, clearing from the menu with a
 * toast, surviving a restart, a one-time import from an older database file, and repointing stored
 * entries once after the dictionary data changed.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fragments.SAOLArticleFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.SAOLElement;

public class HistoryBookmarkTest extends AppTestCase
{
    /**
     * Same format as the entry dates, so entries inserted with it group with words opened today.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    private Fragment shown()
    {
        return activity.getFragmentManager().findFragmentById(R.id.mainFragmentFrame);
    }

    private ListView list()
    {
        return (ListView) shown().getView().findViewById(R.id.listView);
    }

    /**
     * Positions 3 and 4 are history and bookmarks. Three seconds of looper time lets delayed work
     * such as an import and its toasts finish.
     */
    private void drawer(int position)
    {
        ((ListView) activity.findViewById(R.id.drawerList)).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Rebuilding the menu first makes sure the item exists on the shown fragment.
     */
    private void menu(int id)
    {
        activity.invalidateOptionsMenu();
        idle();
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Presses the positive button of the most recent dialog and runs the looper.
     */
    private static void confirm()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Header text of a row, or null when the row has no header. */
    private String header(int row)
    {
        // Only the first row of a group shows its header view.
        TextView title = list().getAdapter().getView(row, null, list()).findViewById(R.id.textTitleResult);
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    private String name(int row)
    {
        return ((TextView) list().getAdapter().getView(row, null, list()).findViewById(R.id.textName)).getText().toString();
    }

    private HistoryBookmark store()
    {
        return HistoryBookmark.getInstance(activity);
    }

    @Test
    public void historyIsGroupedByDateOpensDeletesAndClears()
    {
        launch();
        // Two entries share the date 2020-01-02, and tapping search row 13 adds the word öga
        // today. That gives three rows: a header for today, a date header, and a headerless row
        // for the second entry of the same date.
        store().insertHistory(new SAOLElement(3, 1, 24, "bil", "2020-01-02"));
        store().insertHistory(new SAOLElement(110, 13, 24, "säl", "2020-01-02"));
        ((ListView) shown().getView().findViewById(R.id.listView)).performItemClick(null, 13, 13);
        idle();

        drawer(3);
        assertEquals(3, list().getCount());
        assertEquals("Idag:", header(0));
        assertEquals("öga", name(0));
        assertEquals("2020-01-02", header(1));
        assertEquals(null, header(2));

        // Row 1, the first of the older group, opens article 13, so newer inserts come first
        // within a date.
        list().performItemClick(null, 1, 1);
        idle();
        assertEquals(13, shown().getArguments().getInt("article"));
        // Opening the entry replaced the list, so the drawer opens it again.
        drawer(3);

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        assertEquals("Vill du radera ordet?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(2, list().getCount());
        // After öga is deleted, säl moves to row 0 and the remaining row still has no header.
        assertEquals("säl", name(0));
        assertEquals(null, header(1));

        menu(R.id.clearHistory);
        confirm();
        assertEquals(0, list().getCount());
        assertEquals("Sökhistorik rensad", ShadowToast.getTextOfLatestToast());
        // Once the clear toast has timed out, an empty history shows a toast when opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        drawer(3);
        assertEquals("Du har ingen sökhistorik.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarksAreSortedOpenDeleteAndClear()
    {
        launch();
        // Inserted out of order; the list shows them sorted with a count header on the first row.
        store().insertBookmark(new SAOLElement(110, 13, 24, "säl", TODAY));
        store().insertBookmark(new SAOLElement(3, 1, 24, "bil", TODAY));
        store().insertBookmark(new SAOLElement(117, 14, 24, "öga", TODAY));

        drawer(4);
        assertEquals("Bokmärken: (3)", header(0));
        assertEquals("bil säl öga", name(0) + " " + name(1) + " " + name(2));

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        confirm();
        assertEquals("säl", name(0));
        assertEquals(2, list().getCount());

        // After bil is deleted, row 1 is öga in article 14.
        list().performItemClick(null, 1, 1);
        idle();
        assertEquals(14, shown().getArguments().getInt("article"));
        drawer(4);

        menu(R.id.clearBookmark);
        confirm();
        assertEquals(0, list().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        drawer(4);
        assertEquals("Du har inga bokmärken.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyAndBookmarksSurviveARestart() throws Exception
    {
        launch();
        ((ListView) shown().getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        idle();
        menu(R.id.addBookmark);
        // Pausing writes the in-memory entries; clearProcessState then drops the singletons, so
        // the relaunch has to read them back from storage.
        controller.pause().stop().destroy();
        clearProcessState();

        launch();
        drawer(3);
        assertEquals(1, list().getCount());
        assertEquals("bil", name(0));
        drawer(4);
        assertEquals(1, list().getCount());
        assertEquals("bil", name(0));
    }

    @Test
    public void previousVersionIsImportedOnceWithExactHitsAndTheirDates()
    {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("SaolDictionary.db");
        file.getParentFile().mkdirs();
        // Builds the older file with its two tables of id, name and date.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : new String[] {"bookmark_item", "history_item"})
            old.execSQL("create table " + table + " (keyword_id integer, keyword_name text, keyword_date text)");
        String insert = "insert into %s values (?, ?, ?)";
        // Only names with an exact hit are imported: sil and säl are kept, bi and "åka bil" are
        // dropped.
        old.execSQL(String.format(insert, "bookmark_item"), new Object[] {1, "sil", "2015-03-01"});
        old.execSQL(String.format(insert, "bookmark_item"), new Object[] {2, "bi", "2015-03-02"});
        old.execSQL(String.format(insert, "history_item"), new Object[] {1, "säl", "2016-05-05"});
        old.execSQL(String.format(insert, "history_item"), new Object[] {2, "åka bil", "2016-05-06"});
        old.close();

        launch();
        drawer(4);
        assertTrue(ShadowToast.showedToast("Importerar dina tidigare bokmärken och sökhistorik..."));
        assertEquals(1, list().getCount());
        assertEquals("sil", name(0));
        // After a successful import the old file is deleted.
        assertFalse(file.exists());

        drawer(3);
        assertEquals(1, list().getCount());
        assertEquals("säl", name(0));
        assertEquals("2016-05-05", header(0));
        // Opening history after bookmarks does not import again, so each item appears once.
        assertEquals(1, store().getBookmarkItems().size());
    }

    @Test
    public void unreadablePreviousVersionIsKeptForALaterImport()
    {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("SaolDictionary.db");
        file.getParentFile().mkdirs();
        // An empty database without tables fails to import. The file is kept and the import is
        // tried again when the next list opens.
        SQLiteDatabase.openOrCreateDatabase(file, null).close();

        launch();
        drawer(4);
        assertTrue(ShadowToast.showedToast("Importerar dina tidigare bokmärken och sökhistorik..."));
        assertTrue(file.exists());
        ShadowToast.reset();
        drawer(3);
        assertTrue(ShadowToast.showedToast("Importerar dina tidigare bokmärken och sökhistorik..."));
    }

    @Test
    public void updateRepointsEntriesOnceAndKeepsUnmatchedOnes()
    {
        launch();
        // Entries whose row and article are stale trigger the update.
        store().insertHistory(new SAOLElement(50, 5, 24, "sil", TODAY));
        store().insertHistory(new SAOLElement(7, 1, 24, "gammalt", TODAY));
        store().insertBookmark(new SAOLElement(1, 6, 24, "mejl", TODAY));
        assertTrue(store().needToUpdateBookmarkHistory());

        drawer(3);
        List<SAOLElement> history = store().getHistoryItems();
        // Opening history repoints sil to row 95 in article 11 and the bookmark to row 54. gammalt
        // finds no match and keeps its values, and the update flag is then cleared.
        assertEquals("gammalt 7 1", history.get(0)._data + " " + history.get(0)._rowID + " " + history.get(0)._article);
        assertEquals("sil 95 11", history.get(1)._data + " " + history.get(1)._rowID + " " + history.get(1)._article);
        assertEquals(54, (int) store().getBookmarkItems().get(0)._rowID);
        assertFalse(store().needToUpdateBookmarkHistory());
    }
}
