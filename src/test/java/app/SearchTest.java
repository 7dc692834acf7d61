/*
 * Drives searching through the UI of a launched app by typing in CustomSearchView, submitting and
 * tapping list rows, then reads the SAOLPhraseAdapter behind each list and the fragments under the
 * Manager tags. Submits run the search's AsyncTask on a real background thread that is awaited
 * before idle() delivers the result; typing without a submit needs only idle(). words renders each
 * element as article:text, and header renders one row and reads its title, which a section's first
 * row shows together with the section count.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adapters.SAOLPhraseAdapter;

import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import fragments.CrosswordFragment;
import fragments.NewWordsFragment;
import fragments.SAOLArticleFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOLElement;
import utils.SAOLSearchEngine;
import utils.SAOLToast;

import views.CustomSearchView;

public class SearchTest extends AppTestCase
{
    private CustomSearchView searchView()
    {
        return (CustomSearchView) activity.findViewById(R.id.searchView);
    }

    private ListView list(String tag)
    {
        // Finds the fragment by its Manager tag and returns its listView; fails if no fragment
        // holds that tag.
        return (ListView) activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView);
    }

    private void submit(String query) throws Exception
    {
        // AsyncTask work goes to a fresh single thread; shutting it down and waiting up to 10 s
        // lets the search finish before idle() delivers the result on the main looper.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        searchView().setQuery(query, true);
        background.shutdown();
        assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
        idle();
    }

    private static String words(ArrayList<SAOLElement> elements)
    {
        StringBuilder words = new StringBuilder();
        for (SAOLElement element : elements)
            words.append(element._article).append(':').append(element._data).append(' ');
        return words.toString().trim();
    }

    private static String header(ListView list, int position)
    {
        // Builds the row view fresh from the adapter, so no layout pass is needed; on a section's
        // first row the title view holds the section name and count.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textTitleResult)).getText().toString();
    }

    private void tap(ListView list, int position)
    {
        // Passes the built row view and uses the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void openDrawerItem(int position)
    {
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        tap(drawer, position);
    }

    @Test
    public void typeAheadScrollsToHeadwordOrToasts()
    {
        launch();
        ListView list = list(Manager.SEARCH);
        // Typing without submitting selects and scrolls to the first headword that starts with the
        // text, row 5 for mej, and shows no toast.
        searchView().setQuery("mej", false);
        idle();
        assertEquals(5, list.getSelectedItemPosition());
        assertEquals(5, list.getFirstVisiblePosition());
        assertNull(ShadowToast.getTextOfLatestToast());

        // No headword starts with x, so the no-result toast text is shown.
        searchView().setQuery("x", false);
        idle();
        assertEquals(SAOLToast.NO_RESULT_TEXT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitShowsHitsSuggestionsAndPhrases() throws Exception
    {
        launch();
        submit("bil");
        ListView list = list(Manager.SEARCH);
        SAOLPhraseAdapter adapter = (SAOLPhraseAdapter) list.getAdapter();
        // A submit fills three sections: exact hits, near words from the fuzzy search, and phrases
        // that contain the word.
        assertEquals(SAOLPhraseAdapter.REGULAR, adapter.searchType);
        assertEquals("Träff", adapter.title);
        assertEquals("1:bil", words(adapter.array));
        assertEquals("Menade du", adapter.title2);
        assertEquals("7:pil 8:pil", words(adapter.array2));
        assertEquals("Fraser", adapter.title3);
        assertEquals("1:åka |bil| 1:färdas med |bil| 1:hon kör |bil| till jobbet", words(adapter.array3));
        // Rows hold the sections in order, with the title on each section's first row: row 0 is
        // the hit, rows 1 and 2 are the two pil entries, and row 3 is the first phrase.
        assertEquals("Träff (1)", header(list, 0));
        assertEquals("Menade du (2)", header(list, 1));
        assertEquals("Fraser (3)", header(list, 3));

        // Calling the engine directly must give the same titles and lists as the UI path.
        SAOLSearchEngine.getInstance(activity).performSearch("bil");
        assertEquals(Arrays.asList("Träff", "Menade du", "Fraser"), SAOLSearchEngine.currentSearchResult.getSearchResultsTitles());
        assertEquals(words(adapter.array2), words(SAOLSearchEngine.currentSearchResult.getSearchResults().get(1)));
        assertEquals(words(adapter.array3), words(SAOLSearchEngine.currentSearchResult.getSearchResults().get(2)));
    }

    @Test
    public void wildcardsGiveJokerHits() throws Exception
    {
        launch();
        // ? and * mark a joker search: s?l gives the three three-letter words, and sel* also
        // matches the longer selfie.
        submit("s?l");
        SAOLPhraseAdapter adapter = (SAOLPhraseAdapter) list(Manager.SEARCH).getAdapter();
        assertEquals(SAOLPhraseAdapter.JOKER, adapter.searchType);
        assertEquals("Träff med jokertecken", adapter.title);
        assertEquals("9:sel 11:sil 13:säl", words(adapter.array));
        assertEquals("Träff med jokertecken (3)", header(list(Manager.SEARCH), 0));

        submit("sel*");
        adapter = (SAOLPhraseAdapter) list(Manager.SEARCH).getAdapter();
        assertEquals("9:sel 10:sel·fie", words(adapter.array));
    }

    @Test
    public void spaceShowsPhrasesBeginningWithText()
    {
        launch();
        // Typing a space switches to phrases that begin with the typed words, without a submit.
        searchView().setQuery("åka bi", false);
        idle();
        ListView list = list(Manager.SEARCH);
        SAOLPhraseAdapter adapter = (SAOLPhraseAdapter) list.getAdapter();
        assertEquals(SAOLPhraseAdapter.PHRASES, adapter.searchType);
        assertEquals("1:|åka| |bil|", words(adapter.array));
        assertEquals("Fraser som börjar på (1)", header(list, 0));
    }

    @Test
    public void crosswordFindsWordsOfPatternLengthAndKeepsQuery()
    {
        launch();
        openDrawerItem(1);
        assertTrue(activity.getFragmentManager().findFragmentByTag(Manager.CROSSWORD) instanceof CrosswordFragment);
        // The crossword field rewrites . and each space to *, so m  l becomes m**l, and it lists
        // only words of the pattern's length.
        searchView().setQuery("s.l", false);
        idle();
        assertEquals("s*l", searchView().getQuery().toString());
        ListView list = list(Manager.CROSSWORD);
        assertEquals("9:sel 11:sil 13:säl", words(((SAOLPhraseAdapter) list.getAdapter()).array));
        searchView().setQuery("m  l", false);
        idle();
        assertEquals("5:mail 6:mejl", words(((SAOLPhraseAdapter) list.getAdapter()).array));

        // Row 1 is mejl, article 6; the article opens with retainSearch set, and the query is
        // kept.
        tap(list, 1);
        Fragment article = activity.getFragmentManager().findFragmentByTag(Manager.ARTICLE);
        assertTrue(article instanceof SAOLArticleFragment);
        assertEquals(6, article.getArguments().getInt("article"));
        assertTrue(article.getArguments().getBoolean("retainSearch"));
        assertEquals("m**l", searchView().getQuery().toString());

        // Typing again from the article returns the main frame to the crossword fragment.
        searchView().setQuery("s l", false);
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mainFragmentFrame) instanceof CrosswordFragment);
        assertEquals("9:sel 11:sil 13:säl", words(((SAOLPhraseAdapter) list(Manager.CROSSWORD).getAdapter()).array));
        assertEquals("s*l", searchView().getQuery().toString());
        // After the menu is rebuilt, the title shows the crossword label again.
        activity.invalidateOptionsMenu();
        idle();
        assertEquals("Korsordshjälp", ((TextView) activity.findViewById(R.id.menuTitle)).getText().toString());
    }

    @Test
    public void newWordsListOpensArticle()
    {
        launch();
        openDrawerItem(2);
        assertTrue(activity.getFragmentManager().findFragmentByTag(Manager.NEWWORDS) instanceof NewWordsFragment);
        ListView list = list(Manager.NEWWORDS);
        // The new words list holds 4 rows, and the count appears in the first row's header.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Nya uppslagsord: (4)", header(list, 0));

        // Row 2 opens article 10, which becomes the newest history item.
        tap(list, 2);
        Fragment article = activity.getFragmentManager().findFragmentByTag(Manager.ARTICLE);
        assertEquals(10, article.getArguments().getInt("article"));
        assertEquals(10, (int) HistoryBookmark.getInstance(activity).getHistoryItems().get(0)._article);
    }

    @Test
    public void tappingHitOpensArticleAndRecordsHistory() throws Exception
    {
        launch();
        submit("bil");
        // Row 3 is the first phrase, åka bil at rowid 9, so article 1 opens marked at that row,
        // and history records that rowid.
        tap(list(Manager.SEARCH), 3);
        Fragment article = activity.getFragmentManager().findFragmentByTag(Manager.ARTICLE);
        assertTrue(article instanceof SAOLArticleFragment);
        assertEquals(1, article.getArguments().getInt("article"));
        assertEquals(9, article.getArguments().getInt("markrowid"));
        SAOLElement recorded = HistoryBookmark.getInstance(activity).getHistoryItems().get(0);
        assertEquals(9, (int) recorded._rowID);
    }
}
