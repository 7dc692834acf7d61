/*
 * Checks the HTML that SAOLDatabase builds from an article's rows against the dictionary opened at
 * launch. The tests cover lemma blocks, inline spans and table rows, the mark class on one chosen
 * row, reference articles that show the referred article, lookup by reference id, and finding a
 * stored entry again after the data changed. Two tests build a scratch dictionary from SQL
 * statements and reopen the real one in a finally block, so the singleton is left on the real
 * file.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

import utils.SAOLApplication;
import utils.SAOLDatabase;
import utils.SAOLElement;

public class ArticleRenderTest extends AppTestCase
{
    /**
     * markRowId is the row to mark; the tests pass 0 to mark nothing.
     */
    private static String render(int article, int markRowId)
    {
        return SAOLDatabase.getInstance().htmlTagsForElementsOfArticle(article, markRowId);
    }

    private static int rows(ArrayList<SAOLElement> hits)
    {
        // Folds a result into one number: a single hit gives its row id, any other count gives
        // minus that count, so no hits give 0 and two hits give -2.
        return hits.size() == 1 ? hits.get(0)._rowID : -hits.size();
    }

    @Test
    public void articleRendersBlocksInlineElementsAndTableRows()
    {
        // launch opens the dictionary through MainActivity.onCreate, which render relies on.
        launch();
        String html = render(1, 0);

        assertTrue(html.startsWith("<div class=\"article\">\n<div class=\"lemma\" id=\"lnr1001\"><span class=\"kt\">bil</span>"
                + "<span class=\"grundform\">bil</span>\n<a class=\"ordklass\">subst.</a>\n"
                + "<span class=\"uttal\"><a href=\"pronounce://uttal1.mp3\">bi:l</a></span>\n<span class=\"bojning\">bilen, bilar</span>"));
        assertTrue(html.contains("<span class=\"grundform_ptv\">åka bil</span>\n"));
        assertTrue(html.contains("<span class=\"expansion\" onclick=\"$(this).toggleClass('collapsed')\"></span><table class=\"tabell\" id=\"tab1001\">"
                + "<tr><th class=\"ordformth\" colspan=\"2\">singular</th>"));
        assertTrue(html.contains("<tr><td class=\"ordform\">en bil</td><td class=\"ledtext\">obestämd form</td></tr>"));
        assertTrue(html.endsWith("<td class=\"ledtext\">bestämd form</td></tr></table></div></div>"));
        // With row 0 no element carries the mark class.
        assertFalse(html.contains("mark"));
    }

    @Test
    public void highlightedRowCarriesTheMarkClass()
    {
        launch();
        // Each row id marks exactly the element built from that row: 1 the lemma block, 9 the
        // phrase, 12 the table header, 13 a form cell, 14 its label cell.
        assertTrue(render(1, 1).contains("<div class=\"lemma mark\" id=\"lnr1001\">"));
        assertTrue(render(1, 9).contains("<span class=\"grundform_ptv mark\">åka bil</span>"));
        assertTrue(render(1, 12).contains("<th class=\"ordformth mark\" colspan=\"2\">singular</th>"));
        assertTrue(render(1, 13).contains("<tr><td class=\"ordform mark\">en bil</td>"));
        assertTrue(render(1, 14).contains("<td class=\"ledtext mark\">obestämd form</td></tr>"));
        // Splitting on "mark" and subtracting one counts its occurrences: exactly one.
        assertEquals(1, render(1, 14).split("mark").length - 1);
    }

    @Test
    public void referenceArticleShowsTheReferredArticleWithItsFormMarked()
    {
        launch();
        String html = render(5, 0);
        // Article 5 renders article 6's lemma (lnr1006) with the referring form marked, and none
        // of its own lemma lnr1005.
        assertTrue(html.startsWith("<div class=\"article\">\n<div class=\"lemma\" id=\"lnr1006\">"));
        assertTrue(html.contains("<span class=\"alt\">äv. <span class=\"fm mark\">mail</span></span>\n"));
        assertFalse(html.contains("lnr1005"));
        // The mark comes from the reference; article 6 opened directly marks nothing.
        assertFalse(render(6, 0).contains("mark"));
    }

    @Test
    public void referenceIdFindsTheLemmaRowAndShortIdsAreRejected()
    {
        launch();
        SAOLElement lemma = SAOLDatabase.getInstance().getReferredElementWithReferenceID("lnr1006");
        assertEquals(52, (int) lemma._rowID);
        assertEquals(6, (int) lemma._article);
        assertNull(SAOLDatabase.getInstance().getReferredElementWithReferenceID("lnr9999"));
        // An id that matches no row and the short id "l*" both give null.
        assertNull(SAOLDatabase.getInstance().getReferredElementWithReferenceID("l*"));
    }

    @Test
    public void updatedBookmarkIsFoundWithinTenArticlesBySameCodeAndPlainText()
    {
        launch();
        SAOLDatabase database = SAOLDatabase.getInstance();
        // Elements are built as row id, article, code, text and date. The same code and text are
        // found from article 20 at row 87, but not from article 21.
        assertEquals(87, rows(database.searchUpdatedBookmarkHistoryItem(new SAOLElement(0, 20, 24, "selfie", null))));
        assertEquals(0, rows(database.searchUpdatedBookmarkHistoryItem(new SAOLElement(0, 21, 24, "selfie", null))));
        // With the same text, the code picks the row: code 24 finds row 3, code 31 finds row 2.
        assertEquals(3, rows(database.searchUpdatedBookmarkHistoryItem(new SAOLElement(0, 1, 0, "bil", null))));
        assertEquals(2, rows(database.searchUpdatedBookmarkHistoryItem(new SAOLElement(0, 1, 31, "bil", null))));
        // The stored text "äv. mail" matches row 55, whose data holds markup, so the match is on
        // plain text.
        assertEquals(55, rows(database.searchUpdatedBookmarkHistoryItem(new SAOLElement(0, 6, 14, "äv. mail", null))));
        assertEquals(-2, rows(database.searchUpdatedBookmarkHistoryItem(new SAOLElement(0, 7, 24, "pil", null))));
    }

    /** Opens a scratch dictionary made by the given statements; the caller reopens the real one. */
    private void openScratchDatabase(String... statements)
    {
        // A file left by an earlier test is deleted so that create table does not fail.
        File file = new File(activity.getCacheDir(), "render.db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the columns the renderer reads; rowid is SQLite's implicit key and is set
        // explicitly below.
        db.execSQL("create table saol (article integer, code integer, data text)");
        for (String statement : statements)
            db.execSQL(statement);
        db.close();
        SAOLDatabase.getInstance().openDatabase(file.getPath());
    }

    @Test
    public void referenceToAShorterArticleRendersThatArticle()
    {
        launch();
        // The full-text table maps the reference lnr2 to row 6, the lemma row of article 2.
        // Article 1 links to it from a code 28 row, so rendering article 1 gives article 2's lemma
        // block, even though article 2 has fewer rows.
        openScratchDatabase("create virtual table saol_fts using fts4 (ref)", "insert into saol_fts (rowid, ref) values (6, 'lnr2')",
                "insert into saol (rowid, article, code, data) values (1, 1, 151, 'lnr1'), (2, 1, 31, 'mail'), (3, 1, 24, 'mail'),"
                + " (4, 1, 28, 'se <a href=\"hv://lnr2\">mejl</a>'), (5, 1, 152, ''), (6, 2, 151, 'lnr2'), (7, 2, 24, 'mejl'), (8, 2, 152, '')");
        try
        {
            assertTrue(render(1, 0).startsWith("<div class=\"article\">\n<div class=\"lemma\" id=\"lnr2\">"));
        }
        finally
        {
            SAOLDatabase.getInstance().openDatabase(SAOLApplication.getAbsoluteDatabasePath());
        }
    }

    @Test
    public void hvidPairBecomesOneLinkAndWordClassBreaksUnlessASemicolonFollows()
    {
        launch();
        // Code 2 rows are word classes, the code 38 row starts with a semicolon, and the code 104
        // and 105 rows form an id and word pair.
        openScratchDatabase("insert into saol (rowid, article, code, data) values (1, 1, 2, 'verb'), (2, 1, 38, '; även'),"
                + " (3, 1, 2, 'subst.'), (4, 1, 104, 'lnr1006'), (5, 1, 105, 'mejl'), (6, 1, 104, 'lnr1007')");
        try
        {
            // No line break follows the first word class because a semicolon row comes next; the
            // second is followed by one. Rows 4 and 5 merge into one link, marked because of row
            // 4. The lone 104 row becomes a link without href whose text is its id.
            assertEquals("<div class=\"article\">\n<a class=\"ordklass\">verb</a><span class=\"punkt\">; även</span>"
                    + "<a class=\"ordklass\">subst.</a>\n<a class=\"hvid mark\" href=\"hv://lnr1006\"><span class=\"hvord\">mejl</span></a>"
                    + "<a class=\"hvid\">lnr1007</a>\n</div>", render(1, 4));
        }
        finally
        {
            SAOLDatabase.getInstance().openDatabase(SAOLApplication.getAbsoluteDatabasePath());
        }
    }
}
