/*
 * Checks SAOLDatabase search methods against the test database opened by launch(), comparing each
 * hit's rowid, text and distance as one string built by hits. Fuzzy search scores near letters at
 * 5 and other changes at 10, and case, hyphens and accents are cleaned up before matching.
 * Crossword results are also checked on a modified temporary copy of the database.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.Test;

import utils.SAOLApplication;
import utils.SAOLDatabase;
import utils.SAOLElement;

public class SearchRulesTest extends AppTestCase
{
    private static String hits(ArrayList<SAOLElement> elements)
    {
        // Produces entries such as 63:pil:0, with the distance cast to int; an empty list gives an
        // empty string.
        StringBuilder hits = new StringBuilder();
        for (SAOLElement element : elements)
            hits.append(element._rowID).append(':').append(element._data).append(':').append((int) element._dist).append(' ');
        return hits.toString().trim();
    }

    @Test
    public void exchangeTablesWidenFuzzySearchWithinDistanceRules()
    {
        launch();
        SAOLDatabase db = SAOLDatabase.getInstance();
        // Exact hits score 0 and come before near ones: xel finds sel at 10 and säl at 15, one
        // swap plus the e to ä cost of 5, and bbil finds bil with one dropped letter, 10.
        assertEquals("63:pil:0 72:pil:0 3:bil:5", hits(db.search("pil")));
        assertEquals("80:sel:10 110:säl:15", hits(db.search("xel")));
        assertEquals("95:sil:5", hits(db.search("zil")));
        assertEquals("3:bil:10 63:pil:15 72:pil:15", hits(db.search("bbil")));
        assertEquals("117:öga:0", hits(db.search("Öga")));
        assertEquals("63:pil:0 72:pil:0 3:bil:5", hits(db.search("Pil")));
        assertEquals("80:sel:0 110:säl:5", hits(db.search("sel")));
        assertEquals("", hits(db.search("xyz")));
    }

    @Test
    public void referenceRowsAreDroppedFromFuzzyHits()
    {
        launch();
        // Only mejl, rowid 54, is returned for mail, at distance 1; the reference row is not
        // listed.
        assertEquals("54:mejl:1", hits(SAOLDatabase.getInstance().search("mail")));
    }

    @Test
    public void marksHyphensAndDiacriticsAreCleanedUp()
    {
        launch();
        SAOLDatabase db = SAOLDatabase.getInstance();
        // Counts ignore case and accents, so ide and Idé both give 3.
        assertEquals(2, (int) db.searchArticlesForWordMatching("e-p"));
        assertEquals(3, (int) db.searchArticlesForWordMatching("ide"));
        assertEquals(3, (int) db.searchArticlesForWordMatching("Idé"));
        assertEquals(14, (int) db.searchArticlesForWordMatching("Ö"));
        assertEquals("34:idé:10", hits(db.search("ide")));
        // The hyphen is removed before matching, which gives an exact hit.
        assertEquals("42:klimatsmart:0", hits(db.search("klimat-smart")));
        assertEquals("34:idé:0", hits(db.searchWildcard("Idé*")));
        assertEquals("34:idé:0", hits(db.searchCrosswords("IDÉ")));
    }

    @Test
    public void phrasesBeginningWithAreAnchoredAtTheStart()
    {
        launch();
        SAOLDatabase db = SAOLDatabase.getInstance();
        // Case is folded and the last word acts as a prefix; the words must start the phrase, so
        // bil åka finds nothing.
        assertEquals("9:|åka| |bil|:0", hits(db.searchPhrasesBeginningWith("Åka bi")));
        assertEquals("123:|hålla| |ögonen| |på| |barnen|:0", hits(db.searchPhrasesBeginningWith("hålla ögonen på b")));
        assertEquals("", hits(db.searchPhrasesBeginningWith("bil åka")));
    }

    @Test
    public void crosswordKeepsHomographsAndDropsRepeatsOfSameArticle() throws Exception
    {
        launch();
        SAOLDatabase db = SAOLDatabase.getInstance();
        // Pattern length is fixed, so bil** returns only five-letter words, and both pil
        // homographs stay listed separately.
        assertEquals("15:bilen:0 18:bilar:0", hits(db.searchCrosswords("bil**")));
        assertEquals("63:pil:0 72:pil:0", hits(db.searchCrosswords("p*l")));

        // Works on a temporary copy so that the extra saol_wcs rows never reach the shared
        // database file.
        File copy = File.createTempFile("saol", ".db");
        Files.copy(new File(SAOLApplication.getAbsoluteDatabasePath()).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase writable = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Adds two more index rows with the compact form sel; sel must still appear only once, at
        // rowid 80.
        writable.execSQL("insert into saol_wcs (docid, word, compact, size) values (82, '', 'sel', 3), (83, '', 'sel', 3)");
        writable.close();
        try
        {
            db.openDatabase(copy.getPath());
            assertEquals("80:sel:0 95:sil:0 110:säl:0", hits(db.searchCrosswords("s*l")));
        }
        finally
        {
            // Reopens the original file even if the assertion fails, so later tests search
            // unchanged data.
            db.openDatabase(SAOLApplication.getAbsoluteDatabasePath());
            copy.delete();
        }
    }
}
