/*
 * Drives the article screen in the phone layout the way a user would. It taps search hits, reads
 * what the WebView shadow last loaded, and follows links through the WebViewClient the app
 * installed. It then checks the page, the search field text and history; that a pinch zoom is
 * stored and reused; that pronunciation is downloaded once from a StubServer, cached and played;
 * that sharing writes a screenshot and offers a content URI; and that the menu adds and removes a
 * bookmark.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import fragments.SAOLArticleFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import se.nortetra.saol.R;

import utils.HistoryBookmark;
import utils.Manager;
import utils.SAOLToast;

import views.CustomSearchView;

public class ArticleTest extends AppTestCase
{
    /**
     * Builds the row view from the adapter and clicks it. Idling lets the fragment transaction
     * commit, so the returned fragment is the article it opened, or null if none.
     */
    private SAOLArticleFragment tap(int position)
    {
        ListView list = (ListView) activity.getFragmentManager().findFragmentByTag(Manager.SEARCH).getView().findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return (SAOLArticleFragment) activity.getFragmentManager().findFragmentByTag(Manager.ARTICLE);
    }

    private static WebView webView(SAOLArticleFragment article)
    {
        return (WebView) article.getView().findViewById(R.id.article_webview);
    }

    /**
     * The article HTML as the app last loaded it, template included.
     */
    private static String page(WebView webView)
    {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Calls the app's WebViewClient as the WebView would; true means the app handled the URL
     * itself.
     */
    private static boolean follow(WebView webView, String url)
    {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private String query()
    {
        return ((CustomSearchView) activity.findViewById(R.id.searchView)).getQuery().toString();
    }

    /**
     * Invalidating and idling rebuilds the options menu, so item visibility matches the current
     * bookmark state.
     */
    private Menu menu()
    {
        activity.invalidateOptionsMenu();
        idle();
        return shadowOf(activity).getOptionsMenu();
    }

    /**
     * Polls for up to ten seconds, running the main looper between 20 ms sleeps so results posted
     * from background work arrive; the last assertion fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
        {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void phraseHitOpensTheArticleWithItsRowMarkedAndRecordsHistory() throws Exception
    {
        launch();
        ((CustomSearchView) activity.findViewById(R.id.searchView)).setQuery("åka bi", false);
        // Setting the text without submitting is enough for the list to refresh; hit 0 for "åka
        // bi" is the phrase row.
        idle();
        WebView webView = webView(tap(0));

        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The template's lines are joined with no separator, so the startsWith check below holds
        // only if the page begins with exactly that text.
        String template = new BufferedReader(new InputStreamReader(activity.getAssets().open("dictionary.htmt"), "UTF-8"))
                .lines().collect(Collectors.joining());
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data.startsWith(template + "<div class=\"article\">\n<div class=\"lemma\" id=\"lnr1001\">"));
        assertTrue(loaded.data.contains("<span class=\"grundform_ptv mark\">åka bil</span>"));
        assertEquals(1, loaded.data.split("mark\"").length - 1);
        assertTrue(loaded.data.endsWith("</div></div></body></html>"));
        // History stores the phrase row 9, not the lemma row.
        assertEquals(9, (int) HistoryBookmark.getInstance(activity).getHistoryItems().get(0)._rowID);
    }

    @Test
    public void referenceOpensTheReferredArticleAndBackReturns()
    {
        launch();
        // Hit 0 of the initial list opens the article for bil.
        WebView webView = webView(tap(0));

        // The referred article loads into the same WebView, the search field takes its headword,
        // and history gets article 6.
        assertTrue(follow(webView, "hv://lnr1006"));
        assertTrue(page(webView).contains("mejlet, mejl, mejlen"));
        assertEquals("mejl", query());
        assertEquals(6, (int) HistoryBookmark.getInstance(activity).getHistoryItems().get(0)._article);

        // The first Back steps back along the link trail: the bil page and its query return and
        // the activity stays open.
        activity.onBackPressed();
        idle();
        assertTrue(page(webView).contains("bilen, bilar"));
        assertEquals("bil", query());
        assertFalse(activity.isFinishing());

        // The second Back pops the article fragment, leaving the search list.
        activity.onBackPressed();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(Manager.ARTICLE));
        assertFalse(activity.isFinishing());
        ((CustomSearchView) activity.findViewById(R.id.searchView)).setQuery("mej", false);
        idle();
        ListView list = (ListView) activity.getFragmentManager().findFragmentByTag(Manager.SEARCH).getView().findViewById(R.id.listView);
        // Typing "mej" then selects row 5 of the list.
        assertEquals(5, list.getSelectedItemPosition());
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 at y 300, so the WebView sees a pinch.
     */
    private static MotionEvent twoFingers(int action, float left, float right)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] x = {left, right};
        for (int i = 0; i < 2; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x[i];
            coords[i].y = 300;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchStoresTheZoomAndALaterArticleUsesIt()
    {
        launch();
        WebView webView = webView(tap(0));
        // The zoom before any pinch is 96.
        assertEquals(96, webView.getSettings().getTextZoom());

        long now = SystemClock.uptimeMillis();
        // One finger goes down at x 100 and a second at x 500, which is pointer index 1 shifted
        // into the action. The moves widen the span from 400 to 440 and then to 550.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        webView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500));
        webView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80, 520));
        webView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 35, 585));

        // The result is stored as "zoom" in the "user" preferences, and an article opened later
        // (hit 2) starts with it.
        assertEquals(150, activity.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("zoom", 0));
        assertEquals(150, webView.getSettings().getTextZoom());
        assertEquals(150, webView(tap(2)).getSettings().getTextZoom());
    }

    @Test
    public void pronunciationIsFetchedOnceCachedAndPlayed() throws Exception
    {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created player's shadow is collected. A 1000 ms duration lets playback finish
        // within the one-second idle below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        launch();
        WebView webView = webView(tap(0));
        File cached = new File(activity.getExternalCacheDir(), "uttal1.mp3");
        // Without the cached file the first request must download.
        cached.delete();

        // Closing the server after this block leaves later playback with only the cache.
        try (StubServer server = new StubServer())
        {
            assertTrue(follow(webView, "pronounce://uttal1.mp3"));
            waitFor(() -> players.size() == 1);
            // The cached file is byte for byte the file the stub server serves.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/pronounce/uttal1.mp3").toPath()), Files.readAllBytes(cached.toPath()));
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

            // A file the server lacks ends in the no-connection toast.
            follow(webView, "pronounce://saknas.mp3");
            waitFor(() -> SAOLToast.NO_CONNECTION_READING_SERVICE_TEXT.equals(ShadowToast.getTextOfLatestToast()));
        }

        // With the server closed, the cached file plays at once: a second player exists without
        // waiting.
        follow(webView, "pronounce://uttal1.mp3");
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second both players have reached END, not just finished.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void shareWritesTheScreenshotAndOffersItsContentUri()
    {
        launch();
        tap(0);
        // Takes the introduction started at launch off the queue, so the next check sees only what
        // sharing starts.
        shadowOf(activity).getNextStartedActivity(); // the introduction
        File shot = new File(activity.getExternalFilesDir(null), "ord.jpg");
        shot.delete();

        assertTrue(menu().performIdentifierAction(R.id.share, 0));
        // The screenshot is written at once, but no chooser has started yet.
        assertTrue(shot.length() > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The chooser starts after a 500 ms delay and wraps a send intent whose stream is the file
        // provider's URI for ord.jpg.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://se.nortetra.saol.fileprovider/external_files/ord.jpg"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuAddsAndRemovesTheArticleBookmark()
    {
        launch();
        SAOLArticleFragment article = tap(0);
        HistoryBookmark bookmarks = HistoryBookmark.getInstance(activity);

        // Add is shown only while the article has no bookmark; once it has one, the remove item
        // replaces it.
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.addBookmark).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.addBookmark, 0));
        assertTrue(bookmarks.bookmarkExists(article.saolElement));

        menu = menu();
        assertFalse(menu.findItem(R.id.addBookmark).isVisible());
        assertTrue(menu.findItem(R.id.clearIndividualBookmark).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.clearIndividualBookmark, 0));
        assertFalse(bookmarks.bookmarkExists(article.saolElement));
    }
}
